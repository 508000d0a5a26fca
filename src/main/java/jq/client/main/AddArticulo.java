/*
 * Dialog that lets the user set the quantity of one article from the main order window, and also
 * its discount when per-item discounts are enabled. The constructor fills read-only fields from
 * the article and shows its first price raised by the main window's surcharge percentage. It wires
 * keys and buttons so that typing refreshes the subtotal through calcularSubTotal, and Enter or
 * Agregar runs agregarItem. agregarItem writes the new quantity and discount into the same article
 * object and hands it, with the previous values, to the main window's actualizarPedido before
 * closing. Settings shared through Data set the decimals, whether the discount field is shown and
 * the highest discount allowed.
 */
package jq.client.main;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import jq.catalogo.entities.Articulo;
import jq.client.funciones.Data;
import jq.client.funciones.Utiles;
import jq.client.varios.JQButton;

public class AddArticulo extends JDialog {

	private static final long serialVersionUID = 600622523836707404L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Article being edited; the dialog sets its quantity and discount through its setters, so the
	 * caller sees the changes on the same object.
	 */
	private Articulo art;
	/**
	 * Main order window: supplies the surcharge field, owns the message dialogs and receives the
	 * result through actualizarPedido.
	 */
	private Principal main;
	private JTextField textFieldCodigo;
	private JTextField textFieldDescripcion;
	private JTextField textFieldPrecio;
	private JTextField textFieldCantidad;
	private JTextField textFieldDescuento;
	private JTextField txtSubtotal;
	/**
	 * Article's load type, read once in the constructor; when it equals CARGA_POR_BULTO,
	 * quantities typed here are in packages and are multiplied by the article's units per package.
	 */
	private String tipoCarga;

	/**
	 * Load type whose quantities are entered by package, for example 3 typed with 12 units per
	 * package is stored as 36 units.
	 */
	public static final String CARGA_POR_BULTO = "B1";

	public AddArticulo(final Principal _main, Articulo _art) {
		setTitle("Agregar Producto");
		art = _art;
		main = _main;
		setBounds(100, 100, 680, 250);
		// Null layout: every component is placed by its own setBounds coordinates.
		getContentPane().setLayout(null);
		getContentPane().setBackground(new Color(22,79,148));
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// Focus starts on the quantity field, whose focus listener selects its text so the
				// first keystroke replaces the initial value.
				textFieldCantidad.requestFocus();
			}
		});
		
		JLabel lblCodigo = new JLabel("Código:");
		lblCodigo.setForeground(Color.WHITE);
		lblCodigo.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblCodigo.setBounds(10, 40, 100, 20);
		getContentPane().add(lblCodigo);
		
		textFieldCodigo = new JTextField(art.getCodigo());
		textFieldCodigo.setEditable(false);
		textFieldCodigo.setFont(new Font("Tahoma", Font.PLAIN, 13));
		textFieldCodigo.setBounds(120, 40, 330, 20);
		getContentPane().add(textFieldCodigo);
		textFieldCodigo.setColumns(10);
		
		JLabel lblDescripcion = new JLabel("Descripción:");
		lblDescripcion.setForeground(Color.WHITE);
		lblDescripcion.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblDescripcion.setBounds(10, 10, 100, 20);
		getContentPane().add(lblDescripcion);
		
		textFieldDescripcion = new JTextField(art.getDescripcion());
		textFieldDescripcion.setEditable(false);
		textFieldDescripcion.setFont(new Font("Tahoma", Font.PLAIN, 13));
		textFieldDescripcion.setBounds(120, 10, 330, 20);
		getContentPane().add(textFieldDescripcion);
		textFieldDescripcion.setColumns(10);
		
		JLabel lblPrecio = new JLabel("Precio:");
		lblPrecio.setForeground(Color.WHITE);
		lblPrecio.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblPrecio.setBounds(10, 70, 100, 20);
		getContentPane().add(lblPrecio);
		
		// The surcharge is a percentage read from the main window's field; empty counts as none.
		// Other text that is not a number makes this parse throw while the dialog is being built.
		double recargo = main.txtPorcentajerecargo.getText().isEmpty() ? 0 : Double.parseDouble(main.txtPorcentajerecargo.getText());
		
		double importe = -1;
		// Sin primer precio se usa el segundo
		if(art.getPrecio()[0] == null){
			art.getPrecio()[0] = art.getPrecio()[1];
		}
		
		importe = art.getPrecio()[0].getPrecio();
		
		if(recargo > 0){
			// Example: price 100 with a 10 percent surcharge gives 100 * 1.10 = 110; a zero or
			// negative surcharge leaves the price unchanged.
			importe = importe*(1+(recargo/100));
		}
		
		// This rounded text is what calcularSubTotal and agregarItem parse back, so the subtotal
		// uses the rounded price rather than importe.
		textFieldPrecio = new JTextField(Utiles.redondearStr(importe, Data.cant_decimales));
		textFieldPrecio.setEditable(false);
		textFieldPrecio.setFont(new Font("Tahoma", Font.PLAIN, 13));
		textFieldPrecio.setBounds(120, 70, 330, 20);
		getContentPane().add(textFieldPrecio);
		textFieldPrecio.setColumns(10);
		
		JLabel lblCantidad = new JLabel("Cantidad:");
		tipoCarga = art.getTipoCarga();
		if (tipoCarga != null && tipoCarga.equals(CARGA_POR_BULTO))
			lblCantidad.setText(art.getDetalleCarga());
		lblCantidad.setForeground(Color.WHITE);
		lblCantidad.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblCantidad.setBounds(10, 100, 100, 20);
		getContentPane().add(lblCantidad);
		
		// Starts at the article's current quantity, or at 1 when that is null or zero. The text is
		// set before the filter below is installed, so it is not subject to the digits-only rule.
		// For loads by package the stored quantity is in units, so it is shown in packages.
		double cantInicial = (art.getCant() != null && art.getCant() != 0)?art.getCant(): 1;
		if (art.getCant() != null && art.getCant() != 0 && tipoCarga != null && tipoCarga.equals(CARGA_POR_BULTO))
			cantInicial = cantInicial / art.getUnidadesPorBulto();
		// String.valueOf on a double always yields a decimal point, e.g. 1.0, which still parses
		// in calcularSubTotal.
		textFieldCantidad = new JTextField(String.valueOf(cantInicial));
		((AbstractDocument) textFieldCantidad.getDocument()).setDocumentFilter(new DocumentFilter() {
		    // Typing and pasting reach replace, and the inserted text is accepted only if all of
		    // it is digits, so a paste of 1.5 is dropped whole. Removals are not filtered, so the
		    // field can be emptied.
		    Pattern regEx = Pattern.compile("\\d*");
		    @Override
		    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		        Matcher matcher = regEx.matcher(text);
		        if(!matcher.matches()){
		            return;
		        }
		        super.replace(fb, offset, length, text, attrs);
		    }
		});
		textFieldCantidad.setFont(new Font("Tahoma", Font.PLAIN, 13));
		textFieldCantidad.setBounds(120, 100, 330, 20);
		getContentPane().add(textFieldCantidad);
		textFieldCantidad.setColumns(10);
		textFieldCantidad.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent arg0) {
			}
			@Override
			public void focusGained(FocusEvent arg0) {
				textFieldCantidad.selectAll();
			}
		});
		
		textFieldCantidad.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {}
			@Override
			public void keyReleased(KeyEvent e) {
				// Runs after every key release, arrows and Backspace included; text that does not
				// parse, such as an emptied field, ends in calcularSubTotal's error dialog.
				calcularSubTotal();
			}
			@Override
			public void keyPressed(KeyEvent e) {
				if(KeyEvent.VK_ESCAPE == e.getKeyCode()){
					dispose();
				}
				if(KeyEvent.VK_ENTER == e.getKeyCode()){
					// With per-item discounts on (descuentos_item equal to 1), Enter moves to the
					// discount field, whose own Enter adds the item; otherwise Enter adds it
					// directly.
					if(Data.descuentos_item != null && Data.descuentos_item.equals("1")){
						textFieldDescuento.requestFocus();
					}else{
						agregarItem();
					}
				}
			}
		});
		
		JQButton btnAgregar = new JQButton("Agregar");
		btnAgregar.setBounds(350, 175, 100, 25);
		getContentPane().add(btnAgregar);
		
		btnAgregar.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				agregarItem();
			}
		});
		
		JQButton btnCancelar = new JQButton("Cancelar");
		btnCancelar.setBounds(10, 175, 100, 25);
		getContentPane().add(btnCancelar);
		
		JLabel lblImagen = new JLabel();
		lblImagen.setBorder(new LineBorder(new Color(0, 0, 0)));
		lblImagen.setBounds(460, 10, 194, 146);
		lblImagen.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {}
			@Override
			public void mousePressed(MouseEvent e) {}
			@Override
			public void mouseExited(MouseEvent e) {}
			@Override
			public void mouseEntered(MouseEvent e) {}
			@Override
			public void mouseClicked(MouseEvent e) {
				// Clicking the picture opens an enlarged view of the article's image over the main
				// window.
				VariosUI.ampliarImagen(main, art);
			}
		});
		Utiles.setLoguito(lblImagen, art);
		getContentPane().add(lblImagen);
		
		// Starts at the article's stored discount, or 0 when it has none; like the quantity, this
		// initial text is set before the digits-only filter is installed.
		textFieldDescuento = new JTextField(String.valueOf((art.getDescuentoItem() == null)? 0:art.getDescuentoItem()));
		((AbstractDocument) textFieldDescuento.getDocument()).setDocumentFilter(new DocumentFilter() {
		    Pattern regEx = Pattern.compile("\\d*");
		    @Override
		    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		        Matcher matcher = regEx.matcher(text);
		        if(!matcher.matches()){
		            return;
		        }
		        super.replace(fb, offset, length, text, attrs);
		    }
		});
		textFieldDescuento.setFont(new Font("Tahoma", Font.PLAIN, 13));
		textFieldDescuento.setColumns(10);
		textFieldDescuento.setBounds(120, 136, 330, 20);
		// Shown, with its label, only when descuentos_item is 1; when hidden it still holds its
		// initial value, which calcularSubTotal and agregarItem parse and apply.
		textFieldDescuento.setVisible(Data.descuentos_item != null && Data.descuentos_item.equals("1"));
		textFieldDescuento.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent arg0) {}
			@Override
			public void focusGained(FocusEvent arg0) {
				textFieldDescuento.selectAll();
			}
		});
		textFieldDescuento.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}
			@Override
			public void keyReleased(KeyEvent e) {
				System.out.println("[textFieldDescuento - keyPressed]");
				// Escape is checked on release here, while the quantity field checks it on press.
				if(KeyEvent.VK_ESCAPE == e.getKeyCode()){
					dispose();
				}
				calcularSubTotal();
			}
			@Override
			public void keyPressed(KeyEvent arg0) {
				if(KeyEvent.VK_ENTER == arg0.getKeyCode()){
					agregarItem();
				}
			}
		});
		getContentPane().add(textFieldDescuento);
		
		JLabel lblDescuento = new JLabel("Descuento:");
		lblDescuento.setForeground(Color.WHITE);
		lblDescuento.setVisible(Data.descuentos_item != null && Data.descuentos_item.equals("1"));
		lblDescuento.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblDescuento.setBounds(10, 136, 100, 20);
		getContentPane().add(lblDescuento);
		
		txtSubtotal = new JTextField();
		txtSubtotal.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSubtotal.setEditable(false);
		txtSubtotal.setFont(new Font("Tahoma", Font.BOLD, 13));
		txtSubtotal.setBounds(460, 178, 194, 20);
		getContentPane().add(txtSubtotal);
		txtSubtotal.setColumns(10);
		
		JLabel lblSubtotal = new JLabel();
		lblSubtotal.setText("Subtotal:");
		lblSubtotal.setForeground(Color.WHITE);
		lblSubtotal.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblSubtotal.setBounds(460, 158, 100, 20);
		getContentPane().add(lblSubtotal);
		
		{
			contentPanel.setLayout(new FlowLayout());
			contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		}
		
		// Kept so the cancel listener can name the dialog from inside its anonymous class.
		final AddArticulo dialog = this;
		
		btnCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
	}


	/**
	 * Reads price, quantity and discount back from the text fields, turning commas into points,
	 * and shows (price * quantity) * (1 - discount / 100) rounded to Data.cant_decimales. Any
	 * parse failure is caught and reported in a dialog, and the previous subtotal stays shown.
	 */
	protected void calcularSubTotal() {
		try{
			String tmp = textFieldPrecio.getText();
			tmp = tmp.replace(",", ".");
			double precio = Double.parseDouble(tmp);
			tmp = textFieldCantidad.getText();
			tmp = tmp.replace(",", ".");
			double cant = Double.parseDouble(tmp);
			tmp = textFieldDescuento.getText();
			tmp = tmp.replace(",", ".");
			double desc = Double.parseDouble(tmp);
		
			if(tipoCarga != null && tipoCarga.equals(CARGA_POR_BULTO)){
				// Example: 2 packages of 6 units count as 12 units in the subtotal.
				cant = cant * art.getUnidadesPorBulto();
			}
			
			// A discount above the configured maximum only warns and leaves the subtotal as it
			// was; the warning repeats on every key release while the value stays too high.
			if(Data.descuentos_max != null && desc > Double.parseDouble(Data.descuentos_max)){
				JOptionPane.showMessageDialog(main, "Supero el descuento máximo permitido. El descuento máximo permitido es de "+Data.descuentos_max+"%.", "Error Descuento", JOptionPane.ERROR_MESSAGE);
			}else{
				// Example: price 110, 36 units and a 10 percent discount give 110 * 36 * 0.9 =
				// 3564.
				double subtot = (precio*cant)*(1-(desc/100));
				txtSubtotal.setText(Utiles.redondearStr(subtot, Data.cant_decimales));
			}
		}catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(main, "Error calculando subtotal. "+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
	}
	
	/**
	 * Validates the fields, applies the package conversion and the discount ceiling, then commits
	 * the values to the article and notifies the main window. On any validation failure the
	 * article is left unchanged and the dialog stays open.
	 */
	protected void agregarItem() {
		double precio;
		double cantActual;
		double descActual;
		
		boolean error = false;
		try{
			String tmp = textFieldPrecio.getText();
			tmp = tmp.replace(",", ".");
			precio = Double.parseDouble(tmp);
			tmp = textFieldCantidad.getText();
			tmp = tmp.replace(",", ".");
			cantActual = Double.parseDouble(tmp);
			tmp = textFieldDescuento.getText();
			tmp = tmp.replace(",", ".");
			descActual = Double.parseDouble(tmp);
			
			if(tipoCarga != null && tipoCarga.equals(CARGA_POR_BULTO)){
				cantActual = cantActual * art.getUnidadesPorBulto();
			}
			
			// Negative values set the error flag without returning, so the checks below still run,
			// but the article is not changed.
			if(cantActual < 0 || descActual < 0){
				JOptionPane.showMessageDialog(main, "Debe ingresar un número positivo o igual a cero.", "Error", JOptionPane.ERROR_MESSAGE);
				error = true;
			}
		}catch(Exception e){
			error = true;
			JOptionPane.showMessageDialog(main, "Debe ingresar un número valido.'", "Error", JOptionPane.ERROR_MESSAGE);
			// A parse failure returns at once, so the values read below are always assigned.
			return;
		}
		
		// When no maximum is configured, the subtotal field is not refreshed here.
		if(Data.descuentos_max != null){
			if(descActual > Double.parseDouble(Data.descuentos_max)){
				JOptionPane.showMessageDialog(main, "Supero el descuento máximo permitido. El descuento máximo permitido es de "+Data.descuentos_max+"%.", "Error Descuento", JOptionPane.ERROR_MESSAGE);
				error = true;
			}else{
				double subtot = (precio*cantActual)*(1-(descActual/100));
				txtSubtotal.setText(Utiles.redondearStr(subtot, Data.cant_decimales));
			}
		}
		
		// Taken before the article is changed; null counts as 0, so a first addition reports 0 and
		// 0 to the main window.
		double cantAnterior = art.getCant() == null ? 0:art.getCant();
		double descAnterior = art.getDescuentoItem() == null ? 0:art.getDescuentoItem();
		if(!error){
			art.setCant(cantActual);
			art.setDescuentoItem(descActual);
			boolean actualizar = true;
			// Cantidad cero descarta el producto, previa confirmacion
			if(cantActual == 0){
				// Any answer but Yes, closing the prompt included, keeps the dialog open with the
				// article's earlier values restored.
				int res = JOptionPane.showConfirmDialog(main, "Esta seguro que desea descartar el producto '"+art.getDescripcion()+"' del pedido?", "Descartar Producto", JOptionPane.YES_NO_OPTION);
				if(res == JOptionPane.YES_OPTION){
					actualizar = true;
				}else{
					actualizar = false;
					// The article keeps the quantity and discount it had in the order.
					art.setCant(cantAnterior);
					art.setDescuentoItem(descAnterior);
				}
			}
			if(actualizar){
				// The old quantity and discount go along so the main window can adjust the order
				// from the previous state; a confirmed zero quantity goes through this same call.
				main.actualizarPedido(art, cantAnterior, descAnterior);
				dispose();
			}
		}
	}

}
