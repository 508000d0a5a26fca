package jq.client.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import jq.catalogo.entities.Articulo;
import jq.catalogo.entities.Cliente;
import jq.catalogo.entities.GetSavePedidoResponse;
import jq.catalogo.entities.TapaPedido;
import jq.catalogo.service.ProtocoloInterfaz;
import jq.client.db.Conexion;
import jq.client.db.Diccionario;
import jq.client.funciones.Data;
import jq.client.funciones.Funciones;
import jq.client.funciones.TablaModelArticuloSimplificado;
import jq.client.funciones.Utiles;
import jq.client.varios.JQButton;
import jq.client.varios.Worker;

public class VerGrabarPedido extends JDialog {

	private static final long serialVersionUID = 3206813594632091085L;
	private final JPanel contentPanel = new JPanel();
	private JTextField textFieldCuit;
	private JTextField textFieldRazonSocial;
	private JTextField textFieldFecha;
	private JTextField txtTotal;
	private JTextField txtDescuento;
	
	public Principal main;
	private TapaPedido tapa;
	private VerGrabarPedido context;
	private LinkedList<Articulo> productos;
	private boolean fromHistorial;
	private JLabel lblObservacion;
	private Worker wor;
	/** A "json" error is retried once; a second one is handled as any other failure. */
	private boolean reintentado;
	/**
	 * Id of the order being sent, set after the local insert and -1 when nothing is being sent.
	 */
	public static long idTapaEnviando;
	
	/**
	 * Constructor del formulario.
	 * 
	 * @param _main referencia a la pantalla principal para luego poder actualizar datos desde este form.
	 * @param _tapa objeto tapa pedido con los datos principales del pedido
	 * @param _productos listado de productos que componen el pedido
	 * @param _fromHistorial indica si se esta llamando desde el historial. En ese caso, se deshabilita 
	 * 						el boton enviar, pues no tiene sentido enviar un pedido ya enviado.
	 * @param cliente cliente al que pertenece el pedido
	 */
	public VerGrabarPedido(Principal _main, TapaPedido _tapa, LinkedList<Articulo> _productos, boolean _fromHistorial, Cliente cliente) {
		super(_main);
		this.setResizable(false);
		
		this.main = _main;
		this.tapa = _tapa;
		this.fromHistorial = _fromHistorial;
		// Every order opened here starts unsent (state 0), whatever state it had before.
		tapa.setEstado(0L); // no enviado aun.
		this.context = this;
		this.productos = _productos;
		
		Double subtotal = 0d;
		for (Articulo articulo : _productos) {
			subtotal += (articulo.getCant() * articulo.getPrecio()[0].getPrecio() * (100-articulo.getDescuentoItem()) / 100);
		}
		// The stored total is replaced by the sum of the item lines. For example, 2 units at 100
		// with a 10% item discount add 2 * 100 * 90 / 100 = 180.
		if (tapa.getImporteTotal() != subtotal)
			tapa.setImporteTotal(subtotal);
		
		setTitle("Pedido");
		setBounds(100, 100, 780, 525);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		contentPanel.setBackground(Utiles.stringToColor(Data.color_fondo));
		
		// ------------------------------------------------------------
		// Panel con los datos del Pedido
		// ------------------------------------------------------------
		JPanel panelTapaPedido = new JPanel();
		panelTapaPedido.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panelTapaPedido.setOpaque(false);
		panelTapaPedido.setBounds(10, 5, 754, 59);
		contentPanel.add(panelTapaPedido);
		panelTapaPedido.setLayout(null);
		
		JLabel lblCuit = new JLabel("CUIT:");
		lblCuit.setForeground(Color.WHITE);
		lblCuit.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblCuit.setBounds(10, 5, 100, 20);
		panelTapaPedido.add(lblCuit);
		
		JLabel lblRazonSocial = new JLabel("Razon Social:");
		lblRazonSocial.setForeground(Color.WHITE);
		lblRazonSocial.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblRazonSocial.setBounds(10, 35, 100, 20);
		panelTapaPedido.add(lblRazonSocial);
		
		textFieldCuit = new JTextField(cliente.getCuit());
		textFieldCuit.setEditable(false);
		textFieldCuit.setFont(new Font("Tahoma", Font.PLAIN, 13));
		textFieldCuit.setBounds(120, 5, 150, 20);
		panelTapaPedido.add(textFieldCuit);
		textFieldCuit.setColumns(10);
		
		textFieldRazonSocial = new JTextField(cliente.getRazonSocial());
		textFieldRazonSocial.setEditable(false);
		textFieldRazonSocial.setFont(new Font("Tahoma", Font.PLAIN, 13));
		textFieldRazonSocial.setBounds(120, 35, 530, 20);
		panelTapaPedido.add(textFieldRazonSocial);
		textFieldRazonSocial.setColumns(10);
		
		textFieldFecha = new JTextField(tapa.getFechaEmision());
		textFieldFecha.setFont(new Font("Tahoma", Font.PLAIN, 12));
		textFieldFecha.setHorizontalAlignment(SwingConstants.CENTER);
		textFieldFecha.setEditable(false);
		textFieldFecha.setBounds(654, 5, 90, 20);
		panelTapaPedido.add(textFieldFecha);
		textFieldFecha.setColumns(10);
		
		// ------------------------------------------------------------
		// Panel con los articulos del Pedido
		// ------------------------------------------------------------
		
		JScrollPane scrollPaneArticulos = new JScrollPane();
		scrollPaneArticulos.setBounds(10, 70, 754, 266);
		contentPanel.add(scrollPaneArticulos);
		
		TablaModelArticuloSimplificado modeloTablaArticulos = new TablaModelArticuloSimplificado(context, productos);
		JTable jTableArticulos = new JTable(modeloTablaArticulos);
		modeloTablaArticulos.setWidths(jTableArticulos);
		
		scrollPaneArticulos.setViewportView(jTableArticulos);
		
		// ------------------------------------------------------------
		// totales de la venta
		JPanel panelTotales = new JPanel();
		panelTotales.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panelTotales.setOpaque(false);
		panelTotales.setBounds(10, 384, 754, 40);
		contentPanel.add(panelTotales);
		panelTotales.setLayout(null);
		
		JLabel lblTotal = new JLabel("TOTAL:");
		lblTotal.setForeground(Color.WHITE);
		lblTotal.setFont(new Font("Tahoma", Font.BOLD, 15));
		lblTotal.setBounds(414, 10, 100, 20);
		panelTotales.add(lblTotal);
		
		txtTotal = new JTextField(Utiles.redondearStr(tapa.getImporteTotal(), Data.cant_decimales));
		txtTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTotal.setEditable(false);
		txtTotal.setFont(new Font("Tahoma", Font.BOLD, 14));
		txtTotal.setBounds(524, 10, 220, 20);
		panelTotales.add(txtTotal);
		txtTotal.setColumns(10);
		
		JLabel lblDescuentoGral = new JLabel("Descuento Gral:");
		lblDescuentoGral.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblDescuentoGral.setForeground(Color.WHITE);
		lblDescuentoGral.setBounds(10, 10, 125, 20);
		lblDescuentoGral.setVisible(Data.descuentos_gral != null && Data.descuentos_gral.equals("1"));
		panelTotales.add(lblDescuentoGral);
		
		txtDescuento = new JTextField("0.0");
		txtDescuento.setBounds(135, 10, 100, 20);
		// The general discount field is shown only when descuentos_gral is "1". Otherwise
		// grabarPedido uses a discount of 0.
		txtDescuento.setVisible(Data.descuentos_gral != null && Data.descuentos_gral.equals("1"));
		txtDescuento.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {
				calcularSubTotal();
			}
			public void keyPressed(KeyEvent e) {}
		});
		panelTotales.add(txtDescuento);
		txtDescuento.setColumns(10);
		
		// ------------------------------------------------------------
		// botones en la parte inferior
		JPanel panel = new JPanel();
		panel.setBounds(0, 435, 774, 40);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		JQButton btnVolver = new JQButton("VOLVER");
		btnVolver.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				context.dispose();
			}
		});
		btnVolver.setBounds(5, 5, 150, 30);
		panel.add(btnVolver);
		
		JQButton btnAgregarComentario = new JQButton("AGREGAR COMENTARIO");
		if (fromHistorial)
			btnAgregarComentario.setText("VER COMENTARIO");
		else
			btnAgregarComentario.setText("AGREGAR COMENTARIO");
			
		btnAgregarComentario.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				agregarComentario();
			}
		});
		
		btnAgregarComentario.setBounds(160, 5, 200, 30);
		panel.add(btnAgregarComentario);
		
		JQButton btnGrabarPedido = new JQButton();
		// From the history the send button is disabled, even though its label reads as a resend.
		btnGrabarPedido.setEnabled(! fromHistorial);
		if (fromHistorial)
			btnGrabarPedido.setText("RE-ENVIAR PEDIDO");
		else
			btnGrabarPedido.setText("ENVIAR PEDIDO");
		
		btnGrabarPedido.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// run reads the wor field to update the title, so wor must be assigned before doIt
				// starts it.
				Runnable doIt = new Runnable() {
		        	 public void run() {
		        		 if (Funciones.RECUPERANDO_ARTICULOS_WEBSERVICE) {
		        			wor.setTitleDescription("Catalogo", "Actualizando precios..");
		        		 }
		        		 if (fromHistorial)
		        			 wor.setTitleDescription("Catalogo", "Re-enviando pedido..");
		        		 else
		        			 wor.setTitleDescription("Catalogo", "Enviando pedido..");		        		 
		        		grabarPedido();
		        	 }
		         };
		         
		         wor = new Worker(main, doIt, "Catalogo", "Enviando pedido..");
		         wor.doIt();
			}
		});
		btnGrabarPedido.setBounds(570, 5, 200, 30);
		panel.add(btnGrabarPedido);
		
		JQButton btnImprimir = new JQButton("IMPRIMIR");
		btnImprimir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Funciones myF = new Funciones();
				myF.imprimirComprobantePedido(context, Data.clienteSeleccionado, tapa, productos);
			}
		});
		btnImprimir.setBounds(365, 5, 200, 30);
		panel.add(btnImprimir);
		
		lblObservacion = new JLabel(tapa.getComentario());
		lblObservacion.setForeground(Color.LIGHT_GRAY);
		lblObservacion.setBounds(10, 360, 754, 20);
		contentPanel.add(lblObservacion);
		
		JLabel label = new JLabel(cliente.getTransporte() == null ? "" 
		         : " - Transporte: " + cliente.getTransporte());
		label.setForeground(Color.LIGHT_GRAY);
		label.setBounds(10, 340, 754, 20);
		contentPanel.add(label);
		
		// ----------------------------------------------------------------------------------------
		// ----------------------------------------------------------------------------------------

		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		JMenu mnArchivo = new JMenu("Archivo");
		menuBar.add(mnArchivo);
		
		JMenuItem mntmAgregarComentario = new JMenuItem("Agregar Comentario");
		if (fromHistorial)
			mntmAgregarComentario.setText("Ver Comentario");
		else
			mntmAgregarComentario.setText("Agregar Comentario");
		
		mntmAgregarComentario.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				agregarComentario();
			}
		});
		mnArchivo.add(mntmAgregarComentario);
		
		JMenuItem mntmGrabarPedido = new JMenuItem("Grabar Pedido");
		mntmGrabarPedido.setEnabled(! fromHistorial);
		if (fromHistorial)
			mntmGrabarPedido.setText("Re-Grabar Pedido");
		mnArchivo.add(mntmGrabarPedido);
		// The menu path calls grabarPedido directly, without the outer worker used by the button.
		mntmGrabarPedido.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				grabarPedido();
			}
		});
		
		JMenuItem mntmEliminarPedido = new JMenuItem("Eliminar Pedido");
		mntmEliminarPedido.setEnabled(! fromHistorial);
		mnArchivo.add(mntmEliminarPedido);
		mntmEliminarPedido.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int res = JOptionPane.showConfirmDialog(main, "Esta seguro que desea descartar el pedido?", "Descartar Pedido", JOptionPane.YES_NO_OPTION);
				// Discards the main form's current order before closing this dialog.
				if (res == JOptionPane.YES_OPTION) {
					main.eliminarPedido();
					context.dispose();
				}
			}
		});
		
		JMenuItem mntmImprimir = new JMenuItem("Imprimir");
		mntmImprimir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				Funciones myF = new Funciones();
				myF.imprimirComprobantePedido(context, Data.clienteSeleccionado, tapa, productos);
			}
		});
		mnArchivo.add(mntmImprimir);
		
		JMenuItem mntmVolver = new JMenuItem("Volver");
		mnArchivo.add(mntmVolver);
		mntmVolver.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				context.dispose();
			}
		});
	}

	/**
	 * Verifica el descuento maximo permitido. Si no supera el descuento permitido, 
	 * genera el Pedido en la BBDD para luego enviarlo.
	 */
	protected void grabarPedido() {
		 Runnable doIt = new Runnable() {
        	 public void run() {
 				double descuento = 0;
 				
 				if (Data.descuentos_gral != null && Data.descuentos_gral.equals("1")) {
 					String tmp = txtDescuento.getText();
 					if (tmp == null || tmp.isEmpty())
 						tmp = "0.0";
 					
 					descuento = Double.parseDouble(tmp);
 				}
 				
 				// When the general discount is disabled, descuento stays 0, so only a negative
 				// limit could reject it. No limit check runs when descuentos_max is null.
 				if (Data.descuentos_max != null && descuento > Double.parseDouble(Data.descuentos_max)) {
 					JOptionPane.showMessageDialog(main, "Supero el descuento máximo permitido. El descuento máximo permitido es de "  + Data.descuentos_max + "%.", "Error Descuento", 0);
 				} else {
 					tapa.setDescuentoGral(descuento);
 					
 					/*
 					 * --------------------------------------------------------------------------------------------------
 					 * 	Si es un pedido desde historial. No lo borro pues SIEMPRE se genera un nuevo pedido sin enviar.
 					 * --------------------------------------------------------------------------------------------------
 					 */
 					if (tapa.getId() != -1 && ! fromHistorial) {
 						Conexion.borrarPedido(tapa.getId());
 					}
 					
 					// A return of -1 means the local insert failed, and Conexion.error then holds
 					// the message shown to the user.
 					idTapaEnviando = Conexion.insertPedido(tapa, productos, Diccionario.TABLA_TAPA_PEDIDO_SIN_ENVIAR);
 					if (idTapaEnviando != -1) {
 						tapa.setId(idTapaEnviando);
 						/*
 						 * todo ok, pedido guardado en la BBDD local.
 						 * Ahora enviar al servidor
 						 */
 						if (enviarPedido()) {
 							JOptionPane.showMessageDialog(context, "Pedido enviado exitosamente.", "Pedido enviado", JOptionPane.INFORMATION_MESSAGE);
 						}
 						// Reset to -1 after every attempt, whether or not the server accepted the
 						// order.
 						idTapaEnviando = -1;
 					} else {
 						JOptionPane.showMessageDialog(context, "Error grabando pedido. " + Conexion.error, "Error", 0);
 					}
 				}
        	 }
         };
         
         Worker wor = new Worker(main, doIt, "Catalogo", "Grabando Pedido..");
         wor.doIt();
		
	}

	/**
	 * Llama al ws para grabar el pedido en el servidor
	 * 
	 * @return true si se grabo el pedido, false en caso contrario.
	 */
	protected boolean enviarPedido() {
		Funciones myF = new Funciones();
		
		if (myF.grabarPedidoWS(main, tapa, productos)) {
			/*
			 * Pedido grabado en el servidor.
			 */
			System.out.println("PEDIDO GRABADO EN SERVIDOR :: marcar como enviado");
			// State 1 marks the order as sent. On failure it is set back to 0, and the red menu
			// entry flags pending orders.
			Conexion.actualizarPedidoEstado(tapa.getId(), 1L);
			main.mnSinEnviar.setForeground(Color.BLACK);
			
			// Only an order built in the main form is cleared there; history orders leave it
			// untouched.
			if (! fromHistorial) 
				main.eliminarPedido();		// vaciar el pedido del form principal
			
			context.dispose();
			
			return true;
		} else if (!reintentado && myF.msj_error != null && (myF.msj_error.equals(GetSavePedidoResponse.ERROR_NO_RESPETA_JSON) || myF.msj_error.equals(GetSavePedidoResponse.ERROR_NO_RESPETA_FORMATO_JSON) || myF.msj_error.toLowerCase().contains("json"))) {
			/*
			 * No respeta JSON.. cerrar conexiones y volver a invocar una vez.
			 */
			System.out.println("NO RESPETA JSON :: reintentar");
			reintentado = true;
			
			try {
				 // Waits one second before and after closing the connections; any exception during
				 // the wait or close is ignored and the retry still runs.
				 Thread.sleep(1000);
				 ProtocoloInterfaz proto = new ProtocoloInterfaz();
				 proto.cerrarConexiones();
				 Thread.sleep(1000);
		    } catch (Exception e) { }
			
			// Retries once by calling itself after closing the connections; the result is whatever
			// that attempt returns.
			return enviarPedido();
		} else {
			main.mnSinEnviar.setForeground(Color.RED);

			String msj = "";
			msj = "Pedido generado.\n";
			if (myF.msj_error != null)
				JOptionPane.showMessageDialog(context, msj + "Problemas de conectividad. " + myF.msj_error, "Error", 0);
			else
				JOptionPane.showMessageDialog(context, msj + "Problemas de conexion. Verificar conexion a internet en su computadora y en el servidor.", "Error", 0);
			
			Conexion.actualizarPedidoEstado(tapa.getId(), 0L);

			if (! fromHistorial) 
				main.eliminarPedido();		// vaciar el pedido del form principal

			// The dialog closes on failure too; the order stays stored locally as unsent.
			context.dispose();
			return false;
		}
	}

	/**
	 * Permite agregar un comentario al Pedido. Un comentario que se asocia
	 * al pedido completo.
	 */
	protected void agregarComentario() {
		// Cancel returns null and leaves the comment unchanged; an empty entry clears it.
		String comentario = JOptionPane.showInputDialog(context, "Comentario: ", tapa.getComentario());
		
		if (comentario != null) {
			tapa.setComentario(comentario);
			lblObservacion.setText(comentario);
		}
	}

	/**
	 * Al modificar el descuento general, recalcula el importe del Pedido
	 * segun el descuento para actualizarlo en el txtTotal.
	 */
	protected void calcularSubTotal() {
		// Runs on every key release; an empty field counts as no discount, other text that is
		// not a number throws. Without a maximum discount any discount is accepted.
		double desc = txtDescuento.getText().isEmpty() ? 0 : Double.parseDouble(txtDescuento.getText());
		
		if (Data.descuentos_max != null && desc > Double.parseDouble(Data.descuentos_max)) {
			JOptionPane.showMessageDialog(main, "Supero el descuento máximo permitido. El descuento máximo permitido es de "  + Data.descuentos_max + "%.", "Error Descuento", 0);			
		} else {
		// Only the displayed text gets the general discount; the stored total stays without it.
		// For example, a total of 1000 with a 15% discount shows 850.
		double subtot = tapa.getImporteTotal() * (1 - (desc/100));
		
		txtTotal.setText(Utiles.redondearStr(subtot, Data.cant_decimales));
		}
		
	}

	/**
	 * Elimina el item de la grilla de productos
	 * @param art articulo a eliminar del pedido
	 */
	public void eliminarItemPedido(Articulo art) {
		// The discount text is parsed before the item is removed, so non-numeric text throws
		// before the list changes; an empty field counts as no discount.
		double desc = txtDescuento.getText().isEmpty() ? 0 : Double.parseDouble(txtDescuento.getText());
		
		productos.remove(art);
		
		// recalculando total del pedido
		double total = tapa.getImporteTotal();
		// The quantity is already in units for load type "B1", as the total was summed.
		// For example, price 10, 2 packages of 12 (24 units) and no discount remove 240.
		if (art.getDetalleCarga().equals("B1"))
			total -= (art.getPrecio()[0].getPrecio() * art.getCant() * (1 - (art.getDescuentoItem()/100)));
		else {
			total -= (art.getPrecio()[0].getPrecio() * art.getCant() * (1 - (art.getDescuentoItem())/100));
		}
		
		tapa.setImporteTotal(total);
		
		if (Data.descuentos_max != null && desc > Double.parseDouble(Data.descuentos_max)) {
			JOptionPane.showMessageDialog(main, "Supero el descuento máximo permitido. El descuento máximo permitido es de "  + Data.descuentos_max + "%.", "Error Descuento", 0);			
		} else {
			double subtot = tapa.getImporteTotal() * (1 - (desc/100));
			txtTotal.setText(Utiles.redondearStr(subtot, Data.cant_decimales));
		}
		
		// A quantity of 0 tells the main form to drop the article. The previous quantity and
		// discount let it subtract the old amount.
		double cantAnterior = art.getCant();
		double descAnterior = art.getDescuentoItem();
		art.setCant(0d);
		/*
		 * La cantidad seteada a 0 es una marca para indicar que el articulo debe eliminarse del pedido.
		 */
		main.actualizarPedido(art, cantAnterior, descAnterior);
	}

	public void setImporteTotal(double subtot) {
		txtTotal.setText(Utiles.redondearStr(subtot, Data.cant_decimales));
	}
	
	/**
	 * A current order is delegated to the main form, whose total is then shown. An order from the
	 * history is edited only in this dialog's list and header.
	 */
	public void actualizarPedido(Articulo art, double cantAnterior, double descAnterior) {
		if (! fromHistorial) {
			main.actualizarPedido(art, cantAnterior, descAnterior);
			setImporteTotal(main.tapa.getImporteTotal());
		} else {
			// se esta editando un pedido anterior. Se guarda como uno nuevo, cuando pulse Grabar Pedido.
			int index = Utiles.existeArticulo(productos, art);
			// The surcharge comes from the main form's text field; empty counts as none.
			double recargo = main.txtPorcentajerecargo.getText().isEmpty() ? 0 : Double.parseDouble(main.txtPorcentajerecargo.getText());
			double importeActual = -1;		// importe del articulo que se agrego (con recargo si corresponde)
			double importeAnterior = -1;
			
			// If price slot 0 is empty, slot 1 is copied into slot 0 of the article's array.
			if (art.getPrecio()[0] == null)
				art.getPrecio()[0] = art.getPrecio()[1];
				
			importeActual = art.getPrecio()[0].getPrecio();
			if (recargo > 0)
				importeActual = importeActual * (1 + (recargo/100));

			if (index != -1) {
				// Removes the old line using the surcharge stored on the article. For example,
				// price 100 with a 10% surcharge gives 110, and with 3 units and no discount 330
				// is subtracted.
				importeAnterior = (art.getPrecio()[0].getPrecio() * (1 + (art.getRecargo()/100)));
				
				if (art.getCant() == 0) {
					// se quito el articulo del pedido.
					productos.remove(index);
					// resto estos importes para actualizar el pedido
					double importeTotalTmp = tapa.getImporteTotal();
					importeTotalTmp -= (importeAnterior * cantAnterior * (1 - (descAnterior/100)));
					tapa.setImporteTotal(importeTotalTmp);
				} else {
					double importeTotalTmp = tapa.getImporteTotal();
					importeTotalTmp -= (importeAnterior * cantAnterior * (1 - (descAnterior/100)));
					importeTotalTmp += (importeActual * art.getCant() * (1 - (art.getDescuentoItem()/100)));
					tapa.setImporteTotal(importeTotalTmp);								
					art.setRecargo(recargo);
				}
			} else {
				// An article that is not in the list and has quantity 0 needs no change.
				if (art.getCant() != 0) {
					/*
					 * No existe. Si la cantidad != 0, agregamos el articulo.
					 * Actualizar importe total del Pedido
					 */
					if (productos == null)
						productos = new LinkedList<Articulo>();
					
					// The surcharge is stored on the article so a later edit subtracts the line at
					// the same rate it was added.
					art.setRecargo(recargo);
					productos.add(art);

					tapa.setImporteTotal(tapa.getImporteTotal() + (importeActual * art.getCant() * (1 - (art.getDescuentoItem()/100))));
				}
			}
		}
	}
}
