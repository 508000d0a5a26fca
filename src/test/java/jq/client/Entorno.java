package jq.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.sql.Connection;
import java.util.Properties;

import javax.swing.JLabel;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import jq.client.db.Conexion;
import jq.client.funciones.Data;
import jq.client.main.Principal;
import servidor.ServidorCatalogo;

/**
 * What the tests share: the catalogue stand-in, started once per JVM on free ports with the data
 * of stubs/, and the working folder (target/pruebas) with the shipped jaque.ini pointed at it.
 */
public final class Entorno {

	private static ServidorCatalogo servidor;

	private static final File STUBS = new File(System.getProperty("basedir", "../.."), "stubs");

	public static synchronized ServidorCatalogo servidor() throws Exception {
		if (servidor == null) {
			servidor = iniciarServidor(0);
			apuntarJaqueIni(new File(STUBS.getParentFile(), "jaque.ini"), servidor.getPuerto());
		}
		Data.ip = "127.0.0.1";
		Data.puerto = servidor.getPuerto();
		return servidor;
	}

	/** A stand-in started on that port (0: a free one), with its FTP on a free port. */
	public static ServidorCatalogo iniciarServidor(int puerto) throws Exception {
		Properties ajustes = new Properties();
		try (InputStream in = new FileInputStream(new File(STUBS, "servidor.properties"))) {
			ajustes.load(in);
		}
		ajustes.setProperty("puerto", String.valueOf(puerto));
		try (ServerSocket libre = new ServerSocket(0)) {
			ajustes.setProperty("ftp.puerto", String.valueOf(libre.getLocalPort()));
		}
		ServidorCatalogo nuevo = new ServidorCatalogo(ajustes, STUBS);
		nuevo.iniciar();
		return nuevo;
	}

	@SuppressWarnings("unchecked")
	private static void apuntarJaqueIni(File original, int puerto) throws Exception {
		JSONObject ini;
		try (FileReader lector = new FileReader(original)) {
			ini = (JSONObject) new JSONParser().parse(lector);
		}
		ini.put("puerto", puerto);
		try (FileWriter escritor = new FileWriter("jaque.ini")) {
			escritor.write(ini.toJSONString());
		}
	}

	/**
	 * Closes the shared connection of Conexion and deletes registroWS.db, so the next call starts
	 * a new local database as on a first start.
	 */
	public static void nuevaBase() throws Exception {
		Field campo = Conexion.class.getDeclaredField("conexion");
		campo.setAccessible(true);
		Connection conexion = (Connection) campo.get(null);
		if (conexion != null)
			conexion.close();
		new File("registroWS.db").delete();
	}

	/**
	 * A Principal that is only the holder of the catalogue map and the status label, as Conexion
	 * and Funciones use it, without building the window.
	 */
	public static Principal principalSinVentana() throws Exception {
		Field campo = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		campo.setAccessible(true);
		Object unsafe = campo.get(null);
		Principal main = (Principal) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Principal.class);
		main.lblActualizacion = new JLabel();
		return main;
	}
}
