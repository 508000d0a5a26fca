package jq.catalogo.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jq.catalogo.entities.Articulo;
import jq.catalogo.entities.CuerpoPedido;
import jq.catalogo.entities.GetArticulosResponse;
import jq.catalogo.entities.GetArticulosRubroResponse;
import jq.catalogo.entities.GetCheckFirmaResponse;
import jq.catalogo.entities.GetClientesResponse;
import jq.catalogo.entities.GetDefaultsResponse;
import jq.catalogo.entities.GetImagenesArticulosFTPConexion;
import jq.catalogo.entities.GetImagenesArticulosResponse;
import jq.catalogo.entities.JQFirma;
import jq.catalogo.entities.Precio;
import jq.catalogo.entities.TapaPedido;
import jq.catalogo.entities.Usuario;
import jq.client.Entorno;
import jq.client.db.Conexion;
import jq.client.funciones.Data;
import jq.client.funciones.Funciones;
import jq.client.main.Principal;
import servidor.ServidorCatalogo;

class InterfazTest {

	static final JQFirma FIRMA = new JQFirma("vendedor", "vendedor123");
	final Interfaz interfaz = new Interfaz();

	@BeforeAll
	static void servidor() throws Exception {
		Entorno.servidor();
		Data.usuario = FIRMA.getUsername();
		Data.pass = FIRMA.getPassword();
	}

	@Test
	void laFirmaCorrectaTraeUsuarioYDefaultsYLaIncorrectaUnError() throws Exception {
		GetCheckFirmaResponse vendedor = interfaz.checkFirma(FIRMA);
		assertTrue(vendedor.isCorrect(), vendedor.getError());
		assertTrue(vendedor.getUsuario().isVendedor());
		assertNull(vendedor.getUsuario().getClienteRelacionado());
		assertEquals("10", vendedor.getDefaults().getDefault("semaforo-limite"));

		GetCheckFirmaResponse cliente = interfaz.checkFirma(new JQFirma("cliente", "cliente123"));
		assertEquals(101L, cliente.getUsuario().getClienteRelacionado().getId());

		GetCheckFirmaResponse mala = interfaz.checkFirma(new JQFirma("vendedor", "otra"));
		assertFalse(mala.isCorrect());
		assertNotNull(mala.getError());
	}

	@Test
	void siElServidorSeVaLaSolicitudDaErrorYLaSiguienteConectaDeNuevo() throws Exception {
		int puerto = Data.puerto;
		ServidorCatalogo aparte = Entorno.iniciarServidor(0);
		new ProtocoloInterfaz().cerrarConexiones();
		Data.puerto = aparte.getPuerto();
		try {
			assertTrue(interfaz.checkFirma(FIRMA).isCorrect());
			aparte.detener();
			TapaPedido tapa = new TapaPedido();
			tapa.setId(79L);
			tapa.setIdCliente(102L);
			tapa.setFechaEmision("2027-01-05");
			Funciones funciones = new Funciones();
			assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(30), () -> funciones.grabarPedidoWS(null, tapa, new LinkedList<>())));
			assertEquals(ProtocoloInterfaz.msj_error_internet, funciones.msj_error);

			aparte = Entorno.iniciarServidor(Data.puerto);
			assertTrue(interfaz.checkFirma(FIRMA).isCorrect());
		} finally {
			aparte.detener();
			new ProtocoloInterfaz().cerrarConexiones();
			Data.puerto = puerto;
		}
	}

	@Test
	void cuatroSolicitudesALaVezRecibenCadaUnaSuRespuesta() throws Exception {
		ExecutorService hilos = Executors.newFixedThreadPool(4);
		try {
			for (Future<GetDefaultsResponse> respuesta : hilos.invokeAll(Collections.<Callable<GetDefaultsResponse>>nCopies(4, () -> new Interfaz().getDefaults(FIRMA)), 60, TimeUnit.SECONDS))
				assertEquals("Rubro", respuesta.get().getDefault("division1"), respuesta.get().getError());
		} finally {
			hilos.shutdownNow();
		}
		assertEquals("Rubro", interfaz.getDefaults(FIRMA).getDefault("division1"));
	}

	@Test
	void elCatalogoSeDescargaALaBaseLocalConLosPreciosDeLaLista() throws Exception {
		Entorno.nuevaBase();
		Principal main = Entorno.principalSinVentana();
		Funciones funciones = new Funciones();

		assertEquals(9, funciones.getArticulosWebService(main, 1, true), funciones.msj_error);

		assertTrue(Conexion.getArticulos(main, 1));
		assertEquals(8, main.articulosTodos.size()); // A009 is inactive
		assertEquals(1500.0, main.articulosTodos.get("A001").getPrecio()[0].getPrecio());
		assertNotNull(Conexion.getUltimaActualizacion(Conexion.KEY_FECHA_ACTUALIZACION_ARTICULOS));
	}

	@Test
	void losArticulosSeFiltranPorListaYFecha() {
		GetArticulosResponse lista1 = interfaz.getArticulos(FIRMA, 1, null);
		assertEquals(9, lista1.getArticulos().length); // A010 has no price on list 1
		assertEquals(1, lista1.getArticulos()[0].getPrecio().length);

		GetArticulosResponse todas = interfaz.getArticulos(FIRMA, -1, "2026-12-10 9:30:00");
		assertEquals(3, todas.getArticulos().length);
		assertEquals(2, todas.getArticulos()[0].getPrecio().length);
	}

	@Test
	void losClientesSonLosDelVendedorYSeFiltranPorRazonSocial() {
		GetClientesResponse delVendedor = interfaz.getClientes(FIRMA, null, null, 1);
		assertEquals(3, delVendedor.getLista().length);
		GetClientesResponse filtrados = interfaz.getClientes(FIRMA, "SUR", null, -1);
		assertEquals(1, filtrados.getLista().length);
		assertEquals(2L, filtrados.getLista()[0].getIdListaPrecio());
		assertEquals(2, interfaz.getVendedores(FIRMA, null).getLista().length);
	}

	@Test
	void unPedidoEnviadoQuedaGuardadoYUnoSinLineasNo() {
		TapaPedido tapa = new TapaPedido();
		tapa.setId(77L);
		tapa.setIdCliente(102L);
		tapa.setIdVendedor(1L);
		tapa.setFechaEmision("5/1/2027");
		tapa.setImporteTotal(2300.0);
		Articulo linea = interfaz.getArticulos(FIRMA, 2, null).getArticulos()[0];
		linea.setCant(1.0);
		Funciones funciones = new Funciones();

		assertFalse(funciones.yaSeGraboPedidoWS(null, tapa));
		assertTrue(funciones.grabarPedidoWS(null, tapa, new LinkedList<>(Arrays.asList(linea))), funciones.msj_error);
		assertEquals("2027-01-05", tapa.getFechaEmision());
		assertTrue(funciones.yaSeGraboPedidoWS(null, tapa));

		TapaPedido vacio = new TapaPedido();
		vacio.setId(78L);
		vacio.setIdCliente(102L);
		vacio.setFechaEmision("2027-01-05");
		assertFalse(funciones.grabarPedidoWS(null, vacio, new LinkedList<>()));
	}

	@Test
	void lasFotosLleganPorCodigoYPorFtpALaBaseLocal() throws Exception {
		Funciones funciones = new Funciones();
		assertNotNull(funciones.getFotoWS("A001", null));
		assertNull(funciones.getFotoWS("A007", null));
		GetImagenesArticulosResponse varias = interfaz.getFotosArticulosBaseDatos(FIRMA, new String[] { "A002", "A007" });
		assertNotNull(varias.getImagenes()[0].getImagenBytes());
		assertNull(varias.getImagenes()[1].getImagenBytes());

		GetImagenesArticulosFTPConexion ftp = interfaz.getFotosArticulosConexionFTP(FIRMA);
		assertTrue(ftp.host.startsWith("127.0.0.1:"));

		Entorno.nuevaBase();
		Principal main = Entorno.principalSinVentana();
		funciones.getArticulosWebService(main, -1, true);
		funciones.threadUpdateFotos(main, null, true);
		main.threadActualizarFotos.join(60000);
		assertNotNull(Conexion.getFotoArticulo("A003"));
		assertNotNull(main.articulosTodos.get("A003").getImagen());
		assertNull(Conexion.getFotoArticulo("A007"));
	}

	@Test
	void zzTestDescargaLasFotosDelServidorIndicado() throws Exception {
		Entorno.nuevaBase();
		new Funciones().getArticulosWebService(Entorno.principalSinVentana(), -1, true);
		assertTrue(Conexion.borrarFotos());
		assertNull(Conexion.getFotoArticulo("A005"));

		GetImagenesArticulosFTPConexion ftp = interfaz.getFotosArticulosConexionFTP(FIRMA);
		jq.client.main.ZZTest.main(new String[] { ftp.host, ftp.usuario, ftp.clave, ftp.origen });
		assertNotNull(Conexion.getFotoArticulo("A005"));
	}

	@Test
	void defaultsDivisionesYPromociones() throws Exception {
		GetDefaultsResponse defaults = interfaz.getDefaults(FIRMA);
		assertEquals("Rubro", defaults.getDefault("division1"));
		assertEquals(2, defaults.getPromociones().length);
		assertEquals("Marca", interfaz.getDivisiones(FIRMA).getDefault("division2"));
		assertEquals(2, interfaz.getPromociones(FIRMA).getArticulos().length);

		JSONObject nuevos = (JSONObject) Varios.toJSONObject(defaults.getDefaults());
		nuevos.put("historial", "0");
		assertEquals("0", interfaz.setDefaults(FIRMA, nuevos.toJSONString()).getDefault("historial"));
		nuevos.put("historial", "1");
		interfaz.setDefaults(FIRMA, nuevos.toJSONString());

		Articulo[] novedades = interfaz.getNovedades(FIRMA).getArticulos();
		assertEquals("A008", novedades[0].getCodigo());
		assertTrue(Arrays.stream(novedades).noneMatch(a -> a.getCodigo().equals("A009")));
	}

	@Test
	void usuariosAltaEdicionYListado() {
		Usuario nuevo = new Usuario();
		nuevo.setIdUser(-1L);
		nuevo.setUser("tienda");
		nuevo.setPass("t1");
		nuevo.setIdClientVendedor(103L);
		nuevo.setVendedor(false);
		assertTrue(interfaz.addEditUsuariosWS(FIRMA, nuevo).isCorrect());
		assertFalse(interfaz.addEditUsuariosWS(FIRMA, nuevo).isCorrect()); // already exists

		nuevo.setIdUser(4L);
		nuevo.setPass("t2");
		assertTrue(interfaz.addEditUsuariosWS(FIRMA, nuevo).isCorrect());
		assertTrue(interfaz.checkFirma(new JQFirma("tienda", "t2")).isCorrect());

		assertEquals(4, interfaz.getUsuariosWS(FIRMA, -1, null).getUsuarios().length);
		assertEquals("tienda", interfaz.getUsuariosWS(FIRMA, 0, "tienda").getUsuarios()[0].getUser());
	}

	@Test
	void codigosYRubrosActualizados() {
		assertArrayEquals(new String[] { "A008" }, interfaz.getCodigosArticulosActualizados(FIRMA, "2026-12-13 0:00:00").getCodigos());
		GetArticulosRubroResponse rubros = interfaz.getRubroArticulosActualizados(FIRMA, 3);
		assertEquals("A001", rubros.getCodigos()[0]);
		assertEquals("Hogar", rubros.getRubros()[0]);
	}

	/**
	 * A server on a free port that answers every request with that text as one chunk, sent in two
	 * parts 2.5 s apart, after the client's pause between header and body.
	 */
	static ServerSocket responder(String texto) throws Exception {
		ServerSocket servidor = new ServerSocket(0);
		Thread hilo = new Thread(() -> {
			try (Socket conexion = servidor.accept()) {
				DataInputStream entrada = new DataInputStream(conexion.getInputStream());
				OutputStream salida = conexion.getOutputStream();
				byte[] cuerpo = texto.getBytes(StandardCharsets.ISO_8859_1);
				while (true) {
					int alto;
					do {
						alto = entrada.readUnsignedByte();
						entrada.readFully(new byte[(alto % 128) * 256 + entrada.readUnsignedByte()]);
					} while (alto < 128);
					salida.write(new byte[] { (byte) (128 + cuerpo.length / 256), (byte) (cuerpo.length % 256) });
					salida.write(cuerpo, 0, cuerpo.length / 2);
					salida.flush();
					Thread.sleep(2500);
					salida.write(cuerpo, cuerpo.length / 2, cuerpo.length - cuerpo.length / 2);
					salida.flush();
				}
			} catch (Exception e) {
				// the test is over
			}
		});
		hilo.setDaemon(true);
		hilo.start();
		return servidor;
	}

	@Test
	void unaRespuestaConErrorOQueNoEsJsonVuelveComoErrorSinReintentarSinFin() throws Exception {
		int puerto = Data.puerto;
		try (ServerSocket conError = responder("{\"error\":\"Formato json incorrecto\",\"respuesta\":null}");
				ServerSocket sinJson = responder("respuesta que no es json")) {
			new ProtocoloInterfaz().cerrarConexiones();
			Data.puerto = conError.getLocalPort();
			// The chunk is read whole although it arrives in two parts.
			assertEquals("Formato json incorrecto", assertTimeoutPreemptively(Duration.ofSeconds(20),
					() -> interfaz.getArticulos(FIRMA, 1, null)).getError());

			new ProtocoloInterfaz().cerrarConexiones();
			Data.puerto = sinJson.getLocalPort();
			assertNotNull(assertTimeoutPreemptively(Duration.ofSeconds(20), () -> interfaz.getDivisiones(FIRMA)).getError());
		} finally {
			new ProtocoloInterfaz().cerrarConexiones();
			Data.puerto = puerto;
		}
	}

	@Test
	void lasRespuestasSeLeenDeSuPropioJson() throws Exception {
		GetCheckFirmaResponse firma = interfaz.checkFirma(FIRMA);
		GetCheckFirmaResponse leida = new GetCheckFirmaResponse().parseFromJSON(Varios.toJSONObject(firma.toJSON().toJSONString()));
		assertEquals("Rubro", leida.getDefaults().getDefault("division1"));

		GetDefaultsResponse defaults = new GetDefaultsResponse();
		defaults.putDefault("division1", "Rubro");
		Articulo promocion = new Articulo();
		promocion.setCodigo("A001");
		promocion.setPrecio(new Precio[] { new Precio(1L, 1500.0) });
		defaults.setPromociones(new Articulo[] { promocion });
		GetDefaultsResponse defaultsLeidos = new GetDefaultsResponse().parseFromJSON(Varios.toJSONObject(defaults.toJSON(true).toJSONString()));
		assertEquals("A001", defaultsLeidos.getPromociones()[0].getCodigo());

		CuerpoPedido sinLineas = new CuerpoPedido().parseFromJSON(Varios.toJSONObject("{\"idTapa\":5,\"articulos\":[]}"));
		assertEquals("[]", sinLineas.toJSON().get("articulos").toString());

		GetArticulosRubroResponse rubroVacio = new GetArticulosRubroResponse().parseFromJSON(Varios.toJSONObject("{\"respuesta\":{\"codigo\":[\"A1\\u0002\"]}}"));
		assertNotNull(rubroVacio.toJSON());

		GetClientesResponse conError = new GetClientesResponse();
		conError.setError("Sin clientes");
		assertEquals("Sin clientes", new GetClientesResponse().parseFromJSON(conError.toJSON()).getError());
	}
}
