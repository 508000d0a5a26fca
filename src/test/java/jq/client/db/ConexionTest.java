/*
 * Exercises Conexion against the SQLite file registroWS.db in the working folder. Most tests first
 * call Entorno.nuevaBase, which closes Conexion's shared connection and deletes the file, and use
 * Entorno.principalSinVentana as the holder of the articulosTodos map that getArticulos fills. The
 * two order tests skip that reset and run on whatever base earlier tests left, so they check only
 * rows they insert or states they clear first.
 */
package jq.client.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

import jq.catalogo.entities.Articulo;
import jq.catalogo.entities.Cliente;
import jq.catalogo.entities.Precio;
import jq.catalogo.entities.TapaPedido;
import jq.client.Entorno;
import jq.client.funciones.CuerpoPedidoCliente;
import jq.client.main.Principal;

class ConexionTest {

	/**
	 * Builds a priced article with fixed text fields; estado 0 is the state the list queries keep,
	 * and UnidadesPorBulto is set because the older Articulo table below declares that column NOT
	 * NULL.
	 */
	static Articulo articulo(long id, String codigo, long estado, Precio... precios) {
		Articulo art = new Articulo(id, codigo, "Articulo " + codigo, "Rubro", "Marca", "Linea", "Prov", "Origen", null, precios, 5L,
				null, null, 1L, "2026-12-01");
		art.setEstado(estado);
		art.setUnidadesPorBulto(1L);
		return art;
	}

	@Test
	void unaBaseNuevaGuardaArticulosYLosDevuelvePorListaDePrecios() throws Exception {
		Entorno.nuevaBase();
		Principal main = Entorno.principalSinVentana();
		// As Funciones.getArticulosWebService does: the local catalogue is read before storing.
		assertTrue(Conexion.getArticulos(main, 1));
		assertTrue(main.articulosTodos.isEmpty());
		// Worked case for list 1: X1 is active with a list 1 price, X2 has only a list 2 price and
		// X3 is inactive, so one article remains; with -1 the list is not filtered, giving X1 and
		// X2, and X1 keeps both prices.
		Articulo[] lista = {
				articulo(1, "X1", 0, new Precio(1L, 10.0), new Precio(2L, 12.0)),
				articulo(2, "X2", 0, new Precio(2L, 20.0)),
				articulo(3, "X3", 1, new Precio(1L, 30.0)) };

		assertTrue(Conexion.updateArticulos(main, lista), Conexion.error);
		assertTrue(Conexion.getArticulos(main, 1));

		// Only active articles priced on list 1.
		assertEquals(1, main.articulosTodos.size());
		assertEquals(10.0, main.articulosTodos.get("X1").getPrecio()[0].getPrecio());

		assertTrue(Conexion.getArticulos(main, -1));
		assertEquals(2, main.articulosTodos.get("X1").getPrecio().length);
		assertEquals(2, main.articulosTodos.size());
	}

	@Test
	void unaBaseNuevaGuardaClientesYLosDevuelvePorVendedor() throws Exception {
		Entorno.nuevaBase();
		// As ClienteSelection does: the local list is read before downloading.
		assertEquals(0, Conexion.getClientes(7).length);
		Cliente c1 = new Cliente("1", "Dir 1", 501L, 1L, "Loc", "Uno", "Tel", "Trans", 7L);
		c1.setCodigoCatalogo(9001L);
		Cliente c2 = new Cliente("2", "Dir 2", 502L, 2L, "Loc", "Dos", "Tel", "Trans", 8L);
		c2.setCodigoCatalogo(0L);

		assertTrue(Conexion.updateClientes(new Cliente[] { c1, c2 }), Conexion.error);

		// Only c1 was built with vendedor 7, so it alone matches; -1 returns both clients.
		Cliente[] delVendedor = Conexion.getClientes(7);
		assertEquals(1, delVendedor.length);
		assertEquals("Uno", delVendedor[0].getRazonSocial());
		assertEquals(9001L, delVendedor[0].getCodigoCatalogo());
		assertEquals("Trans", delVendedor[0].getTransporte());
		assertEquals(7L, delVendedor[0].getIdVendedor());
		assertEquals(2, Conexion.getClientes(-1).length);
		// 502 is the value c2 was built with, and c2 carries list 2.
		assertEquals(2L, Conexion.getCliente(502).getIdListaPrecio());
	}

	@Test
	void losRubrosDescargadosQuedanGrabados() throws Exception {
		Entorno.nuevaBase();
		Principal main = Entorno.principalSinVentana();
		assertTrue(Conexion.getArticulos(main, 1));
		assertTrue(Conexion.updateArticulos(main, new Articulo[] { articulo(1, "X1", 0, new Precio(1L, 10.0)) }), Conexion.error);
		// Stores "Nuevo" for X1; the raw query below reads it back from the Division1 column.
		assertTrue(Conexion.updateRubroArticulos(1, new String[] { "X1" }, new String[] { "Nuevo" }), Conexion.error);
		// Another connection sees them only once they are committed.
		try (Connection otra = DriverManager.getConnection("jdbc:sqlite:registroWS.db");
				ResultSet fila = otra.createStatement().executeQuery("select Division1 from Articulo where id = 1")) {
			assertEquals("Nuevo", fila.getString(1));
		}
	}

	@Test
	void unaBaseDeUnaVersionAnteriorRecibeLasColumnasQueLeFaltan() throws Exception {
		Entorno.nuevaBase();
		// Tables are built by hand on a raw connection that closes before Conexion opens the file;
		// Cliente lacks columns such as Transporte, idVendedor and CodigoCatalogo that the
		// previous test reads back.
		try (Connection vieja = DriverManager.getConnection("jdbc:sqlite:registroWS.db"); Statement sql = vieja.createStatement()) {
			sql.executeUpdate("CREATE TABLE Articulo (id INTEGER NOT NULL, Codigo CHAR(128) NOT NULL, Detalle CHAR(128) NOT NULL,"
					+ " Stock INT, Division1 CHAR(128), Division2 CHAR(128), Division3 CHAR(128), Division4 CHAR(128),"
					+ " Division5 CHAR(128), Imagen BLOB, TipoCarga CHAR(128), DetalleBulto CHAR(128),"
					+ " Estado INTEGER NOT NULL DEFAULT 0, UnidadesPorBulto INTEGER NOT NULL, PRIMARY KEY (id))");
			sql.executeUpdate("CREATE TABLE Cliente (id INT PRIMARY KEY, CUIT CHAR(128) NOT NULL, RazonSocial CHAR(128) NOT NULL,"
					+ " Telefono CHAR(128), Direccion CHAR(128), idListaPrecio INT NOT NULL, Localidad CHAR(128))");
			sql.executeUpdate("INSERT INTO Cliente (id, CUIT, RazonSocial, idListaPrecio) VALUES (1, '20-1', 'Uno', 1)");
		}
		Principal main = Entorno.principalSinVentana();
		// The map is set by hand because getArticulos, which other tests call first to fill it, is
		// not called here.
		main.articulosTodos = new java.util.HashMap<>();

		// Passing shows the update copes with the old Articulo table, and the next line shows the
		// hand-inserted client row is still read.
		assertTrue(Conexion.updateArticulos(main, new Articulo[] { articulo(1, "X1", 0, new Precio(1L, 10.0)) }), Conexion.error);
		assertEquals("Uno", Conexion.getClientes(-1)[0].getRazonSocial());
	}

	@Test
	void unaActualizacionQueFallaNoDejaLaBaseBloqueada() throws Exception {
		Entorno.nuevaBase();
		Principal main = Entorno.principalSinVentana();
		assertTrue(Conexion.getArticulos(main, 1));
		// The second article has a null code, so the batch fails; the following update must still
		// succeed, showing the failure left no transaction or lock open on the file.
		assertFalse(Conexion.updateArticulos(main, new Articulo[] { articulo(1, "X1", 0, new Precio(1L, 10.0)),
				articulo(2, null, 0, new Precio(1L, 20.0)) }));
		assertTrue(Conexion.updateArticulos(main, new Articulo[] { articulo(3, "X3", 0, new Precio(1L, 30.0)) }), Conexion.error);

		Cliente uno = new Cliente("1", "Dir 1", 501L, 1L, "Loc", "Uno", "Tel", "Trans", 7L);
		Cliente sinRazonSocial = new Cliente("2", "Dir 2", 502L, 1L, "Loc", null, "Tel", "Trans", 7L);
		uno.setCodigoCatalogo(0L);
		sinRazonSocial.setCodigoCatalogo(0L);
		// Same check for clients, with a null razon social making the batch fail.
		assertFalse(Conexion.updateClientes(new Cliente[] { uno, sinRazonSocial }));
		assertTrue(Conexion.updateClientes(new Cliente[] { uno }), Conexion.error);
	}

	@Test
	void unPedidoSeGuardaConSusLineasYPasaDeSinEnviarAEnviado() {
		TapaPedido tapa = new TapaPedido();
		tapa.setFechaEmision("17/12/2026");
		tapa.setIdCliente(501L);
		tapa.setIdVendedor(7L);
		// The apostrophe checks that text is stored without breaking the SQL.
		tapa.setRazonSocialCliente("O'Higgins SA");
		tapa.setImporteTotal(37.5);
		Articulo linea = articulo(1, "X1", 0, new Precio(1L, 12.5));
		linea.setCant(3.0);
		linea.setDescuentoItem(10.0);

		// The last argument is the state the order is saved with; a positive return is the new
		// header id.
		long id = Conexion.insertPedido(tapa, new LinkedList<>(Arrays.asList(linea)), 0);
		assertTrue(id > 0, Conexion.error);

		assertTrue(Arrays.stream(Conexion.getPedidos(0, null)).anyMatch(t -> t.getId() == id));
		LinkedList<Articulo> lineas = Conexion.getCuerpoPedidoItems(id);
		assertEquals(1, lineas.size());
		assertEquals(3.0, lineas.get(0).getCant());
		assertEquals(12.5, lineas.get(0).getPrecio()[0].getPrecio());
		assertEquals(10.0, lineas.get(0).getDescuentoItem());

		// Moving the order to state 1 takes it out of the state 0 list.
		assertTrue(Conexion.actualizarPedidoEstado(id, 1));
		assertFalse(Arrays.stream(Conexion.getPedidos(0, null)).anyMatch(t -> t.getId() == id));
		assertEquals("O'Higgins SA", Conexion.getPedidos(1, 1L)[0].getRazonSocialCliente());

		// Deleting the order also removes its lines.
		assertTrue(Conexion.borrarPedido(id));
		assertTrue(Conexion.getCuerpoPedidoItems(id).isEmpty());
	}

	@Test
	void lineasUltimoPedidoYBorradoDePedidosYArticulos() throws Exception {
		TapaPedido tapa = new TapaPedido();
		tapa.setFechaEmision("18/12/2026");
		tapa.setIdCliente(501L);
		Articulo linea = articulo(1, "X1", 0, new Precio(1L, 4.0));
		linea.setCant(2.0);
		// No other test here uses state 9, so deleting that state below touches only this order.
		long id = Conexion.insertPedido(tapa, new LinkedList<>(Arrays.asList(linea)), 9);

		assertEquals(id, Conexion.getTapaPedidoLastID());
		CuerpoPedidoCliente[] cuerpo = Conexion.getCuerpoPedido(id);
		assertEquals(1, cuerpo.length);

		assertTrue(Conexion.deletePedidoEstado(9));
		assertEquals(0, Conexion.getPedidos(9, null).length);
		Conexion.insertPedido(tapa, new LinkedList<>(Arrays.asList(linea)), 1);
		// One more order is added so that borrarTodosPedidos has a row to remove; the -1 listing
		// must then come back empty.
		assertTrue(Conexion.borrarTodosPedidos());
		assertEquals(0, Conexion.getPedidos(-1, null).length);

		Principal main = Entorno.principalSinVentana();
		main.articulosTodos = new java.util.HashMap<>();
		Conexion.updateArticulos(main, new Articulo[] { articulo(40, "Z40", 0, new Precio(1L, 1.0)) });
		// Z40 is active with a list 1 price, so only its deletion keeps it out of the reloaded
		// map.
		assertTrue(Conexion.eliminarArticulo("Z40"));
		Conexion.getArticulos(main, 1);
		assertFalse(main.articulosTodos.containsKey("Z40"));

		// After this call no client rows remain in the base.
		assertTrue(Conexion.checkUpdatePrimaryKeyClient());
		assertEquals(0, Conexion.getClientes(-1).length);
	}
}
