/*
 * Drives the whole client through its Swing windows as one ordered session. iniciar starts the
 * catalogue server, makes a new database, deletes the registration and defaults files and runs
 * Principal.main; test 1 registers and stores the main frame in main. Each later test, run in
 * @Order sequence, relies on what the earlier ones left: the selected client, the order in
 * progress, sent and pending orders, the surcharge field and static Data values, so running one
 * alone or moving it breaks the expected totals and counts. Components are read and changed on the
 * event thread through enEdt, clicks that open a modal window go through luego, and the window is
 * then found with ventana or dialogo.
 */
package jq.client.main;

import static jq.client.Pantalla.buscar;
import static jq.client.Pantalla.dialogo;
import static jq.client.Pantalla.enEdt;
import static jq.client.Pantalla.esperar;
import static jq.client.Pantalla.huboMensaje;
import static jq.client.Pantalla.luego;
import static jq.client.Pantalla.pulsar;
import static jq.client.Pantalla.ventana;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.io.FileReader;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;

import jq.catalogo.entities.Articulo;
import jq.catalogo.entities.TapaPedido;
import jq.catalogo.service.ProtocoloInterfaz;
import jq.client.Entorno;
import jq.client.Pantalla;
import jq.client.db.Conexion;
import jq.client.funciones.Data;
import jq.client.funciones.Funciones;
import jq.client.funciones.Utiles;
import jq.client.varios.JQActionListener;
import jq.client.varios.JQButton;
import jq.client.varios.Loading;
import jq.client.varios.WorkerPedidosEnviados;
import reportes.JRViewerConBusqueda;
import servidor.ServidorCatalogo;

/**
 * The program as a seller uses it, started by Principal.main in the working folder against the
 * stand-in server; each test is the next step of the same session.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProgramaTest {

	/**
	 * Tests count its getPedidos() list before and after sending to prove that exactly one order
	 * reached it.
	 */
	static ServidorCatalogo servidor;
	/**
	 * Set once in test 1 from the open frames; every later test uses it, so they all fail if test
	 * 1 did not get this far.
	 */
	static Principal main;

	/**
	 * Without jaque.reg the program starts at RegistroUsuario, which test 1 expects. Data's
	 * statics are reset because they keep their values from other test classes run in the same
	 * JVM.
	 */
	@BeforeAll
	static void iniciar() throws Exception {
		servidor = Entorno.servidor();
		Entorno.nuevaBase();
		for (String archivo : new String[] { "jaque.reg", "jaque_default.ini", ".\\catalogo.tmp" })
			new File(archivo).delete();
		Data.clienteSeleccionado = null;
		Data.isVendedor = false;
		// The main frame is not taken from here; test 1 finds it among the open frames once
		// registration succeeds.
		Principal.main(new String[0]);
	}

	/** As a user does, the next step starts once the Loading dialog of the last task is gone. */
	@AfterEach
	void esperarTarea() throws Exception {
		esperar("fin de la tarea", () -> Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof Loading && w.isShowing()));
	}

	/**
	 * The one-element array carries the count out of the lambda, which cannot assign a local
	 * variable.
	 */
	static int filas() throws Exception {
		int[] filas = new int[1];
		enEdt(() -> filas[0] = main.jTableArticulos.getRowCount());
		return filas[0];
	}

	/**
	 * Selecting the row also moves the price shown in txtImporte and picks the article that
	 * btnAgregarProducto acts on. If no row holds the code, the index stays -1 and
	 * setRowSelectionInterval throws IllegalArgumentException.
	 */
	static int fila(String codigo) throws Exception {
		int[] fila = { -1 };
		enEdt(() -> {
			for (int i = 0; i < main.jTableArticulos.getRowCount(); i++)
				if (main.modeloTablaArticulos.getArticulo(main.jTableArticulos, i).getCodigo().equals(codigo))
					fila[0] = i;
			main.jTableArticulos.setRowSelectionInterval(fila[0], fila[0]);
		});
		return fila[0];
	}

	/**
	 * A photo thread other than the given one has ended. The field is set before start(), and a
	 * thread not yet started is not alive either.
	 */
	static boolean fotosTerminadas(Thread anterior) {
		// Test 1 passes null so that any finished thread counts; test 16 passes the thread that
		// existed before its update, so only a newer thread that has finished counts.
		Thread fotos = main.threadActualizarFotos;
		return fotos != anterior && fotos.getState() == Thread.State.TERMINATED;
	}

	/** Types the text in the field, with the key release its listener waits for. */
	static void escribir(JTextField campo, String texto) throws Exception {
		enEdt(() -> {
			campo.setText(texto);
			// setText alone fires no key event, so a release of the 0 key is sent for the field's
			// listener to run.
			campo.dispatchEvent(new KeyEvent(campo, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_0, '0'));
		});
	}

	static void dobleClic(java.awt.Component componente) {
		// A click count of 2 at point 5,5 inside the component. It goes through luego because the
		// double click opens a modal window.
		luego(() -> componente.dispatchEvent(new MouseEvent(componente, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false)));
	}

	/** Opens AddArticulo for the selected row and accepts it with that quantity and discount. */
	static AddArticulo agregar(String cantidad, String descuento) throws Exception {
		// AddArticulo is modal, so the click is queued with luego and the dialog is then looked
		// up. The quantity field is the first editable text field; the discount field is the
		// editable one found by its vertical position.
		luego(() -> main.btnAgregarProducto.doClick());
		AddArticulo dialogo = ventana(AddArticulo.class);
		enEdt(() -> {
			buscar(dialogo.getContentPane(), JTextField.class, t -> t.isEditable()).setText(cantidad);
			buscar(dialogo.getContentPane(), JTextField.class, t -> t.isEditable() && t.getBounds().y == 136).setText(descuento);
		});
		pulsar(dialogo.getContentPane(), "Agregar");
		// The dialog is returned so the caller can check whether it closed (accepted) or stayed
		// open (rejected by a check).
		return dialogo;
	}

	@Test
	@Order(1)
	void alIniciarPideRegistroYConUsuarioCorrectoCargaElCatalogo() throws Exception {
		// First a wrong password, which must leave the registration window open with an error,
		// then the right one, which must open Principal.
		RegistroUsuario registro = ventana(RegistroUsuario.class);
		enEdt(() -> {
			buscar(registro.getContentPane(), JTextField.class, t -> !(t instanceof JPasswordField)).setText("vendedor");
			buscar(registro.getContentPane(), JPasswordField.class, t -> true).setText("equivocada");
		});
		pulsar(registro.getContentPane(), "Registrar");
		esperar("error de clave", () -> huboMensaje("Usuario o clave incorrectos"));
		assertTrue(registro.isShowing());

		enEdt(() -> buscar(registro.getContentPane(), JPasswordField.class, t -> true).setText("vendedor123"));
		pulsar(registro.getContentPane(), "Registrar");
		esperar("ventana principal", () -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof Principal && f.isShowing()));
		main = (Principal) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof Principal).findFirst().get();
		// Then the background refresh (op 5, op 2) and the photos by FTP.
		esperar("fotos", () -> fotosTerminadas(null));

		// Registration was saved, the user is a seller, all nine articles are loaded, A001's photo
		// was stored, and the division label and company name came from the server.
		assertTrue(new File("jaque.reg").exists());
		assertTrue(Data.isVendedor);
		assertEquals(9, main.articulosTodos.size());
		assertNotNull(Conexion.getFotoArticulo("A001"));
		assertEquals("Rubro", Data.lblDivision1);
		assertEquals("Distribuidora Ejemplo", main.lblNombreEmpresa.getText());
	}

	@Test
	@Order(2)
	void elVendedorEligeUnClienteYVeSuListaDePrecios() throws Exception {
		luego(() -> main.mntmSeleccionarCliente.doClick());
		ClienteSelection seleccion = ventana(ClienteSelection.class);
		JTable clientes = buscar(seleccion.getContentPane(), JTable.class, t -> true);
		// The seller has three clients; the search for SUR leaves one, which the double click
		// chooses.
		esperar("clientes del vendedor", () -> clientes.getRowCount() == 3);

		enEdt(() -> buscar(seleccion.getContentPane(), JTextField.class, t -> true).setText("SUR"));
		pulsar(seleccion.getContentPane(), "Buscar");
		esperar("filtro", () -> clientes.getRowCount() == 1);
		enEdt(() -> clientes.setRowSelectionInterval(0, 0));
		dobleClic(clientes);

		// The title names the client and its catalogue code, and the table is loaded with that
		// client's prices.
		esperar("titulo", () -> main.getTitle().contains("ELECTRICIDAD SUR SRL (Cliente 5002)"));
		assertEquals(102L, Data.clienteSeleccionado.getId());
		esperar("tabla", () -> main.modeloTablaArticulos != null && main.modeloTablaArticulos.getRowCount() == 9);
	}

	@Test
	@Order(3)
	void elCatalogoSeFiltraYMuestraPrecioYSemaforo() throws Exception {
		enEdt(() -> {
			// The text search leaves only A007, whose price at this client's list is 700.
			main.txtCodigodetalle.setText("cinta");
			main.txtCodigodetalle.postActionEvent();
		});
		assertEquals(1, filas());
		fila("A007");
		assertEquals(Utiles.redondearStr(700.0, Data.cant_decimales), main.txtImporte.getText());

		enEdt(() -> {
			main.txtCodigodetalle.setText("");
			main.txtCodigodetalle.postActionEvent();
			// The combos show the divisions of the selected row; only Rubro stays chosen.
			main.filtrarDatosConCombo = false;
			for (javax.swing.JComboBox<String> combo : Arrays.asList(main.comboBoxDivision2, main.comboBoxDivision3, main.comboBoxDivision4, main.comboBoxDivision5))
				combo.setSelectedIndex(0);
			main.comboBoxDivision1.setSelectedItem("Iluminacion");
			main.filtrarDatosConCombo = true;
			new JQActionListener(main, -1).filtrarDivision();
		});
		assertEquals(3, filas());

		enEdt(() -> {
			// Clearing the text brings back every row before the stock colours are read.
			main.txtCodigodetalle.setText("");
			main.txtCodigodetalle.postActionEvent();
		});
		Color[] colores = new Color[3];
		int[] filas = { fila("A003"), fila("A006"), fila("A004") };
		enEdt(() -> {
			for (int i = 0; i < 3; i++)
				colores[i] = main.jTableArticulos.prepareRenderer(main.jTableArticulos.getCellRenderer(filas[i], 9), filas[i], 9).getBackground();
		});
		assertEquals(Color.RED, colores[0]); // stock 0
		assertEquals(Color.YELLOW, colores[1]); // 8, under the limit of 10
		assertEquals(Color.GREEN, colores[2]); // 40
	}

	@Test
	@Order(4)
	void elRecargoRecalculaElImporteDelArticuloElegido() throws Exception {
		// A002 costs 2300 at this client's list; a 10 percent surcharge gives 2300 × 1.1 = 2530 in
		// txtImporte.
		fila("A002");
		enEdt(() -> {
			main.txtPorcentajerecargo.setText("10");
			main.txtPorcentajerecargo.postActionEvent();
		});
		assertEquals(Utiles.redondearStr(2300 * 1.1, Data.cant_decimales), main.txtImporte.getText());
		// Reset so later tests start with no surcharge.
		enEdt(() -> main.txtPorcentajerecargo.setText("0"));
	}

	@Test
	@Order(5)
	void agregarProductosActualizaTotalYCantidad() throws Exception {
		enEdt(() -> main.txtPorcentajerecargo.setText("")); // an empty surcharge counts as none
		fila("A002");
		// Three units of A002 at 2300 make 6900, and the count field shows 3.0.
		AddArticulo dialogo = agregar("3", "0");
		esperar("cierre", () -> !dialogo.isShowing());
		assertEquals(6900.0, main.tapa.getImporteTotal(), 0.001);
		assertEquals("3.0", main.textFieldCantProductos.getText());
		enEdt(() -> main.txtPorcentajerecargo.setText("0"));

		fila("A005"); // by bundles of 6
		// A005 is sold by bundles of 6: 2 bundles are 12 units at 880, so 10560 is added.
		AddArticulo bultos = agregar("2", "0");
		esperar("cierre", () -> !bultos.isShowing());
		assertEquals(12.0, main.articulosTodos.get("A005").getCant());
		assertEquals(6900.0 + 880 * 12, main.tapa.getImporteTotal(), 0.001);
		// Opened again, it offers the bundles, not the units.
		fila("A005");
		luego(() -> main.btnAgregarProducto.doClick());
		AddArticulo otraVez = ventana(AddArticulo.class);
		assertEquals("2.0", buscar(otraVez.getContentPane(), JTextField.class, t -> t.isEditable()).getText());
		pulsar(otraVez.getContentPane(), "Cancelar");
		esperar("cierre", () -> !otraVez.isShowing());

		// Declining the discard leaves the line as it was.
		fila("A002");
		// The scripted answer turns down the discard question that a quantity of 0 raises; the
		// dialog then stays open.
		Pantalla.valor = JOptionPane.NO_OPTION;
		AddArticulo sinDescartar = agregar("0", "0");
		esperar("descarte rechazado", () -> huboMensaje("descartar el producto 'Lampara LED 12W calida'"));
		Pantalla.valor = JOptionPane.YES_OPTION;
		assertTrue(sinDescartar.isShowing());
		// Setting 3 again, the quantity the line already had, leaves the total unchanged.
		enEdt(() -> buscar(sinDescartar.getContentPane(), JTextField.class, t -> t.isEditable()).setText("3"));
		pulsar(sinDescartar.getContentPane(), "Agregar");
		esperar("cierre", () -> !sinDescartar.isShowing());
		assertEquals(6900.0 + 880 * 12, main.tapa.getImporteTotal(), 0.001);

		fila("A001");
		// A 30 percent discount on A001 is refused with a message and the dialog stays open; 10
		// percent is accepted, adding 1650 × 0.9 = 1485.
		AddArticulo conDescuento = agregar("1", "30");
		esperar("descuento maximo", () -> huboMensaje("Supero el descuento"));
		assertTrue(conDescuento.isShowing());
		enEdt(() -> buscar(conDescuento.getContentPane(), JTextField.class, t -> t.isEditable() && t.getBounds().y == 136).setText("10"));
		pulsar(conDescuento.getContentPane(), "Agregar");
		esperar("cierre", () -> !conDescuento.isShowing());
		assertEquals(6900.0 + 10560 + 1650 * 0.9, main.tapa.getImporteTotal(), 0.001);

		// With three lines already in the order, a limit of 3 refuses the fourth product before
		// any dialog opens; the limit is then put back to 60.
		Data.CANT_PRODUCTOS_MAX = 3;
		fila("A004");
		luego(() -> main.btnAgregarProducto.doClick());
		esperar("limite", () -> huboMensaje("No se permite cargar más de 3"));
		Data.CANT_PRODUCTOS_MAX = 60;

		fila("A001");
		// Quantity 0 with the default Yes answer removes A001, leaving A002 and A005 with a total
		// of 6900 + 10560 = 17460.
		AddArticulo descartar = agregar("0", "0");
		esperar("cierre", () -> !descartar.isShowing());
		assertEquals(2, main.listaProductosPedido.size());
		assertEquals(6900.0 + 10560, main.tapa.getImporteTotal(), 0.001);
	}

	@Test
	@Order(6)
	void elPedidoSeVeSeImprimeYSeEnvia() throws Exception {
		luego(() -> main.btnVerGrabarPedido.doClick());
		VerGrabarPedido pedido = ventana(VerGrabarPedido.class);
		JTable lineas = buscar(pedido.getContentPane(), JTable.class, t -> true);
		assertEquals(2, lineas.getRowCount());

		// The x of the bundle line removes it.
		luego(() -> ((JQButton) lineas.getValueAt(1, 0)).doClick());
		esperar("linea quitada", () -> main.listaProductosPedido.size() == 1);
		assertEquals(6900.0, main.tapa.getImporteTotal(), 0.001);

		// The scripted text is what the comment input returns.
		Pantalla.respuesta = "Entregar por la tarde";
		pulsar(pedido.getContentPane(), "AGREGAR COMENTARIO");
		esperar("comentario", () -> "Entregar por la tarde".equals(main.tapa.getComentario()));

		new File("impresiones").mkdir();
		// The file count before printing tells the new receipt apart; the newest name is taken as
		// the receipt.
		int antes = new File("impresiones").list().length;
		pulsar(pedido.getContentPane(), "IMPRIMIR");
		esperar("comprobante", () -> new File("impresiones").list().length > antes);
		File comprobante = Arrays.stream(new File("impresiones").listFiles()).max(Comparator.comparing(File::getName)).get();
		// A short pause before the new file is opened for reading.
		Thread.sleep(500);
		AcroFields campos = new PdfReader(comprobante.getPath()).getAcroFields();
		assertEquals("Electricidad Sur SRL", campos.getField("ClienteRazonSocial"));
		assertEquals("A002", campos.getField("CodigoRow1.0"));
		assertEquals(Utiles.redondearStr(6900.0, Data.cant_decimales), campos.getField("Total"));

		// The general discount field is the one still showing 0.0.
		JTextField descuento = buscar(pedido.getContentPane(), JTextField.class, t -> "0.0".equals(t.getText()));
		escribir(descuento, "30");
		esperar("descuento general maximo", () -> huboMensaje("Supero el descuento máximo permitido. El descuento máximo permitido es de 20%."));
		// 20 percent is the maximum; 30 is refused, and 10 gives 6900 × 0.9 = 6210.
		escribir(descuento, "10");
		assertTrue(buscar(pedido.getContentPane(), JTextField.class, t -> t.getText().equals(Utiles.redondearStr(6210.0, Data.cant_decimales))) != null);

		int enviados = servidor.getPedidos().size();
		pulsar(pedido.getContentPane(), "ENVIAR PEDIDO");
		esperar("enviado", () -> huboMensaje("Pedido enviado exitosamente."));
		// The server got the general discount in the order header, and exactly one order more.
		assertEquals(10.0, (Double) ((JSONObject) servidor.getPedidos().get(enviados).get("tapa")).get("descuento_gral"));
		assertEquals(enviados + 1, servidor.getPedidos().size());
		TapaPedido enviado = Conexion.getPedidos(1, 1L)[0];
		assertEquals("Entregar por la tarde", enviado.getComentario());
		// After a successful send the order in progress is emptied.
		esperar("pedido vaciado", () -> main.listaProductosPedido == null);
	}

	@Test
	@Order(7)
	void sinServidorElPedidoQuedaPendienteYPendientesLoEnvia() throws Exception {
		int puerto = Data.puerto;
		// Closing the open connections and pointing at port 1 makes every send fail, so the order
		// must be kept as pending.
		new ProtocoloInterfaz().cerrarConexiones();
		Data.puerto = 1;
		fila("A004");
		AddArticulo otro = agregar("2", "0");
		esperar("cierre", () -> !otro.isShowing());
		luego(() -> main.btnVerGrabarPedido.doClick());
		VerGrabarPedido pedido = ventana(VerGrabarPedido.class);
		pulsar(pedido.getContentPane(), "ENVIAR PEDIDO");
		esperar("sin conexion", () -> huboMensaje("Problemas de conectividad"));
		// In this session getPedidos(0, null) returns the pending orders.
		esperar("pendiente", () -> Conexion.getPedidos(0, null).length == 1);
		// Sending it still offline gives up with the error instead of trying for ever.
		esperar("fin del envio", () -> VerGrabarPedido.idTapaEnviando == -1);
		// A bounded time proves that a send without a server ends instead of looping; the order is
		// still pending after it.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> WorkerPedidosEnviados.enviarPedidos(main, Conexion.getPedidos(0, null)));
		assertEquals(1, Conexion.getPedidos(0, null).length);

		Data.puerto = puerto;
		int enviados = servidor.getPedidos().size();
		// A single click on the unsent-orders menu, back on the real port, sends the pending order
		// and reports how many there were.
		luego(() -> main.mnSinEnviar.dispatchEvent(new MouseEvent(main.mnSinEnviar, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
		esperar("pendiente enviado", () -> Conexion.getPedidos(0, null).length == 0);
		assertTrue(huboMensaje("1 Pedido/s sin enviar"));
		assertEquals(enviados + 1, servidor.getPedidos().size());
		// Already stored: the check by op 20 keeps it from being sent twice.
		TapaPedido enviado = Conexion.getPedidos(1, 1L)[0];
		WorkerPedidosEnviados.enviarPedidos(main, new TapaPedido[] { enviado });
		assertEquals(enviados + 1, servidor.getPedidos().size());
	}

	@Test
	@Order(8)
	void elHistorialMuestraLosPedidosEnviadosSoloParaVer() throws Exception {
		luego(() -> main.btnHistorial.doClick());
		Historial historial = ventana(Historial.class);
		@SuppressWarnings("unchecked")
		JList<Object> lista = buscar(historial.getContentPane(), JList.class, l -> true);
		esperar("pedidos", () -> lista.getModel().getSize() == 2);
		enEdt(() -> lista.setSelectedIndex(0));
		dobleClic(lista);
		VerGrabarPedido pedido = ventana(VerGrabarPedido.class);
		JQButton reenviar = buscar(pedido.getContentPane(), JQButton.class, b -> b.getText().equals("RE-ENVIAR PEDIDO"));
		assertFalse(reenviar.isEnabled());
		enEdt(() -> {
			pedido.dispose();
			historial.dispose();
		});
	}

	@Test
	@Order(9)
	void lasNovedadesSeMuestranConElPrecioDeLaListaYRecargo() throws Exception {
		// A 10 percent surcharge must reach the promotions: A008 at list 2 becomes 19800 × 1.1 =
		// 21780.
		enEdt(() -> main.txtPorcentajerecargo.setText("10"));
		luego(() -> main.btnPromociones.doClick());
		Novedades novedades = ventana(Novedades.class);
		@SuppressWarnings("unchecked")
		JList<Object> lista = buscar(novedades.getContentPane(), JList.class, l -> true);
		esperar("novedades", () -> lista.getModel().getSize() > 0);
		Articulo primera = ((jq.client.varios.JQPanelPromocion) lista.getModel().getElementAt(0)).getArticuloPromo();
		assertEquals("A008", primera.getCodigo());
		assertEquals(19800 * 1.1, Arrays.stream(primera.getPrecio()).filter(p -> p.getIdLista() == 2).findFirst().get().getPrecio(), 0.001);

		// Agregar Producto offers the price that the catalogue's own double click offers.
		enEdt(() -> lista.setSelectedIndex(0));
		dobleClic(lista);
		AddArticulo agregar = ventana(AddArticulo.class);
		assertNotNull(buscar(agregar.getContentPane(), JTextField.class, t -> t.getBounds().y == 70
				&& t.getText().equals(Utiles.redondearStr(19800 * 1.1, Data.cant_decimales))));
		pulsar(agregar.getContentPane(), "Cancelar");
		esperar("cierre", () -> !agregar.isShowing());
		enEdt(() -> {
			novedades.dispose();
			main.txtPorcentajerecargo.setText("0");
		});
	}

	/**
	 * Types the text in the viewer's search field and presses its button, both found by their
	 * Buscar tooltip, then counts the hits in the results list.
	 */
	static int coincidencias(JRViewerConBusqueda visor, String texto) throws Exception {
		enEdt(() -> {
			buscar(visor, JTextField.class, t -> "Buscar".equals(t.getToolTipText())).setText(texto);
			buscar(visor, javax.swing.JButton.class, b -> "Buscar".equals(b.getToolTipText())).doClick();
		});
		return buscar(visor, JList.class, l -> true).getModel().getSize();
	}

	@Test
	@Order(10)
	void imprimirCatalogoMuestraElReporteConBusqueda() throws Exception {
		enEdt(() -> main.txtPorcentajerecargo.setText("10"));
		// Each print shows A001's list price plus the surcharge; the catalogue keeps its price.
		for (int impresion = 0; impresion < 2; impresion++) {
			luego(() -> new JQActionListener(main, JQActionListener.IMPRIMIR_CATALOGO).actionPerformed(null));
			JDialog vista = dialogo("Vista previa del reporte");
			JRViewerConBusqueda visor = buscar(vista.getContentPane(), JRViewerConBusqueda.class, v -> true);
			// Two articles have Lampara in their text.
			assertEquals(2, coincidencias(visor, "Lampara"));
			assertEquals(0, coincidencias(visor, "")); // as Escape leaves it
			assertEquals(1, coincidencias(visor, Utiles.redondearStr(1650 * 1.1, Data.cant_decimales)));
			enEdt(vista::dispose);
		}
		assertEquals(1650.0, main.articulosTodos.get("A001").getPrecio()[0].getPrecio());
		enEdt(() -> main.txtPorcentajerecargo.setText("0"));
	}

	@Test
	@Order(11)
	void configurarPantallaGuardaLosColoresEnJaqueIni() throws Exception {
		luego(() -> new JQActionListener(main, JQActionListener.CONFIGURAR_PANTALLA).actionPerformed(null));
		ConfiguracionPantalla configuracion = ventana(ConfiguracionPantalla.class);
		// Saving writes jaque.ini as JSON with the current colours and font.
		pulsar(configuracion.getContentPane(), "Guardar");
		esperar("guardado", () -> !configuracion.isShowing());
		JSONObject ini;
		try (FileReader lector = new FileReader("jaque.ini")) {
			ini = (JSONObject) new JSONParser().parse(lector);
		}
		assertEquals(Data.color_fondo, ini.get("color_fondo"));
		assertNotNull(ini.get("letras_font"));
		// Reloading the properties from the saved file must bring back 2 decimals over the changed
		// value.
		Data.cant_decimales = 3; // as at the next start
		Data.initProperties(main);
		assertEquals(2, Data.cant_decimales);
	}

	@Test
	@Order(12)
	void elAdministradorEligeUnUsuarioYSuCliente() throws Exception {
		// A wrong administrator password makes showInputPassword return false.
		Pantalla.respuesta = "otra";
		assertFalse(VariosUI.showInputPassword(main));
		Pantalla.respuesta = "admin123";
		luego(() -> {
			// Control is pressed first so that the next key counts as Ctrl+F9, which asks for the
			// administrator password and opens the user list.
			Utiles.keyEventPrincipal(main, new KeyEvent(main, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
			Utiles.keyEventPrincipal(main, new KeyEvent(main, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_F9, KeyEvent.CHAR_UNDEFINED));
		});
		ClienteUsuarioSelection usuarios = ventana(ClienteUsuarioSelection.class);
		JTable[] tabla = new JTable[1];
		esperar("usuarios", () -> (tabla[0] = buscar(usuarios.getContentPane(), JTable.class, t -> t.getRowCount() >= 3)) != null);
		int fila = 0;
		// Searches column 2 for the user named cliente; column 3 must not show the plain password.
		while (!"cliente".equals(tabla[0].getValueAt(fila, 2)))
			fila++;
		int elegida = fila;
		assertNotEquals("cliente123", tabla[0].getValueAt(elegida, 3));
		enEdt(() -> tabla[0].setRowSelectionInterval(elegida, elegida));
		dobleClic(tabla[0]);
		// Choosing the user selects that user's client, 101.
		esperar("cliente del usuario", () -> main.getTitle().contains("FERRETERIA EL TORNILLO"));
		assertEquals(101L, Data.clienteSeleccionado.getId());
	}

	@Test
	@Order(13)
	void unPedidoSinTerminarSeRecuperaConLosPreciosDelCatalogo() throws Exception {
		// The order is written straight into the database and then recovered by actualizarPedido,
		// as after a restart with an order left open.
		TapaPedido tapa = new TapaPedido();
		tapa.setFechaEmision("17/12/2026");
		tapa.setIdCliente(101L);
		Articulo linea = ConexionDatos.linea("A004", 5.0);
		// The line built below carries a stored price of 1.0 on list 1.
		long id = Conexion.insertPedido(tapa, new LinkedList<>(Arrays.asList(linea)), 2);
		enEdt(() -> main.actualizarPedido());
		assertEquals(id, main.tapa.getId());
		assertEquals(1200.0 * 5, main.tapa.getImporteTotal(), 0.001); // list 1 price, not the stored 1
		assertEquals("5.0", main.textFieldCantProductos.getText());
		// Changing A004 to 2 units from the catalogue changes the recovered line itself.
		fila("A004"); // changed from the table, the order line changes with it
		AddArticulo cambio = agregar("2", "0");
		esperar("cierre", () -> !cambio.isShowing());
		assertEquals(2.0, main.listaProductosPedido.get(0).getCant());
	}

	/**
	 * Every code except VK_CONTROL is sent with the Ctrl mask, so passing VK_CONTROL first
	 * followed by a function key acts as Ctrl plus that key.
	 */
	static void teclas(int... codigos) throws Exception {
		enEdt(() -> {
			for (int codigo : codigos)
				Utiles.keyEventPrincipal(main, new KeyEvent(main, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
						codigo == KeyEvent.VK_CONTROL ? 0 : KeyEvent.CTRL_DOWN_MASK, codigo, KeyEvent.CHAR_UNDEFINED));
		});
	}

	@Test
	@Order(14)
	void laFotoSeAmpliaConZoomYRuedaDelMouse() throws Exception {
		Articulo art = main.articulosTodos.get("A002");
		luego(() -> VariosUI.ampliarImagen(main, art));
		JDialog ampliar = dialogo("Ampliar Imagen");
		ZoomPanel panel = buscar(ampliar.getContentPane(), ZoomPanel.class, z -> true);
		Zoom zoom = buscar(panel, Zoom.class, z -> true);
		int ancho = zoom.getPreferredSize().width;
		// A zoom of 2.0 doubles the image's preferred width.
		enEdt(() -> panel.spinner.setValue(2.0));
		assertEquals(ancho * 2, zoom.getPreferredSize().width);
		// One wheel step up raises the zoom by 0.01: from 2.0 it becomes 2.01, and from 5.0 it
		// stays at 5.0.
		enEdt(() -> panel.spinner.dispatchEvent(new MouseWheelEvent(panel.spinner, MouseEvent.MOUSE_WHEEL, 0, 0, 1, 1, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
		assertEquals(2.01, (Double) panel.spinner.getValue(), 0.0001);
		enEdt(() -> panel.spinner.setValue(5.0));
		enEdt(() -> panel.spinner.dispatchEvent(new MouseWheelEvent(panel.spinner, MouseEvent.MOUSE_WHEEL, 0, 0, 1, 1, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
		assertEquals(5.0, (Double) panel.spinner.getValue(), 0.0001); // the maximum
		enEdt(ampliar::dispose);
	}

	@Test
	@Order(15)
	void lasTeclasDeFuncionAyudaPrecioFotoYRespaldo() throws Exception {
		// Ctrl+F1 shows the list of shortcuts.
		teclas(KeyEvent.VK_CONTROL, KeyEvent.VK_F1);
		esperar("ayuda", () -> huboMensaje("Ctrl+F6 - Mostrar/Ocultar columna precio"));

		// Ctrl+F6 hides the price column, column 8, by giving it zero width, and a second Ctrl+F6
		// shows it again.
		teclas(KeyEvent.VK_CONTROL, KeyEvent.VK_F6);
		assertEquals(0, main.jTableArticulos.getColumnModel().getColumn(8).getPreferredWidth());
		teclas(KeyEvent.VK_CONTROL, KeyEvent.VK_F6);
		assertTrue(main.jTableArticulos.getColumnModel().getColumn(8).getPreferredWidth() > 0);
		// Once Control is released, F6 alone does nothing.
		enEdt(() -> {
			Utiles.keyEventPrincipal(main, new KeyEvent(main, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
			Utiles.keyEventPrincipal(main, new KeyEvent(main, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
			Utiles.keyEventPrincipal(main, new KeyEvent(main, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F6, KeyEvent.CHAR_UNDEFINED));
		});
		assertTrue(main.jTableArticulos.getColumnModel().getColumn(8).getPreferredWidth() > 0);

		Articulo a003 = main.articulosTodos.get("A003");
		// After A003's photo is cleared, Ctrl+F2 on the selected row fetches it again.
		assertTrue(Conexion.updateFotoArticulos(a003.getId(), null));
		fila("A003");
		teclas(KeyEvent.VK_CONTROL, KeyEvent.VK_F2);
		assertNotNull(Conexion.getFotoArticulo("A003"));

		new File("databaseFotos.db").delete();
		// Ctrl+F8 writes the photo backup databaseFotos.db. With the photo cleared once more,
		// checkUpdatesFotos restores it and the backup file is then gone.
		teclas(KeyEvent.VK_CONTROL, KeyEvent.VK_F8);
		assertTrue(new File("databaseFotos.db").exists());
		assertTrue(Conexion.updateFotoArticulos(a003.getId(), null));
		assertTrue(Conexion.checkUpdatesFotos(null));
		assertNotNull(Conexion.getFotoArticulo("A003"));
		assertFalse(new File("databaseFotos.db").exists());
	}

	@Test
	@Order(16)
	void actualizarPreciosRecargaElCatalogoDelServidor() throws Exception {
		// Switching to client 102, price list 2, starts its own loading task, which esperarTarea
		// waits for before the update.
		luego(() -> main.clienteSeleccionado(Conexion.getCliente(102L))); // price list 2
		esperar("cliente", () -> main.getTitle().contains("ELECTRICIDAD SUR SRL"));
		esperarTarea();
		// An old update date and an empty label let the wait below tell when this update has
		// finished.
		Conexion.setUltimaActualizacion("01/01/2020 10:00:00", Conexion.KEY_FECHA_ACTUALIZACION_ARTICULOS);
		main.lblActualizacion.setText("");
		// The current photo thread is kept so that only the one started by this update counts as
		// finished.
		Thread fotos = main.threadActualizarFotos;
		luego(() -> new JQActionListener(main, JQActionListener.ACTUALIZAR_CATALOGO).actionPerformed(null));
		esperar("catalogo actualizado", () -> main.lblActualizacion.getText().startsWith("Ultima Actualizacion " + Utiles.getFechaToShow("/")));
		esperar("fotos", () -> fotosTerminadas(fotos));
		// The database now holds ten articles while the table shows nine for this client's list.
		assertEquals("[{\"n\":10}]", Conexion.consultar("select count(*) as n from Articulo"));
		// Still the client's list: no inactive A009, and the order in progress keeps list 2.
		assertEquals(9, filas());
		fila("A001");
		assertEquals(Utiles.redondearStr(1650.0, Data.cant_decimales), main.txtImporte.getText());
		// A004 is now 2 units at 1320, list 2's price: 2640.
		assertEquals(1320.0 * 2, main.tapa.getImporteTotal(), 0.001); // A004 as changed from the table
	}

	@Test
	@Order(17)
	void configurarPantallaEligeTipografiaYCancelarNoGuarda() throws Exception {
		luego(() -> new JQActionListener(main, JQActionListener.CONFIGURAR_PANTALLA).actionPerformed(null));
		ConfiguracionPantalla configuracion = ventana(ConfiguracionPantalla.class);
		pulsar(configuracion.getContentPane(), "Tipografia");
		JDialog tipografia = dialogo("Tipografia");
		// Size 20 from the font dialog must show on the configuration's Letra preview label.
		enEdt(() -> buscar(tipografia.getContentPane(), javax.swing.JSpinner.class, t -> true).setValue(20));
		pulsar(tipografia.getContentPane(), "OK");
		JLabel letra = buscar(configuracion.getContentPane(), JLabel.class, l -> l.getText() != null && l.getText().startsWith("Letra"));
		esperar("tipografia elegida", () -> letra.getFont().getSize() == 20);
		java.awt.Font antes = Data.letras_font;
		// Cancel must leave the saved font as it was before the dialog.
		pulsar(configuracion.getContentPane(), "Cancelar");
		esperar("cerrado", () -> !configuracion.isShowing());
		assertEquals(antes, Data.letras_font);
	}

	@Test
	@Order(18)
	void promocionesMantenimientoYCatalogoEnPdf() throws Exception {
		// The dialog is made modal and opened with luego, so the test goes on and finds it with
		// ventana.
		luego(() -> {
			Promociones promociones = new Promociones(main, null, "0", 1);
			promociones.setModal(true);
			promociones.setVisible(true);
		});
		Promociones promociones = ventana(Promociones.class);
		@SuppressWarnings("unchecked")
		JList<Object> lista = buscar(promociones.getContentPane(), JList.class, l -> true);
		// The promotions list holds two entries and the dialog is titled for the month.
		esperar("promociones", () -> lista.getModel().getSize() == 2);
		assertEquals("Promociones del mes", promociones.getTitle());
		enEdt(promociones::dispose);

		// The panel must show each article's description, stock and first price, both for an
		// article with a photo and for one without.
		for (String codigo : new String[] { "A001", "A007" }) { // with a photo and without
			Articulo art = main.articulosTodos.get(codigo);
			jq.client.varios.JQPanelPromocion2 panel = new jq.client.varios.JQPanelPromocion2(art);
			for (String texto : new String[] { art.getDescripcion(), String.valueOf(art.getStock()), String.valueOf(art.getPrecio()[0].getPrecio()) })
				assertNotNull(buscar(panel, JLabel.class, l -> texto.equals(l.getText())));
		}

		luego(() -> {
			ConfiguracionMantenimineto mantenimiento = new ConfiguracionMantenimineto(main);
			mantenimiento.setModal(true);
			mantenimiento.setVisible(true);
		});
		ConfiguracionMantenimineto mantenimiento = ventana(ConfiguracionMantenimineto.class);
		// The maintenance dialog runs the SQL typed in and shows the answer as JSON; the database
		// holds three clients.
		enEdt(() -> mantenimiento.txtpnConsulta.setText("select count(*) as cantidad from Cliente"));
		pulsar(mantenimiento.getContentPane(), "Guardar");
		esperar("respuesta", () -> mantenimiento.txtpnRespuesta.getText().equals("[{\"cantidad\":3}]"));
		enEdt(mantenimiento::dispose);

		// Column names and widths for the generic report; a PDF over 1000 bytes is taken as a
		// rendered report.
		JSONObject config = new JSONObject();
		config.put("columnas", new String[] { "Codigo", "Detalle" });
		config.put("columnastamanios", new Integer[] { 100, 300 });
		// The rows come from the catalogue table turned into a JSON array.
		File pdf = new reportes.ReporteGenerico(new reportes.ConsultaDatasourceJSONArray(main.modeloTablaArticulos.toJSONArray(main.jTableArticulos)), config).toPdf();
		assertTrue(pdf.length() > 1000);
		pdf.delete();
		// Rows can also be handed in one by one, as plain maps.
		reportes.ReporteGenerico.ConsultaDatasourceJSONArray filas = new reportes.ReporteGenerico.ConsultaDatasourceJSONArray();
		filas.addParticipante(new java.util.HashMap<>(java.util.Map.of("Codigo", "A001", "Detalle", "Lampara LED 9W fria")));
		File unaFila = new reportes.ReporteGenerico(filas, config).toPdf();
		assertTrue(unaFila.length() > 1000);
		unaFila.delete();
	}

	@Test
	@Order(19)
	void ctrlF3BorraElHistorialDePedidos() throws Exception {
		// Ctrl+F3 deletes every stored order; getPedidos(-1, null) counts them all.
		assertTrue(Conexion.getPedidos(-1, null).length > 0);
		teclas(KeyEvent.VK_CONTROL, KeyEvent.VK_F3);
		esperar("historial borrado", () -> Conexion.getPedidos(-1, null).length == 0);
	}

	@Test
	@Order(20)
	void elUsuarioDeUnClienteSeRegistraSinDefaultsPreviosYVeSuLista() throws Exception {
		// Registering a client user must load the company defaults itself, even with the company
		// name still null.
		Data.empresaRazonSocial = null; // as on a new install, before any defaults
		boolean[] registrado = new boolean[1];
		// checkFirma runs on the event thread with the client user's credentials and true as its
		// last argument.
		enEdt(() -> registrado[0] = new Funciones().checkFirma(main, "cliente", "cliente123", true));
		assertTrue(registrado[0]);
		assertFalse(Data.isVendedor);
		assertEquals(101L, Data.clienteSeleccionado.getId());
		assertEquals("Distribuidora Ejemplo", Data.empresaRazonSocial);
		// The client user sees client 101's list, which has 8 rows.
		assertEquals(8, filas());
	}

	@Test
	@Order(21)
	void eliminarPedidoVaciaElPedidoEnCurso() throws Exception {
		fila("A001");
		// A001 joins the A004 line recovered in test 13, giving two lines.
		AddArticulo dialogo = agregar("4", "0");
		esperar("cierre", () -> !dialogo.isShowing());
		assertEquals(2, main.listaProductosPedido.size()); // with the order recovered above
		luego(() -> main.btnVerGrabarPedido.doClick());
		VerGrabarPedido pedido = ventana(VerGrabarPedido.class);
		// Eliminar Pedido is found in the popup of the window's first menu.
		javax.swing.JMenuItem eliminar = buscar(pedido.getJMenuBar().getMenu(0).getPopupMenu(), javax.swing.JMenuItem.class,
				m -> m.getText().equals("Eliminar Pedido"));
		luego(eliminar::doClick);
		esperar("pedido vacio", () -> main.listaProductosPedido == null && !pedido.isShowing());
		assertEquals("0.0", main.textFieldCantProductos.getText());
		// Emptying the order also sets back the quantity kept on each article.
		assertEquals(0.0, main.articulosTodos.get("A001").getCant());
	}

	@Test
	@Order(22)
	void unaLineaCambiadaConOtroRecargoSeQuitaConEseRecargo() throws Exception {
		// A001 is added at 0 percent (3300), changed at 10 percent (3630), then removed; the total
		// must fall to 0, so the removal takes off the amount added at 10 percent.
		fila("A001");
		AddArticulo dialogo = agregar("2", "0");
		esperar("cierre", () -> !dialogo.isShowing());
		enEdt(() -> main.txtPorcentajerecargo.setText("10"));
		fila("A001");
		AddArticulo cambio = agregar("2", "0");
		esperar("cierre", () -> !cambio.isShowing());
		fila("A001");
		AddArticulo quitar = agregar("0", "0");
		esperar("cierre", () -> !quitar.isShowing());
		enEdt(() -> main.txtPorcentajerecargo.setText("0"));
		assertEquals(0.0, main.tapa.getImporteTotal(), 0.001);
	}

	@Test
	@Order(23)
	void sinArchivoDeDefaultsLasDivisionesSinNombreTomanElDeFabrica() throws Exception {
		new File("jaque_default.ini").delete();
		// With no defaults file and an empty JSON object, a division with no name gets the default
		// label Division1.
		enEdt(() -> Data.initDefaults(main, new JSONObject()));
		assertEquals("Division1", Data.lblDivision1);
	}

	/** Builds a stored order line. */
	static class ConexionDatos {
		/**
		 * The price of 1.0 on list 1 is the stored value that test 13 expects the catalogue price
		 * to replace.
		 */
		static Articulo linea(String codigo, double cantidad) {
			Articulo art = new Articulo();
			art.setId(4L);
			art.setCodigo(codigo);
			art.setCant(cantidad);
			art.setPrecio(new jq.catalogo.entities.Precio[] { new jq.catalogo.entities.Precio(1L, 1.0) });
			return art;
		}
	}
}
