/*
 * Parses each request's JSON, switches on its numeric operacion code and answers with a JSON
 * object holding error and respuesta. Articles, clients, users and defaults come from the loaded
 * data file, and changes to users and defaults, like stored orders, stay in memory only. Messages
 * are split into chunks of at most ProtocoloInterfaz.BUFFER_SIZE bytes behind a two-byte length
 * header, with 128 added to the high byte of the last chunk. responder and getPedidos are
 * synchronized, so connection threads take turns over datos and pedidos. iniciar must run before
 * getPuerto or detener, which use the socket and FTP server it creates.
 */
package servidor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import jq.catalogo.entities.Articulo;
import jq.catalogo.entities.Cliente;
import jq.catalogo.entities.Precio;
import jq.catalogo.entities.TapaPedido;
import jq.catalogo.entities.Usuario;
import jq.catalogo.service.ProtocoloInterfaz;

/**
 * STAND-IN for the supplier's catalogue server, which cannot be had. It answers the operations of
 * jq.catalogo.service.Interfaz over one TCP socket per client with the framing of
 * ProtocoloInterfaz, from the data in stubs/datos/catalogo.json, keeps users, defaults and orders
 * in memory, and serves the photo folder over FTP (Apache FtpServer). Sign-in is plain: users and
 * passwords from the data file.
 *
 * Start: java -cp "target/catalogo.jar:target/lib/*" servidor.ServidorCatalogo stubs/servidor.properties
 */
public class ServidorCatalogo {

	private static final int TAMANIO_TRAMO = ProtocoloInterfaz.BUFFER_SIZE;

	private final Properties ajustes;
	private final File fotos;
	private final JSONObject datos;
	private final List<JSONObject> pedidos = new ArrayList<>();
	private final List<Socket> clientes = new CopyOnWriteArrayList<>();
	private ServerSocket socket;
	private FtpServer ftp;

	public ServidorCatalogo(Properties ajustes, File carpetaBase) throws Exception {
		this.ajustes = ajustes;
		this.fotos = new File(carpetaBase, ajustes.getProperty("ftp.carpeta"));
		try (FileReader lector = new FileReader(new File(carpetaBase, ajustes.getProperty("datos")), StandardCharsets.UTF_8)) {
			this.datos = (JSONObject) new JSONParser().parse(lector);
		}
	}

	public static void main(String[] args) throws Exception {
		File archivo = new File(args.length > 0 ? args[0] : "stubs/servidor.properties");
		Properties ajustes = new Properties();
		try (InputStream in = new FileInputStream(archivo)) {
			ajustes.load(in);
		}
		ServidorCatalogo servidor = new ServidorCatalogo(ajustes, archivo.getAbsoluteFile().getParentFile());
		servidor.iniciar();
		System.out.println("Servidor de catalogo (sustituto) en el puerto " + servidor.getPuerto()
				+ ", FTP de fotos en el puerto " + ajustes.getProperty("ftp.puerto"));
	}

	/** Opens the catalogue socket and the FTP server; each connection gets its own thread. */
	public void iniciar() throws Exception {
		FtpServerFactory fabrica = new FtpServerFactory();
		ListenerFactory escucha = new ListenerFactory();
		escucha.setServerAddress(ajustes.getProperty("ftp.host"));
		escucha.setPort(Integer.parseInt(ajustes.getProperty("ftp.puerto")));
		fabrica.addListener("default", escucha.createListener());
		BaseUser usuario = new BaseUser();
		usuario.setName(ajustes.getProperty("ftp.usuario"));
		usuario.setPassword(ajustes.getProperty("ftp.clave"));
		usuario.setHomeDirectory(fotos.getAbsolutePath());
		fabrica.getUserManager().save(usuario);
		ftp = fabrica.createServer();
		ftp.start();

		socket = new ServerSocket(Integer.parseInt(ajustes.getProperty("puerto")), 50, InetAddress.getLoopbackAddress());
		Thread aceptar = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket cliente = socket.accept();
					clientes.add(cliente);
					new Thread(() -> atender(cliente)).start();
				} catch (IOException e) {
					// socket closed by detener()
				}
			}
		});
		aceptar.setDaemon(true);
		aceptar.start();
	}

	public int getPuerto() {
		return socket.getLocalPort();
	}

	/** As when the process ends, the open connections are closed too. */
	public void detener() throws IOException {
		socket.close();
		for (Socket cliente : clientes)
			cliente.close();
		ftp.stop();
	}

	/** Stored orders, in arrival order: {tapa, cuerpo}. */
	public synchronized List<JSONObject> getPedidos() {
		return new ArrayList<>(pedidos);
	}

	private void atender(Socket cliente) {
		try (Socket s = cliente; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
			String solicitud;
			while ((solicitud = leerMensaje(in)) != null) {
				escribirMensaje(out, responder(solicitud));
			}
		} catch (IOException e) {
			// connection closed by the client
		}
	}

	/** Joins chunks until the one whose high header char carries the extra 128. */
	private static String leerMensaje(InputStream in) throws IOException {
		StringBuilder mensaje = new StringBuilder();
		while (true) {
			byte[] cabecera = in.readNBytes(2);
			if (cabecera.length < 2)
				return null;
			int alto = cabecera[0] & 0xFF, bajo = cabecera[1] & 0xFF;
			boolean ultimo = alto * 256 + bajo > TAMANIO_TRAMO;
			int largo = (ultimo ? alto - 128 : alto) * 256 + bajo;
			byte[] cuerpo = in.readNBytes(largo);
			if (cuerpo.length < largo)
				return null;
			mensaje.append(new String(cuerpo, StandardCharsets.ISO_8859_1));
			if (ultimo)
				return mensaje.toString();
		}
	}

	private static void escribirMensaje(OutputStream out, String mensaje) throws IOException {
		// Chars outside ISO-8859-1 travel as JSON escapes.
		StringBuilder texto = new StringBuilder();
		for (char c : mensaje.toCharArray())
			texto.append(c > 0xFF ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		byte[] bytes = texto.toString().getBytes(StandardCharsets.ISO_8859_1);
		// The client reads a header in one read call, so header and body go out in one write.
		ByteArrayOutputStream tramos = new ByteArrayOutputStream();
		int desde = 0;
		do {
			int largo = Math.min(TAMANIO_TRAMO, bytes.length - desde);
			boolean ultimo = desde + largo == bytes.length;
			tramos.write((largo / 256) + (ultimo ? 128 : 0));
			tramos.write(largo % 256);
			tramos.write(bytes, desde, largo);
			desde += largo;
		} while (desde < bytes.length);
		out.write(tramos.toByteArray());
		out.flush();
	}

	@SuppressWarnings("unchecked")
	synchronized String responder(String texto) {
		JSONObject respuesta = new JSONObject();
		try {
			JSONObject sol = (JSONObject) new JSONParser().parse(texto);
			int operacion = ((Number) sol.get("operacion")).intValue();
			JSONObject resultado = new JSONObject();
			String error = null;
			switch (operacion) {
			case 14:
				JSONObject usr = buscarUsuario((String) sol.get("usuario"));
				if (usr == null || !String.valueOf(usr.get("clave")).equals(sol.get("clave"))) {
					error = "Usuario o clave incorrectos.";
					resultado = null;
				} else {
					resultado = defaults();
					resultado.put("usuario", usuario(usr).toJSON(false));
				}
				break;
			case 8:
				JSONObject nuevos = (JSONObject) new JSONParser().parse((String) sol.get("defaults"));
				datos.put("defaults", nuevos);
				resultado = defaults();
				break;
			case 4:
				resultado = defaults();
				break;
			case 5:
				JSONObject divisiones = new JSONObject();
				for (int i = 1; i <= 5; i++)
					divisiones.put("division" + i, ((JSONObject) datos.get("defaults")).get("division" + i));
				resultado.put("defaults", divisiones.toJSONString());
				break;
			case 2:
				LocalDate desde = fecha(sol.get("fechaActualizacion"));
				long lista = ((Number) sol.get("idListaPrecio")).longValue();
				JSONArray arts = new JSONArray();
				for (JSONObject a : lista("articulos")) {
					Articulo art = articulo(a, lista);
					if (art.getPrecio().length > 0 && actualizado(a, desde))
						arts.add(art.toJSON(false));
				}
				resultado.put("articulos", arts);
				break;
			case 3:
			case 9:
				String razon = sol.get("razonSocial") == null ? "" : ((String) sol.get("razonSocial")).toLowerCase();
				JSONArray clis = new JSONArray();
				if (operacion == 3) {
					LocalDate desdeCli = fecha(sol.get("fechaActualizacion"));
					long vendedor = ((Number) sol.get("idVendedor")).longValue();
					for (JSONObject c : lista("clientes"))
						if ((vendedor == -1 || vendedor == numero(c, "idVendedor"))
								&& ((String) c.get("razonSocial")).toLowerCase().contains(razon) && actualizado(c, desdeCli))
							clis.add(cliente(c).toJSON());
				} else {
					for (JSONObject v : lista("vendedores"))
						if (((String) v.get("razonSocial")).toLowerCase().contains(razon)) {
							Cliente vend = new Cliente();
							vend.setId(numero(v, "id"));
							vend.setRazonSocial((String) v.get("razonSocial"));
							clis.add(vend.toJSON());
						}
				}
				resultado.put("clientes", clis);
				break;
			case 6:
				List<JSONObject> recientes = new ArrayList<>();
				for (JSONObject a : lista("articulos"))
					if (numero(a, "estado") == 0)
						recientes.add(a);
				recientes.sort(Comparator.comparing((JSONObject a) -> (String) a.get("fechaActualizacion")).reversed());
				JSONArray novedades = new JSONArray();
				for (JSONObject a : recientes.subList(0, Math.min(5, recientes.size())))
					novedades.add(articulo(a, -1).toJSON(false));
				resultado.put("articulos", novedades);
				break;
			case 13:
				resultado.put("articulos", promociones());
				break;
			case 7:
				String nombre = (String) sol.get("usuario");
				long id = ((Number) sol.get("id")).longValue();
				JSONArray usuarios = new JSONArray();
				for (JSONObject u : lista("usuarios"))
					if ((id == -1 && nombre == null) || u.get("usuario").equals(nombre) || numero(u, "id") == id)
						usuarios.add(usuario(u).toJSON(false));
				resultado.put("usuario", usuarios);
				break;
			case 0:
			case 1:
				JSONObject existente = buscarUsuario((String) sol.get("usuario"));
				if (operacion == 0 && existente != null) {
					error = "El usuario " + sol.get("usuario") + " ya existe.";
				} else if (operacion == 1 && existente == null) {
					error = "El usuario " + sol.get("usuario") + " no existe.";
				} else {
					if (existente == null) {
						existente = new JSONObject();
						existente.put("id", (long) lista("usuarios").size() + 1);
						existente.put("nombre", sol.get("usuario"));
						existente.put("usuario", sol.get("usuario"));
						((JSONArray) datos.get("usuarios")).add(existente);
					}
					existente.put("clave", sol.get("clave"));
					existente.put("idClienteVendedor", sol.get("idClienteVendedor"));
					existente.put("isVendedor", Boolean.TRUE.equals(sol.get("isVendedor")));
					resultado.put("usuario", usuario(existente).toJSON(false));
				}
				if (error != null)
					resultado = null;
				break;
			case 10:
				JSONObject tapa = (JSONObject) sol.get("tapa");
				JSONArray lineas = (JSONArray) ((JSONObject) sol.get("cuerpo")).get("articulos");
				boolean guardar = !lineas.isEmpty() && buscar("clientes", numero(tapa, "idCliente")) != null;
				if (guardar) {
					JSONObject pedido = new JSONObject();
					pedido.put("tapa", tapa);
					pedido.put("cuerpo", sol.get("cuerpo"));
					pedidos.add(pedido);
					System.out.println("Pedido guardado: " + new TapaPedido().parseFromJSON(tapa) + " - " + lineas.size() + " linea(s)");
				}
				resultado.put("guardado", guardar);
				break;
			case 20:
				TapaPedido buscada = new TapaPedido().parseFromJSON((JSONObject) sol.get("tapa"));
				boolean guardado = false;
				for (JSONObject p : pedidos) {
					TapaPedido t = new TapaPedido().parseFromJSON((JSONObject) p.get("tapa"));
					guardado |= t.getId().equals(buscada.getId()) && Objects.equals(t.getIdCliente(), buscada.getIdCliente())
							&& Objects.equals(t.getIdVendedor(), buscada.getIdVendedor())
							&& Objects.equals(t.getFechaEmision(), buscada.getFechaEmision());
				}
				resultado.put("guardado", guardado);
				break;
			case 15:
				resultado = foto((String) sol.get("codigo"));
				break;
			case 18:
				JSONArray imagenes = new JSONArray();
				for (Object codigo : (JSONArray) sol.get("codigo")) {
					JSONObject img = new JSONObject();
					img.put("error", null);
					img.put("respuesta", foto((String) codigo));
					imagenes.add(img);
				}
				resultado.put("imagen", imagenes);
				break;
			case 16:
				LocalDate desdeCod = fecha(sol.get("fechaActualizacion"));
				JSONArray codigos = new JSONArray();
				for (JSONObject a : lista("articulos"))
					if (actualizado(a, desdeCod))
						codigos.add(a.get("codigo"));
				resultado.put("codigo", codigos);
				break;
			case 17:
				String division = "division" + sol.get("id");
				JSONArray valores = new JSONArray();
				for (JSONObject a : lista("articulos"))
					valores.add(a.get("codigo") + String.valueOf((char) 2) + a.get(division));
				resultado.put("codigo", valores);
				break;
			case 19:
				resultado.put("host", ajustes.getProperty("ftp.host") + ":" + ajustes.getProperty("ftp.puerto"));
				resultado.put("usuario", ajustes.getProperty("ftp.usuario"));
				resultado.put("clave", ajustes.getProperty("ftp.clave"));
				resultado.put("origen", "/");
				resultado.put("destino", "./temp/");
				break;
			default:
				error = "Operacion desconocida: " + operacion;
				resultado = null;
			}
			respuesta.put("error", error);
			respuesta.put("respuesta", resultado);
		} catch (Exception e) {
			// The client retries any error that mentions json, so the exception text stays here.
			e.printStackTrace();
			respuesta.put("error", "Solicitud invalida.");
			respuesta.put("respuesta", null);
		}
		return respuesta.toJSONString();
	}

	@SuppressWarnings("unchecked")
	private List<JSONObject> lista(String clave) {
		return (List<JSONObject>) datos.get(clave);
	}

	private static long numero(JSONObject obj, String clave) {
		return ((Number) obj.get(clave)).longValue();
	}

	private JSONObject buscar(String clave, long id) {
		for (JSONObject obj : lista(clave))
			if (numero(obj, "id") == id)
				return obj;
		return null;
	}

	private JSONObject buscarUsuario(String nombre) {
		for (JSONObject u : lista("usuarios"))
			if (u.get("usuario").equals(nombre))
				return u;
		return null;
	}

	/** The day of "yyyy-MM-dd ..." as the client sends it; null means no filter. */
	private static LocalDate fecha(Object texto) {
		return texto == null ? null : LocalDate.parse(((String) texto).substring(0, 10));
	}

	private static boolean actualizado(JSONObject obj, LocalDate desde) {
		return desde == null || !LocalDate.parse((String) obj.get("fechaActualizacion")).isBefore(desde);
	}

	@SuppressWarnings("unchecked")
	private JSONObject defaults() {
		JSONObject resultado = new JSONObject();
		resultado.put("defaults", ((JSONObject) datos.get("defaults")).toJSONString());
		JSONArray promos = promociones();
		resultado.put("promociones", promos.isEmpty() ? null : promos);
		return resultado;
	}

	@SuppressWarnings("unchecked")
	private JSONArray promociones() {
		JSONArray promos = new JSONArray();
		Object ids = ((JSONObject) datos.get("defaults")).get("promociones-ids");
		if (ids != null)
			for (String id : ((String) ids).split(","))
				if (buscar("articulos", Long.parseLong(id.trim())) != null)
					promos.add(articulo(buscar("articulos", Long.parseLong(id.trim())), -1).toJSON(false));
		return promos;
	}

	/** The article with its prices on that list, or on every list for -1. */
	private static Articulo articulo(JSONObject a, long lista) {
		Articulo art = new Articulo();
		art.setId(numero(a, "id"));
		art.setCodigo((String) a.get("codigo"));
		art.setDescripcion((String) a.get("descripcion"));
		art.setDivision1((String) a.get("division1"));
		art.setDivision2((String) a.get("division2"));
		art.setDivision3((String) a.get("division3"));
		art.setDivision4((String) a.get("division4"));
		art.setDivision5((String) a.get("division5"));
		art.setStock(numero(a, "stock"));
		art.setEstado(numero(a, "estado"));
		art.setTipoCarga((String) a.get("tipoCarga"));
		art.setDetalleCarga((String) a.get("detalleCarga"));
		art.setUnidadesPorBulto(numero(a, "unidadesXbulto"));
		art.setActualizacion((String) a.get("fechaActualizacion"));
		art.setPrecio(new Precio[0]);
		JSONObject precios = (JSONObject) a.get("precios");
		for (Object idLista : precios.keySet())
			if (lista == -1 || Long.parseLong((String) idLista) == lista)
				art.addPrecio(new Precio(Long.parseLong((String) idLista), ((Number) precios.get(idLista)).doubleValue()));
		return art;
	}

	private Cliente cliente(JSONObject c) {
		Cliente cli = new Cliente((String) c.get("cuit"), (String) c.get("direccion"), numero(c, "id"), numero(c, "idListaPrecio"),
				(String) c.get("localidad"), (String) c.get("razonSocial"), (String) c.get("telefono"), (String) c.get("transporte"),
				numero(c, "idVendedor"));
		cli.setCodigoCatalogo(numero(c, "codigo"));
		return cli;
	}

	private Usuario usuario(JSONObject u) {
		Usuario usr = new Usuario();
		usr.setIdUser(numero(u, "id"));
		usr.setNombre((String) u.get("nombre"));
		usr.setUser((String) u.get("usuario"));
		usr.setPass((String) u.get("clave"));
		usr.setIdClientVendedor(numero(u, "idClienteVendedor"));
		usr.setVendedor((Boolean) u.get("isVendedor"));
		JSONObject cli = Boolean.TRUE.equals(u.get("isVendedor")) ? null : buscar("clientes", numero(u, "idClienteVendedor"));
		usr.setClienteRelacionado(cli == null ? null : cliente(cli));
		return usr;
	}

	@SuppressWarnings("unchecked")
	private JSONObject foto(String codigo) throws IOException {
		JSONObject resultado = new JSONObject();
		File archivo = new File(fotos, codigo + ".jpg");
		resultado.put("codigo", codigo);
		resultado.put("imagen", archivo.isFile() ? Base64.getEncoder().encodeToString(Files.readAllBytes(archivo.toPath())) : null);
		return resultado;
	}
}
