/*
 * Handles the main window's button, menu and combo events. Each instance is built with one of the
 * action codes below, and actionPerformed runs only that code's branch. Every branch reads or
 * changes the shared Principal frame, such as its article table, division combos, order header and
 * product list. Text search goes through actualizarLista, which selects a matching division 3 or
 * division 2 combo entry, calls filtrarDivision and then narrows the result by code or
 * description. The frame's filtrarDatosConCombo flag is cleared while combos are set from code, so
 * the events they fire do not run filtrarDivision.
 */
package jq.client.varios;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import jq.catalogo.entities.Articulo;
import jq.client.db.Conexion;
import jq.client.db.Diccionario;
import jq.client.funciones.Data;
import jq.client.funciones.Funciones;
import jq.client.funciones.TablaModelArticulo;
import jq.client.funciones.Utiles;
import jq.client.main.ClienteSelection;
import jq.client.main.ConfiguracionPantalla;
import jq.client.main.Control;
import jq.client.main.Historial;
import jq.client.main.Novedades;
import jq.client.main.Principal;
import jq.client.main.VariosUI;
import jq.client.main.VerGrabarPedido;

public class JQActionListener implements ActionListener {
	
	/**
	 * Action codes. Each instance keeps one of them in action, and any other value makes
	 * actionPerformed do nothing.
	 */
	public static final int FILTRAR_ACTUALIZAR_LISTA = 0;
	public static final int SELECCIONAR_CLIENTE = 1;
	public static final int AGREGAR_PRODUCTO_CARRITO = 2;
	public static final int VER_GRABAR_PEDIDO = 3;
	public static final int VER_NOVEDADES = 4;
	public static final int HISTORIAL = 5;
	public static final int SALIR = 6;
	public static final int ACTUALIZAR_CATALOGO = 7;
	public static final int IMPRIMIR_CATALOGO = 8;
	public static final int CONFIGURAR_PANTALLA = 9;
	public static final int ABRIR_MANUAL = 10;
	public static final int ACTUALIZAR_SOFTWARE = 11;
	public static final int ACTUALIZAR_PORCENTAJE = 12;
	public static final int COMBO_RUBRO_EVENT = 13;
	public static final int ACTUALIZAR_FOTO_ARTICULO = 14;
	
	private int action;
	private Principal context;
	
	public JQActionListener(Principal _context, int _action){
		this.context = _context;
		this.action = _action;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Funciones myF = new Funciones();
		switch (action) {
		case FILTRAR_ACTUALIZAR_LISTA:
			try {
				actualizarLista(this.context.txtCodigodetalle.getText());
			} catch (Exception ex){
				JOptionPane.showMessageDialog(context, "Error filtrando articulos. " + ex.getMessage(), "Error buscando", JOptionPane.ERROR_MESSAGE);
			}
			break;
		case SELECCIONAR_CLIENTE:
			ClienteSelection dialogClienteSeleccion = new ClienteSelection(context);
			dialogClienteSeleccion.setLocationRelativeTo(context);
			dialogClienteSeleccion.setModal(true);
			dialogClienteSeleccion.setVisible(true);
			dialogClienteSeleccion.pack();
			break;
		case AGREGAR_PRODUCTO_CARRITO:
			myF.addItem(context);
			break;
		case VER_GRABAR_PEDIDO:
			verGrabarPedido();
			break;
		case VER_NOVEDADES:
			verNovedades();
			break;
		case HISTORIAL:
			verHistorial();
			break;
		case SALIR:
			salir(true);
			break;
		case ACTUALIZAR_CATALOGO:
			// A forced catalogue update starts only when
			// Funciones.RECUPERANDO_ARTICULOS_WEBSERVICE is false, so a click during a running
			// download is ignored.
			if (!Funciones.RECUPERANDO_ARTICULOS_WEBSERVICE){
				myF.forzarActualizacionCatalogo(context, true);
			}
			break;
		case IMPRIMIR_CATALOGO:
			myF.imprimirCatalogo(context, context.modeloTablaArticulos, context.jTableArticulos, this.context.txtPorcentajerecargo.getText());
			break;
		case CONFIGURAR_PANTALLA:
			ConfiguracionPantalla dialogConfigPantalla = new ConfiguracionPantalla(context);
			dialogConfigPantalla.setLocationRelativeTo(context);
			dialogConfigPantalla
					.setModal(true);
			dialogConfigPantalla.setVisible(true);
			dialogConfigPantalla.pack();
			break;
		case ABRIR_MANUAL:
			Utiles.abrirManual();
			break;
		case ACTUALIZAR_SOFTWARE:
			myF.verificarActualizarSoftware(this.context);
			break;
		case ACTUALIZAR_PORCENTAJE:
			try {
				// Shows the selected article's first price with the typed surcharge percent added
				// and rounded to Data.cant_decimales: a price of 200 and a percent of 15 give 200
				// * 1.15 = 230. A zero or negative percent leaves the price unchanged. Nothing
				// happens when no row is selected, and a non-numeric percent or any other
				// exception puts "Error" in the amount field.
				int row = this.context.jTableArticulos.getSelectedRow();
				if (row != -1) {
					Articulo art = this.context.modeloTablaArticulos.getArticulo(this.context.jTableArticulos, row);
					double recargo = Double.parseDouble(this.context.txtPorcentajerecargo.getText());
					double importe = art.getPrecio()[0].getPrecio();
					if (recargo > 0) {
						importe = importe * (1 + (recargo / 100.0));
					}
					this.context.txtImporte.setText(String.valueOf(Utiles.redondearStr(importe, Data.cant_decimales)));
				}
			} catch (Exception ex) {
				this.context.txtImporte.setText("Error");
			}
			break;
		case COMBO_RUBRO_EVENT:
			if (context.filtrarDatosConCombo) {
				if ( (e.getSource() instanceof JComboBox<?>) ) {
					@SuppressWarnings("unchecked")
					JComboBox<String> temp = (JComboBox<String>) e.getSource();
					// Filters only when the event's parameter string shows button-1 modifiers, as
					// from a mouse pick, and the selected item is not empty. Events fired while
					// filtrarDatosConCombo is false are already skipped above.
					if (e.paramString().contains("modifiers=Button1") && !temp.getSelectedItem().equals("")){
						filtrarDivision();
					}
				}
			}
			break;
		case ACTUALIZAR_FOTO_ARTICULO:
			// Uses the code of the article in the selected table row; with no row selected nothing
			// is done.
			int row = this.context.jTableArticulos.getSelectedRow();
			if (row != -1) {
				Articulo art = this.context.modeloTablaArticulos.getArticulo(this.context.jTableArticulos, row);
				myF.actualizarFotoWS(context, art.getCodigo());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * First sets all five combos back to index 0 and shows the full list, with
	 * filtrarDatosConCombo false so those changes do not filter. The flag is true again before
	 * filtrarDivision is called below, so that call does not return null here. Null or empty text
	 * only shows all articles.
	 */
	private void actualizarLista(String codDescr) throws Exception{
		LinkedList<Articulo> arts = new LinkedList<Articulo>();
		context.filtrarDatosConCombo = false;
		context.comboBoxDivision1.setSelectedIndex(0);
		context.comboBoxDivision2.setSelectedIndex(0);
		context.comboBoxDivision3.setSelectedIndex(0);
		context.comboBoxDivision4.setSelectedIndex(0);
		context.comboBoxDivision5.setSelectedIndex(0);
		context.modeloTablaArticulos.setData(this.context.articulosTodos.values().toArray(new Articulo[1]));
		context.filtrarDatosConCombo = true;

		
		if (codDescr != null && !codDescr.isEmpty()) {
			codDescr = codDescr.toLowerCase();

			
			
			String marca = codDescr;
			boolean encontrado = false;
			boolean fin = false;
			
			int anIndex;
			//Buscar en combo
			int cant = context.comboBoxDivision3.getItemCount();
			// Looks for a division 3 entry that contains every word of marca; when none does, the
			// first word is dropped and the search repeats. For "taladro acme", the full text
			// matches no entry, then "acme" matches "ACME", which gets selected. The loop ends on
			// a match or when no word is left to drop.
			while (!encontrado && !fin){
				for (anIndex = 0; anIndex < cant; anIndex++) {
					String tmp = context.comboBoxDivision3.getItemAt(anIndex);
					if (!tmp.equals("<SELECCIONAR>")) {
						if (contiene(tmp, marca)) {
							// The flag is cleared around the selection so it does not filter yet;
							// filtrarDivision runs once, after both searches.
							this.context.filtrarDatosConCombo = false;
							context.comboBoxDivision3.setSelectedIndex(anIndex);
							this.context.filtrarDatosConCombo = true;
							encontrado = true;
							break;
						}
					}
				}
				if (!encontrado){
					//remove first word
					int indexSpace = marca.indexOf(" ");
					if (indexSpace!=-1){
						marca = marca.substring(indexSpace);
						marca = marca.trim();
					} else
						fin = true;
				}
			}
			
			// Division 2 is only searched when division 3 had no match. As in division 3, its
			// "<SELECCIONAR>" entry is skipped.
			if (fin && !encontrado){
				// Restarts from the full text, because the division 3 search shortened marca.
				marca = codDescr;
				cant = context.comboBoxDivision2.getItemCount();
				encontrado = false;
				fin=false;
				while (!encontrado && !fin){
					for (anIndex = 0; anIndex < cant; anIndex++) {
						String tmp = context.comboBoxDivision2.getItemAt(anIndex);
						if (!tmp.equals("<SELECCIONAR>") && contiene(tmp, marca)) {
							this.context.filtrarDatosConCombo = false;
							context.comboBoxDivision2.setSelectedIndex(anIndex);
							this.context.filtrarDatosConCombo = true;
							encontrado = true;
							break;
						}
					}
					if (!encontrado){
						//remove first word
						int indexSpace = marca.indexOf(" ");
						if (indexSpace!=-1){
							marca = marca.substring(indexSpace);
							marca = marca.trim();
						} else
							fin = true;
					}				
				}
			}

			
			// Applies whatever combos are now selected, including the one just matched, and gets
			// back the articles that pass.
			HashMap<String, Articulo> artsTmp = filtrarDivision();
			
			
			if (encontrado){
				// Removes the matched words so that only the rest filters by code or description:
				// "taladro acme" becomes "taladro". With no match the whole text is used.
				codDescr = codDescr.replace(marca, "");
				codDescr = codDescr.trim();
			}

			// When the text was all combo words, the combo result is shown as is; otherwise only
			// articles whose code or description contains every remaining word are kept.
			if (!codDescr.equals("")){
				
				for (String key : artsTmp.keySet()) {
					Articulo art = artsTmp.get(key);
					if (contiene(art.getCodigo(), codDescr) || contiene(art.getDescripcion(),codDescr)) {
						arts.add(art);
					}
				}
				
				context.modeloTablaArticulos.setData(arts);
			} else {
				context.modeloTablaArticulos.setData(artsTmp.values().toArray(new Articulo[1]));
			}
			// In both branches the result is sorted by the table's current column, row heights are
			// recalculated and the first row is selected.
			this.context.modeloTablaArticulos.orderByColumn(this.context.jTableArticulos);
			VariosUI.updateRowHeights(context);
			VariosUI.selectFirst(context, false);
		} else {
			this.context.modeloTablaArticulos.setData(this.context.articulosTodos.values().toArray(new Articulo[1]));
			VariosUI.updateRowHeights(context);
			VariosUI.selectFirst(context, false);
		}

	}

	/**
	 * True when stringPrincipal, lowercased, contains every space-separated word of subcontenido,
	 * in any order: "Taladro Acme 500" contains "acme tal" but not "acme 600". A null
	 * stringPrincipal gives false. Only stringPrincipal is lowercased, so callers pass lowercase
	 * words, as actualizarLista does.
	 */
	private boolean contiene(String stringPrincipal, String subcontenido){
		String tempp[] = null;
		boolean conte = true;
		if (subcontenido.contains(" ")){
			tempp = subcontenido.split(" ");
			for (String str : tempp) {
				if (stringPrincipal==null || !stringPrincipal.toLowerCase().contains(str)){
					conte = false;
					break;
				}
			}
		} else {
			if (stringPrincipal==null)
				conte = false;
			else
				conte = stringPrincipal.toLowerCase().contains(subcontenido);
		}
		return conte;
		
	}
	
	private void verHistorial() {
		Historial dialogPedido = new Historial(context);
		dialogPedido.setLocationRelativeTo(context);
		dialogPedido.setModal(true);
		dialogPedido.setVisible(true);
		dialogPedido.pack();
	}

	private void verNovedades() {
		// A client must be chosen first; the confirm dialog serves only as a notice, and its
		// answer is ignored. The novelties dialog gets the surcharge text and the client's price
		// list id.
		if (Data.clienteSeleccionado == null) {
			JOptionPane
					.showConfirmDialog(
							this.context,
							"Es necesario seleccionar un cliente antes de ver las novedades.",
							"Seleccione un cliente",
							JOptionPane.YES_NO_CANCEL_OPTION);
		} else {
			Novedades dialogPedido = new Novedades(this.context, this.context.txtPorcentajerecargo.getText(),
					Data.clienteSeleccionado.getIdListaPrecio());
			dialogPedido.setLocationRelativeTo(this.context);
			dialogPedido.setModal(true);
			dialogPedido.setVisible(true);
			dialogPedido.pack();
		}
	}

	/**
	 * Opens the order dialog only when a client is selected and cantidadDeProductos is not zero.
	 * armarTapa fills the header before the dialog reads context.tapa.
	 */
	protected void verGrabarPedido() {
		if (Data.clienteSeleccionado == null) {
			JOptionPane.showMessageDialog(this.context,
					"Es necesario seleccionar un cliente.",
					"No selecciono Cliente.", JOptionPane.ERROR_MESSAGE);
		} else if (this.context.cantidadDeProductos == 0) {
			JOptionPane.showMessageDialog(this.context,
					"Es necesario seleccionar al menos un producto.",
					"No selecciono Producto.", JOptionPane.ERROR_MESSAGE);
		} else {
			armarTapa();
			VerGrabarPedido dialogPedido = new VerGrabarPedido(context,
					context.tapa, context.listaProductosPedido, false, Data.clienteSeleccionado);
			dialogPedido.setLocationRelativeTo(context);
			dialogPedido.setModal(true);
			dialogPedido.setVisible(true);
			dialogPedido.pack();
		}
	}

	private void armarTapa() {
		context.tapa.setFechaEmision(Utiles.getFechaToShow("/"));
		context.tapa
				.setRazonSocialCliente(Data.clienteSeleccionado.getRazonSocial());
		// The seller id is Data.idClienteVendedor only when Data.isVendedor is set; otherwise it
		// is 0.
		context.tapa.setIdVendedor(Data.isVendedor ? Data.idClienteVendedor : 0L);
		context.tapa.setIdCliente(Data.clienteSeleccionado.getId());
	}
	
	/**
	 * With showWarningAlert the user must confirm first. res 0 equals JOptionPane.YES_OPTION, so
	 * without the prompt the exit goes ahead directly.
	 */
	public void salir(boolean showWarningAlert) {
		int res = 0;
		if (showWarningAlert)
			res = JOptionPane.showConfirmDialog(context, "Esta seguro que desea salir?",
					"Salir del Programa", JOptionPane.YES_NO_OPTION);
		if (res == 0) {
			//Grabar pedido en curso
			if (context.listaProductosPedido!=null && context.listaProductosPedido.size() > 0){
				context.tapa.setIdCliente(Data.clienteSeleccionado!=null?Data.clienteSeleccionado.getId():0L);
				context.tapa.setRazonSocialCliente(Data.clienteSeleccionado!=null?Data.clienteSeleccionado.getRazonSocial():null);
				if (context.tapa.getId()!=-1){
					Conexion.borrarPedido(context.tapa.getId());
				}
				long idTapa = Conexion.insertPedido(context.tapa,
						context.listaProductosPedido, Diccionario.TABLA_TAPA_PEDIDO_SIN_TERMINAR);
				if (idTapa==-1){
					res = JOptionPane.showConfirmDialog(context,
							"No se pudo grabar el pedido en curso. Error, "
									+ Conexion.error
									+ ". Realmente desea salir del sistema?",
							"Error Grabando Pedido", JOptionPane.YES_NO_OPTION);
				} else {
					context.tapa.setId(idTapa);
				}
			} else if (context.tapa!=null && context.tapa.getId()!=null && context.tapa.getId()!=-1){
				Conexion.borrarPedido(context.tapa.getId());
			}
			if (res == 0) {
				// alive is cleared here on the calling thread; the rest of the shutdown runs
				// inside the Worker, which shows a waiting message.
				if (this.context.threadPendientes != null)
					this.context.threadPendientes.alive = false;
				//Detener los threads pendientes antes de cerrar
				Runnable doIt = new Runnable(){
					@Override
					public void run(){
						// Order of shutdown: column widths are saved, the photo thread is flagged
						// through Funciones.terminatedFotos and interrupted, the pending task is
						// cancelled, and only then is the application closed. Exceptions from
						// stopping the threads are printed, so closing still happens.
						Data.saveAnchoColumnas(context);			
						if (context.threadActualizarFotos != null){
							try {
								Funciones.terminatedFotos = true;
								context.threadActualizarFotos.interrupt();
							} catch (Exception e){
								e.printStackTrace();
							}
						}
						try {
							if (context.threadPendientes != null){
								context.threadPendientes.cancel(true);
							}
						} catch (Exception e){
							e.printStackTrace();
						}
						new Control().cerrarApp();
					}
				};
				Worker wor = new Worker(this.context, doIt, "Saliendo", "Espere a que se terminen todos los procesos..");
				wor.doIt();
			}
		}
	}

	/**
	 * Filters articulosTodos by the five division combos and shows the result in the table.
	 * Returns null and does nothing while filtrarDatosConCombo is false.
	 */
	public HashMap<String, Articulo> filtrarDivision(){
		if (!context.filtrarDatosConCombo) return null;

		System.out.println("filtrarDivision");
		try {
			// A hidden combo gives null and so never filters.
			String division1Str = (String) ( this.context.comboBoxDivision1.isVisible()?this.context.comboBoxDivision1.getSelectedItem():null);
			String division2Str = (String)  (this.context.comboBoxDivision2.isVisible()?this.context.comboBoxDivision2.getSelectedItem():null);
			String division3Str = (String)  (this.context.comboBoxDivision3.isVisible()?this.context.comboBoxDivision3.getSelectedItem():null);
			String division4Str = (String) (this.context.comboBoxDivision4.isVisible()?this.context.comboBoxDivision4.getSelectedItem():null);
			String division5Str =  (String) (this.context.comboBoxDivision5.isVisible()?this.context.comboBoxDivision5.getSelectedItem():null);
			System.out.println("division1Str: " + division1Str);
			System.out.println("division2Str: " + division2Str);
			System.out.println("division3Str: " + division3Str);
			System.out.println("division4Str: " + division4Str);
			System.out.println("division5Str: " + division5Str);

			HashMap<String, Articulo> arts = new HashMap<String, Articulo>();
			
			// A division filters only when its selection is set and is not
			// Funciones.labelSeleccionar.
			boolean divi1 = (division1Str != null && division1Str != "") ? !division1Str
					.equals(Funciones.labelSeleccionar) : false;
			boolean divi2 = (division2Str != null && division2Str != "") ? !division2Str
					.equals(Funciones.labelSeleccionar) : false;
			boolean divi3 = (division3Str != null && division3Str != "") ? !division3Str
					.equals(Funciones.labelSeleccionar) : false;
			boolean divi4 = (division4Str != null && division4Str != "") ? !division4Str
					.equals(Funciones.labelSeleccionar) : false;
			boolean divi5 = (division5Str != null && division5Str != "") ? !division5Str
					.equals(Funciones.labelSeleccionar) : false;

			
			// With no active division the whole list is shown, and the shared articulosTodos map
			// itself is returned rather than a copy.
			if (!divi1 && !divi2 && !divi3 && !divi4 && !divi5) {
				this.context.modeloTablaArticulos.setData(this.context.articulosTodos.values().toArray(new Articulo[1]));
				VariosUI.updateRowHeights(this.context);
				this.context.lblActualizacion
						.setText("Ultima Actualizacion " +
						Conexion.getUltimaActualizacion(Conexion.KEY_FECHA_ACTUALIZACION_ARTICULOS)
								+ " - Cant. Productos: "
								+ this.context.articulosTodos.size());
				return this.context.articulosTodos;
			}
			
			Articulo art;
			
			for (String key : this.context.articulosTodos.keySet()) {
				art = this.context.articulosTodos.get(key);
				// Each term reduces to "division inactive, or the article's value equals the
				// selection exactly"; an article with a null value in an active division is
				// excluded. With division 1 "HERRAMIENTAS" and division 3 "ACME" active, only
				// articles having both values pass.
				if (!(divi1 && (!divi1 || art.getDivision1() == null || !art.getDivision1().equals(
						division1Str)))
						&& !(divi2 && (!divi2 || art.getDivision2() == null || !art.getDivision2().equals(
								division2Str)))
						&& !(divi3 && (!divi3 || art.getDivision3() == null || !art.getDivision3().equals(
								division3Str)))
						&& !(divi4 && (!divi4 || art.getDivision4() == null || !art.getDivision4().equals(
								division4Str)))
						&& !(divi5 && (!divi5 || art.getDivision5() == null || !art.getDivision5().equals(
								division5Str)))) {
					// Keyed by code, so when articles share a code only the last one visited is
					// kept.
					arts.put(art.getCodigo(), art);
				}
			}
			
			this.context.lblActualizacion.setText("Ultima Actualizacion "
					+ Conexion
							.getUltimaActualizacion(Conexion.KEY_FECHA_ACTUALIZACION_ARTICULOS) + " - Cant. Productos: "
					+ arts.size());
			// The table model and table are created here if the frame has none yet, before the
			// data is set.
			if (this.context.modeloTablaArticulos == null){
				this.context.modeloTablaArticulos = new TablaModelArticulo(this.context.articulosTodos.values().toArray(new Articulo[1]));
				this.context.jTableArticulos = new JTable(this.context.modeloTablaArticulos);
				this.context.modeloTablaArticulos.setWidths(this.context, this.context.jTableArticulos);
				this.context.jTableArticulos.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			}
			this.context.modeloTablaArticulos.setData(arts.values().toArray(new Articulo[1]));
			VariosUI.updateRowHeights(this.context);
			VariosUI.selectFirst(this.context, false);
			return arts;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new LinkedHashMap<String, Articulo>();
	}
	
}
