/*
 * Keeps the client application's settings and session data in static fields, loaded from and saved
 * to three local files. The first is a plain JSON settings file. The second is an encrypted
 * register holding the login and the selected customer. The third is an encrypted defaults file
 * holding feature flags and division labels. Readers join a file's lines, decrypt where needed
 * with JQEncript, parse with Varios.toJSONObject and copy values into the statics; savers build or
 * reread the JSON object, set keys and overwrite the whole file. The settings savers rely on
 * initProperties having set ip, and initDefaults writes into the Principal window's division
 * labels and combo boxes, so those components must already exist.
 */
package jq.client.funciones;

import encrypt.JQEncript;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.table.TableColumnModel;

import jq.catalogo.entities.Cliente;
import jq.catalogo.service.Varios;
import jq.client.main.Principal;

import org.json.simple.JSONObject;

/**
 * Every member except the constructor is static, so all callers share one set of values for the
 * whole process.
 */
public class Data{
	
    /**
     * Read from the "urlWS" settings key and written back unchanged by both settings savers.
     */
    public static String WS_URL;
    public static String passwdAdmin;

	public static String TEMPLATE_COMPROBANTE_PDF = ".//comprobantePedido.pdf";
	public static String pathImagenes = ".\\imagenes\\";
	
	/**
	 * Encrypted register; verifyClient reads it, while saveClient and savePropertiesRegister
	 * replace its whole content.
	 */
	private static String pathPropertiesRegister = ".//jaque.reg";
	/**
	 * Plain JSON settings file; the two savers reparse it first, so keys they do not set (for
	 * example anchoCol_N and columnOrder) survive a save.
	 */
	private static String pathProperties = ".//jaque.ini";
	/**
	 * Encrypted defaults file; getDefaults reads it, while saveDefaultsToFile and saveDivisiones
	 * rewrite it.
	 */
	private static String pathDefaults = ".//jaque_default.ini";

	public static String ip; /** direccion ip */
	public static String usuario; /** usuario */
	public static String pass; /** password */
	public static String color_fondo; /** color del fondo */
	public static String color_letra; /** color de las letras */
	/**
	 * Starts at 3 and is replaced only when "cant_decimales" parses as an int.
	 */
	public static int cant_decimales = 3; /** cantidad de decimales */
	/**
	 * Set from "puerto"; a parse failure gives 31778, while a missing key leaves the current value
	 * (0 before any load).
	 */
	public static int puerto; /** puerto conexion web service */
	/**
	 * Read from "CANT_PRODUCTOS_MAX"; 60 is used when the key is missing or empty.
	 */
	public static long CANT_PRODUCTOS_MAX; /** cantidad de productos max en pantalla */
	/**
	 * Built from a "name#style#size" string; stays null while no such key has been read or saved.
	 */
	public static Font letras_font; /** Fuente letras */
	// global
	public static Cliente clienteSeleccionado;
	/**
	 * -1 when the register stores an empty value for this key.
	 */
	public static long idClienteVendedor;
	public static boolean isVendedor;
	
	// imagenes
	public static String path_logo = ".//imagenes//logo.jpg";
	public static String path_loguito = ".//imagenes//loguito.jpg";
	public static String path_pedido_eliminado = ".//imagenes//pedidoEliminado.png";
	public static String path_pedido_enviado = ".//imagenes//pedidoEnviado.png";
	public static String path_pedido_sin_enviar = ".//imagenes//pedidoSinEnviar.png";
	public static String path_pedido_sin_terminar = ".//imagenes//pedidoSinTerminar.png";
	
	// Enumeradores comunes
	public static final String VERDADERO = "1";
	public static final String FALSO = "0";
	
	/*
	 * Variables para habilitar opciones especificas
	 */
	public static String downloadZip;
	/**
	 * Filled by initDefaults; most default to "0", while promociones_ids, promociones_titulo,
	 * descuentos_max and semaforo_limite default to null.
	 */
	public static String semaforo;
	public static String promociones;
	public static String porcentaje;
	public static String promociones_ids;
	public static String promociones_titulo;
	public static String descuentos;
	public static String descuentos_gral;
	public static String descuentos_item;
	public static String descuentos_max;
	public static String semaforo_limite;
	public static String historial;
	
	// Opcion para habilitar en envio de pedido: transporte en comentario
	public static String transporteEnComentario;
	
	/**
	 * Display names of the five divisions; saveDivisiones and saveDefaultsToFile persist them as
	 * division1 to division5.
	 */
	public static String lblDivision1;
	public static String lblDivision2;
	public static String lblDivision3;
	public static String lblDivision4;
	public static String lblDivision5;
	/**
	 * "1" shows the division's label and combo box; any other value hides both.
	 */
	public static String comboDivision1;
	public static String comboDivision2;
	public static String comboDivision3;
	public static String comboDivision4;
	public static String comboDivision5;
	/**
	 * Column visibility flags from the defaults file, "1" when the key is absent.
	 */
	public static String isTablaCodigo;
	public static String isTablaDetalle;
	public static String isTablaDivision1;
	public static String isTablaDivision2;
	public static String isTablaDivision3;
	public static String isTablaDivision4;
	public static String isTablaDivision5;
	public static String isTablaStock;
	public static String isTablaCantidad;
	public static String isTablaPrecio;
	/**
	 * Not read from any file; initDefaults derives this and isFechaMod from the company name.
	 */
	public static String isUnidadesBulto;
	public static String isFechaMod;
	
	// Opciones para aplicacion de empresa
	public static String empresaRazonSocial;
	public static String empresaWeb;
	public static String empresaEmail;
	/**
	 * Taken from the defaults object by a direct byte[] cast; null when the key is absent.
	 */
	public static byte[] empresaLogo;
	
	/**
	 * Read from "columnOrder" by initAnchoColumnas; 0 when the key is missing or not numeric.
	 */
	public static int columOrder = 0;
	/**
	 * Raw "margen_utilidad" text, held until updateMargenAndVersion copies it into the window.
	 */
	private static String margen;
	
	/*
	 * Defaults de aplicacion 
	 */
	private static boolean downloadVersion;

	/**
	 * Number of divisions whose flag is "1", from 0 to 5, recounted on every initDefaults call
	 * that gets a non-null object.
	 */
	public static int divisionesVisibles;
	

	/**
	 * The boolean from initProperties is dropped, so a failed load shows only as default colors
	 * and unset fields.
	 */
	public Data(Principal main){
		initProperties(main);
	}
	
	/**
	 * Returns true whenever the register decrypts, parses and every key conversion succeeds, even
	 * when no customer is stored. Any exception returns false: an unreadable file, a missing key
	 * whose toString is called, or a value of the wrong type. Fields already assigned before the
	 * failure keep their new values.
	 */
	public static boolean verifyClient() {
		String dataTmp = null, line;
		BufferedReader bufferedReader;
		String cuitCliente, razonSocialCliente, direccionCliente, telefonoCliente, localidadCliente;
		String transporte;
		JSONObject objTmp;
		try{
			bufferedReader = new BufferedReader(
					new FileReader(pathPropertiesRegister));
			
			// readLine strips terminators, so lines are rejoined with "\n" and the last terminator
			// is dropped; an empty file leaves dataTmp null.
			while ((line = bufferedReader.readLine()) != null) {
				if (dataTmp == null){ 
					dataTmp = line;
				}else{
					dataTmp = dataTmp + "\n" + line;
				}		
			}
			bufferedReader.close();
			
			dataTmp = JQEncript.Desencriptar(dataTmp);

			objTmp = Varios.toJSONObject(dataTmp);
			
			usuario = (String) objTmp.get("usuario");
			pass = (String) objTmp.get("password");
			String temp = objTmp.get("idClienteVendedor").toString();
			// An empty stored value becomes -1 instead of failing parseLong.
			idClienteVendedor =  Long.parseLong((temp != null && temp != "" && !temp.isEmpty()?temp:"-1"));
			// The cast requires a JSON boolean; any other type throws and the method returns
			// false.
			isVendedor = (boolean) objTmp.get("isVendedor");
			temp = objTmp.get("idCliente").toString();
			long idCliente = Long.parseLong((temp != null && temp != "" && !temp.isEmpty()?temp:"-1"));
			cuitCliente = (String) objTmp.get("cuitCliente");
			razonSocialCliente = (String) objTmp.get("razonSocialCliente");
			telefonoCliente = (String) objTmp.get("telefonoCliente");
			direccionCliente = (String) objTmp.get("direccionCliente");
			temp = objTmp.get("idListaPrecio").toString();
			long idListaPrecio = Long.parseLong((temp != null && temp != "" && !temp.isEmpty()?temp:"-1"));
			localidadCliente = (String) objTmp.get("localidadCliente");
			transporte = (String) objTmp.get("Transporte");
			// codigoCatalogo is the one key checked for absence before toString, so a register
			// without it still loads, with -1.
			Object ob = objTmp.get("codigoCatalogo");
			temp = (ob==null?null:objTmp.get("codigoCatalogo").toString());
			long codigoCatalogo = Long.parseLong((temp != null && temp != "" && !temp.isEmpty()?temp:"-1"));

			// Example: savePropertiesRegister with a null client stores idCliente as "", which
			// turns into "-1" above and then -1 here, so the selection is cleared and the method
			// still returns true.
			if(idCliente != -1) {
				System.out.println("Cliente RECUPERADO exitosamente. cuitCliente: " + cuitCliente + ", idCliente: " + idCliente);
				clienteSeleccionado = new Cliente(cuitCliente, direccionCliente, idCliente, idListaPrecio, localidadCliente, razonSocialCliente, telefonoCliente, transporte, idClienteVendedor);
				clienteSeleccionado.setCodigoCatalogo(codigoCatalogo);
			}else {
				clienteSeleccionado = null;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Writes a new register that keeps the current usuario, pass, idClienteVendedor and isVendedor
	 * statics and takes the customer fields from the arguments, storing each value with its own
	 * JSON type. The static clienteSeleccionado is left unchanged. Prints and returns false on any
	 * exception.
	 */
	@SuppressWarnings("unchecked")
	public static boolean saveClient(Object idCliente, Object cuitCliente, Object razonSocialCliente, Object telefonoCliente, Object direccionCliente, Object idListaPrecio, Object localidadCliente, Object codigoCatalogo) {
		BufferedWriter bufferedWriter;
		String dataTmp;
		JSONObject objTmp;
		try {
			objTmp = new JSONObject();
			objTmp.put("usuario", usuario);
			objTmp.put("password", pass);
			objTmp.put("idClienteVendedor", idClienteVendedor);
			objTmp.put("isVendedor", isVendedor);
			objTmp.put("idCliente", idCliente);
			objTmp.put("cuitCliente", cuitCliente);
			objTmp.put("razonSocialCliente", razonSocialCliente);
			objTmp.put("telefonoCliente", telefonoCliente);
			objTmp.put("direccionCliente", direccionCliente);
			objTmp.put("idListaPrecio", idListaPrecio);
			objTmp.put("localidadCliente", localidadCliente);
			objTmp.put("codigoCatalogo", codigoCatalogo);
			
			// Opening the writer empties the file at once, so the register holds data again only
			// after write and close complete.
			bufferedWriter = new BufferedWriter(new FileWriter(pathPropertiesRegister));
			dataTmp = objTmp.toJSONString();
			dataTmp = JQEncript.Encriptar(dataTmp);
			bufferedWriter.write(dataTmp);
			bufferedWriter.flush();
			bufferedWriter.close();
			System.out.println("Cliente guardado exitosamente. cuitCliente: " + cuitCliente + ", idCliente: " + idCliente);
			return true;
		} catch (Exception e) {
			System.out.println("Error guardando cliente.");
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Configuracion y variables globales del sistema
	 */
	public static boolean initProperties(Principal main){
		// Reads the settings file as plain JSON with no decryption and fills the connection,
		// display and update fields. An exception outside the inner try blocks jumps to the catch,
		// which sets the default colors and returns false; fields assigned before that point keep
		// their values.
		String dataTmp = null, line;
		BufferedReader bufferedReader;
		JSONObject objTmp;
		try{
			bufferedReader = new BufferedReader(new FileReader(pathProperties));
			
			while ((line = bufferedReader.readLine()) != null) {
				if (dataTmp == null){ 
					dataTmp = line;
				}else{
					dataTmp = dataTmp + "\n" + line;
				}		
			}
			bufferedReader.close();

			objTmp = Varios.toJSONObject(dataTmp);
			
			downloadZip = (String) objTmp.get("downloadZip");
			ip = (String) objTmp.get("ip");

			// Its own try makes a bad port fall back to 31778 instead of aborting the rest of the
			// load.
			try {
				Object puertoObj = objTmp.get("puerto");
				if (puertoObj != null) {
					puerto = Integer.parseInt(puertoObj.toString());
				}
			} catch (Exception e) {
				puerto = 31778;
			}

			color_fondo = (String) objTmp.get("color_fondo");
			// Read as the shipped string or as the number Data writes; a missing or non-numeric
			// value keeps the current value (3 at startup).
			try{
				cant_decimales = Integer.parseInt(objTmp.get("cant_decimales").toString());
			}catch(Exception e){} // defecto
			
			//******** Letra fuente *******//
			String fontTmp = null;
			// Example: "Arial#1#12" gives Font("Arial", 1, 12), style 1 being bold in AWT; fewer
			// than three parts or a non-numeric part throws and ends the load with false.
			if (objTmp.containsKey("letras_font")) {
				fontTmp = objTmp.get("letras_font").toString();
			}
			if (fontTmp != null) {
				String[] f = fontTmp.split("#");
				letras_font = new Font(f[0],
						Integer.parseInt(f[1]),
						Integer.parseInt(f[2]));
			}
			//******** Color fuente *******//
			color_letra = (String) objTmp.get("color_letra");
			// Only the text color gets a default here; color_fondo stays null when its key is
			// missing.
			if(color_letra == null){
				color_letra = Utiles.colorToString(Color.WHITE); //default
			}
			WS_URL = (String) objTmp.get("urlWS");
			
			//******** Porcentaje utilidad *******//
			margen = (String) objTmp.get("margen_utilidad");

			// A non-String value throws ClassCastException and gives "0"; a missing key gives
			// null, not "0".
			try {
				//******** transporteEnComentario *******//
				transporteEnComentario = (String) objTmp.get("transporteEnComentario");
			}catch(Exception ignored) {
				transporteEnComentario = "0"; //default
			}
			// actualizacion de ultima version
			downloadVersion = (downloadZip != null);

			//******** Cantidad max de productos *******//
			Object ob = objTmp.get("CANT_PRODUCTOS_MAX");
			// The null check avoids calling toString on a missing key, which would otherwise abort
			// the whole load.
			String temp = (ob==null?null:objTmp.get("CANT_PRODUCTOS_MAX").toString());
			CANT_PRODUCTOS_MAX =  Long.parseLong((temp != null && temp != "" && !temp.isEmpty()?temp:"60"));
			
			return true;
		} catch (Exception e) {
			// Set again on failure so the update menu still reflects whatever downloadZip was read
			// before the error.
			downloadVersion = (downloadZip != null);
			setDefaults();
			return false;
		}
	}
	
	/**
	 * Expects initProperties to have run, because it only copies the stored margen and
	 * downloadVersion; the null checks let it run before those components are built.
	 */
	public static void updateMargenAndVersion(Principal main) {
		//******** Porcentaje utilidad *******//
		if(main.txtPorcentajerecargo != null) {
			main.txtPorcentajerecargo.setText(margen);
		}
		
		if (main.mntmUpdate != null) {
			main.mntmUpdate.setVisible(downloadVersion);
		}
	}
	

	/**
	 * Lee el ancho de cada columna desde el archivo jaque.ini; si no se
	 * puede leer el de una columna, se le asigna 0.
	 * 
	 * @return T/F
	 */
	public static boolean initAnchoColumnas(Principal main) {
		// Reads the settings file again and copies "anchoCol_<index>" into
		// TablaModelArticulo.tamanioCols for each column of the articles table. Example: three
		// columns with anchoCol_0 = 80, anchoCol_1 missing and anchoCol_2 = "x" give 80, 0 and 0.
		// Returns true once the file parses, whatever the column keys hold, and false only when
		// reading or parsing throws.
		String dataTmp = null, line;
		BufferedReader bufferedReader;
		JSONObject objTmp;
		try{
			bufferedReader = new BufferedReader(new FileReader(pathProperties));
	
			while ((line = bufferedReader.readLine()) != null) {
				if (dataTmp == null){ 
					dataTmp = line;
				}else{
					dataTmp = dataTmp + "\n" + line;
				}		
			}
			bufferedReader.close();

			// CODIGO de lectura JSON
			System.out.println("inicializando ancho columnas..");
			objTmp = Varios.toJSONObject(dataTmp);
			TableColumnModel modelCol = (main.jTableArticulos == null?null:
				main.jTableArticulos.getColumnModel());
			// With no table there are no iterations, and tamanioCols keeps its previous contents.
			int cant = (modelCol == null?0:modelCol.getColumnCount());
			for(int index = 0; index < cant; index++){
				try{
					System.out.println("col " + String.valueOf(index)+ " : " + objTmp.get("anchoCol_" + index));
					TablaModelArticulo.tamanioCols[index] = Integer.parseInt(objTmp.get("anchoCol_" + index).toString());
				}catch(Exception ex){
					TablaModelArticulo.tamanioCols[index] = 0; // defecto
				}
			}
			try{
				columOrder = Integer.parseInt(objTmp.get("columnOrder").toString());
				return true;
			}catch(Exception ex){
				columOrder = 0; // defecto
				return true;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Resets only the two color fields; every other setting keeps its current value.
	 */
	private static void setDefaults(){
		color_fondo = Utiles.colorToString(Utiles.defaultColor());
		color_letra = Utiles.colorToString(Color.WHITE);
	}
	
	/**
	 * Rewrites the settings file from the current static display and connection fields plus the
	 * margin text in the window; it writes no column widths. Returns null on success or the
	 * IOException message.
	 */
	@SuppressWarnings("unchecked")
	public static String saveAnchoColumnas(Principal main){
		String dataTmp = null, line;
		BufferedReader bufferedReader;
		try{
			// A null ip is taken to mean the settings were never loaded; one load is tried, and if
			// ip is still null the file is not touched.
			if (ip == null) {
				initProperties(main);
			}
			
			if (ip == null) {
				return "Error recuperando informacion necesaria para la configuracion.";
			}
			
			bufferedReader = new BufferedReader(new FileReader(pathProperties));
	
			while ((line = bufferedReader.readLine()) != null) {
				if (dataTmp == null){ 
					dataTmp = line;
				}else{
					dataTmp = dataTmp + "\n" + line;
				}		
			}
			bufferedReader.close();
			// Only a non-empty file that parses is rewritten; otherwise the method returns null
			// and writes nothing.
			if (dataTmp != "" && !dataTmp.isEmpty()) {		
				// CODIGO de lectura JSON
				JSONObject objTemp = Varios.toJSONObject(dataTmp);
				if (objTemp != null) {
					// The old content is already parsed into objTemp, so truncating the file here
					// loses no keys.
					FileWriter fileWriter = new FileWriter(new File(pathProperties));
					BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
	
					objTemp.put("color_fondo", color_fondo);
					if (letras_font != null) {
						objTemp.put("letras_font", letras_font.getName() + "#"
								+ letras_font.getStyle() + "#"
								+ letras_font.getSize());							
					}
					objTemp.put("cant_decimales", cant_decimales);
					objTemp.put("color_letra", color_letra);
					objTemp.put("margen_utilidad", main.txtPorcentajerecargo.getText());
					objTemp.put("downloadZip", downloadZip);
					objTemp.put("ip", ip);
					objTemp.put("puerto", puerto);
					objTemp.put("urlWS", WS_URL);
					objTemp.put("CANT_PRODUCTOS_MAX", CANT_PRODUCTOS_MAX);
	
					bufferedWriter.write(objTemp.toJSONString());
					bufferedWriter.flush();
					bufferedWriter.close();
				}
			}
		}catch(IOException e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	/**
	 * Saves the display settings given as arguments, along with the current connection fields, to
	 * the settings file. The statics are updated only after the file is closed, so a failed write
	 * leaves them at their old values. Returns null on success or the exception's message, for any
	 * exception type.
	 */
	@SuppressWarnings("unchecked")
	public static String saveProperties(Principal main, String _colorFondo, Font f, int _cantDecimales, String _colorLetra){
		String dataTmp = null, line;
		BufferedReader bufferedReader;
		JSONObject objTemp;
		try{
			if (ip == null) {
				initProperties(main);
			}
			
			if (ip == null) {
				return "Error recuperando informacion necesaria para la configuracion.";
			}
			
			bufferedReader = new BufferedReader(new FileReader(pathProperties));
	
			while ((line = bufferedReader.readLine()) != null) {
				if (dataTmp == null){ 
					dataTmp = line;
				}else{
					dataTmp = dataTmp + "\n" + line;
				}		
			}
			bufferedReader.close();
			
			// CODIGO de escritura json
			System.out.println("inicializando ancho columnas..");
			objTemp = Varios.toJSONObject(dataTmp);
			FileWriter fileWriter = new FileWriter(new File(pathProperties));
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			
			objTemp.put("color_fondo", _colorFondo);
			if (f != null) {
				objTemp.put("letras_font", f.getName() + "#"
						+ f.getStyle() + "#" + f.getSize());							
			}
			objTemp.put("cant_decimales", _cantDecimales);
			objTemp.put("color_letra", _colorLetra);
			objTemp.put("downloadZip", downloadZip);
			objTemp.put("ip", ip);
			objTemp.put("puerto", puerto);
			objTemp.put("urlWS", WS_URL);
			objTemp.put("CANT_PRODUCTOS_MAX", CANT_PRODUCTOS_MAX);
			// Unlike saveAnchoColumnas, this skips the margin key when the window's field does not
			// exist yet.
			if(main.txtPorcentajerecargo != null) {
				objTemp.put("margen_utilidad", main.txtPorcentajerecargo.getText());
			}
			
			bufferedWriter.write(objTemp.toJSONString());
			bufferedWriter.flush();
			bufferedWriter.close();
			
			color_fondo = _colorFondo;
			// A null font clears letras_font in memory, while the file keeps whatever letras_font
			// it held before.
			letras_font = f;
			color_letra=  _colorLetra;
			cant_decimales = _cantDecimales;

		}catch(Exception e){
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	/**
	 * Builds the register only from the arguments, ignoring the usuario and pass statics, and does
	 * not update them. A null client stores "" for every customer key, which verifyClient reads
	 * back as no selection. Returns null on success or the IOException message.
	 */
	@SuppressWarnings("unchecked")
	public static String savePropertiesRegister(String user, String contra, boolean isVendor, long idCliVen, Cliente cli){
		try{
			FileWriter fileWriter = new FileWriter(new File(pathPropertiesRegister));
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			
			JSONObject objTemp = new JSONObject();
			objTemp.put("usuario", user);
			objTemp.put("password", contra);
			objTemp.put("idClienteVendedor", idCliVen);
			objTemp.put("isVendedor", isVendor);
			objTemp.put("idCliente", (cli==null?"":cli.getId()));
			objTemp.put("cuitCliente", (cli==null?"":cli.getCuit()));
			objTemp.put("razonSocialCliente", (cli==null?"":cli.getRazonSocial()));
			objTemp.put("telefonoCliente", (cli==null?"":cli.getTelefono()));
			objTemp.put("direccionCliente", (cli==null?"":cli.getDireccion()));
			objTemp.put("localidadCliente", (cli==null?"":cli.getLocalidad()));
			objTemp.put("idListaPrecio", (cli==null?"":cli.getIdListaPrecio()));
			objTemp.put("codigoCatalogo", (cli==null?"":cli.getCodigoCatalogo()));
			
			String mensajeEncrip = JQEncript.Encriptar(objTemp.toJSONString());
			bufferedWriter.write(mensajeEncrip);
			bufferedWriter.flush();
			bufferedWriter.close();
			
		}catch(IOException e){
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	/**
	 * Encrypts defaults and overwrites the defaults file; defaults must be non-null, because it is
	 * serialized without a check. Returns null on success or the IOException message.
	 */
	@SuppressWarnings("unchecked")
	public static String saveDefaultsToFile(JSONObject defaults) {
		try{
			FileWriter fileWriter = new FileWriter(new File(pathDefaults));
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			
			// Labels are filled from the statics only when division1 is absent, so labels already
			// in the object win, and the caller's object is changed in place.
			if(defaults != null && !defaults.containsKey("division1")){
				defaults.put("division1", Data.lblDivision1);
				defaults.put("division2", Data.lblDivision2);
				defaults.put("division3", Data.lblDivision3);
				defaults.put("division4", Data.lblDivision4);
				defaults.put("division5", Data.lblDivision5);
			}
			
			String mensajeEncrip = JQEncript.Encriptar(defaults.toJSONString());
			bufferedWriter.write(mensajeEncrip);
			bufferedWriter.flush();
			bufferedWriter.close();
			
		}catch(IOException e){
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	/**
	 * Copies a defaults object into the statics and the window, using a fixed fallback for each
	 * absent key; a null object changes nothing. A present key holding a non-String value throws
	 * ClassCastException to the caller.
	 */
	public static void initDefaults(Principal main, JSONObject defau) {
		if(defau != null){
			divisionesVisibles = 0;
			// Without label keys, labels are taken from the defaults file, when it can be read,
			// before the fallback names below apply.
			if(!defau.containsKey("division1")){
				JSONObject defauTmp = getDefaults(main);
				if(defauTmp != null){
					defau.put("division1", defauTmp.get("division1"));
					defau.put("division2", defauTmp.get("division2"));
					defau.put("division3", defauTmp.get("division3"));
					defau.put("division4", defauTmp.get("division4"));
					defau.put("division5", defauTmp.get("division5"));
				}
			}
			Data.lblDivision1 = (String) (defau.containsKey("division1")?defau.get("division1"):"Division1");
			Data.lblDivision2 = (String) (defau.containsKey("division2")?defau.get("division2"):"Division2");
			Data.lblDivision3 = (String) (defau.containsKey("division3")?defau.get("division3"):"Division3");
			Data.lblDivision4 = (String) (defau.containsKey("division4")?defau.get("division4"):"Division4");
			Data.lblDivision5 = (String) (defau.containsKey("division5")?defau.get("division5"):"Division5");

			// Example: comboDivision2 = "0" with the other four at "1" hides the second label and
			// combo box and leaves divisionesVisibles at 4.
			Data.comboDivision1 = (String) (defau.containsKey("comboDivision1")?defau.get("comboDivision1"):"1");
			Data.comboDivision2 = (String) (defau.containsKey("comboDivision2")?defau.get("comboDivision2"):"1");
			Data.comboDivision3= (String) (defau.containsKey("comboDivision3")?defau.get("comboDivision3"):"1");
			Data.comboDivision4 = (String) (defau.containsKey("comboDivision4")?defau.get("comboDivision4"):"1");
			Data.comboDivision5 = (String) (defau.containsKey("comboDivision5")?defau.get("comboDivision5"):"1");

			if(Data.comboDivision1.equals("1")) {
				main.lblDivision1.setText(Data.lblDivision1);
				divisionesVisibles++;
			}else {
				main.comboBoxDivision1.setVisible(false);
				main.lblDivision1.setVisible(false);
			}
			if(Data.comboDivision2.equals("1")){
				main.lblDivision2.setText(Data.lblDivision2);
				divisionesVisibles++;
			}else {
				main.comboBoxDivision2.setVisible(false);
				main.lblDivision2.setVisible(false);
			}
			if(Data.comboDivision3.equals("1")){
				main.lblDivision3.setText(Data.lblDivision3);
				divisionesVisibles++;
			}else {
				main.comboBoxDivision3.setVisible(false);
				main.lblDivision3.setVisible(false);
			}
			if(Data.comboDivision4.equals("1")){
				main.lblDivision4.setText(Data.lblDivision4);
				divisionesVisibles++;
			}else {
				main.comboBoxDivision4.setVisible(false);
				main.lblDivision4.setVisible(false);
			}
			if(Data.comboDivision5.equals("1")){
				main.lblDivision5.setText(Data.lblDivision5);
				divisionesVisibles++;
			}else {
				main.comboBoxDivision5.setVisible(false);
				main.lblDivision5.setVisible(false);
			}

			Data.semaforo = (String) (defau.containsKey("semaforo")?defau.get("semaforo"):"0");
			Data.promociones = (String) (defau.containsKey("promociones")?defau.get("promociones"):"0");
			Data.porcentaje = (String) (defau.containsKey("porcentaje")?defau.get("porcentaje"):"0");
			Data.promociones_ids = (String) (defau.containsKey("promociones-ids")?defau.get("promociones-ids"):null);
			Data.promociones_titulo = (String) (defau.containsKey("promociones-titulo")?defau.get("promociones-titulo"):null);
			Data.historial = (String) (defau.containsKey("historial")?defau.get("historial"):"0");
			Data.descuentos = (String) (defau.containsKey("descuentos")?defau.get("descuentos"):"0");
			Data.descuentos_gral = (String) (defau.containsKey("descuentos-gral")?defau.get("descuentos-gral"):"0");
			Data.descuentos_item = (String) (defau.containsKey("descuentos-item")?defau.get("descuentos-item"):"0");
			Data.descuentos_max = (String) (defau.containsKey("descuentos-max")?defau.get("descuentos-max"):null);
			Data.semaforo_limite = (String) (defau.containsKey("semaforo-limite")?defau.get("semaforo-limite"):null);

			// tabla
			Data.isTablaCodigo = (String) (defau.containsKey("columnCodigo")?defau.get("columnCodigo"):"1");
			Data.isTablaDetalle = (String) (defau.containsKey("columnDetalle")?defau.get("columnDetalle"):"1");
			Data.isTablaDivision1 = (String) (defau.containsKey("columnDivision1")?defau.get("columnDivision1"):"1");
			Data.isTablaDivision2 = (String) (defau.containsKey("columnDivision2")?defau.get("columnDivision2"):"1");
			Data.isTablaDivision3= (String) (defau.containsKey("columnDivision3")?defau.get("columnDivision3"):"1");
			Data.isTablaDivision4= (String) (defau.containsKey("columnDivision4")?defau.get("columnDivision4"):"1");
			Data.isTablaDivision5= (String) (defau.containsKey("columnDivision5")?defau.get("columnDivision5"):"1");
			Data.isTablaCantidad = (String) (defau.containsKey("columnCantidad")?defau.get("columnCantidad"):"1");
			Data.isTablaStock = (String) (defau.containsKey("columnStock")?defau.get("columnStock"):"1");
			Data.isTablaPrecio = (String) (defau.containsKey("columnPrecio")?defau.get("columnPrecio"):"1");

			// Empresa/divisiones
			Data.empresaRazonSocial = (String) (defau.containsKey("empresaRazonSocial")?defau.get("empresaRazonSocial"):"JAQUE Software");
			Data.empresaWeb = (String) (defau.containsKey("empresaWeb")?defau.get("empresaWeb"):"");
			Data.empresaEmail = (String) (defau.containsKey("empresaEmail")?defau.get("empresaEmail"):"info@vendor.example");
			Data.empresaLogo = (byte[]) (defau.containsKey("empresaLogo")? defau.get("empresaLogo"):null);

			// Compares the lowercased company name against two fixed substrings: a match sets both
			// flags to "1", and any other name sets both to "0".
			if(!Data.empresaRazonSocial.toLowerCase().contains("arlequin") && !Data.empresaRazonSocial.toLowerCase().contains("jaque")) {
				Data.isUnidadesBulto = Data.isFechaMod = "0";
			}else {
				// Arlequin o Jaque
				Data.isFechaMod = Data.isUnidadesBulto  = "1";
			}
		}
	}

	/**
	 * Returns the decrypted, parsed defaults file, or null when reading, decrypting or parsing
	 * fails.
	 */
	public static JSONObject getDefaults(Principal main) {
		String dataTmp = null, line;
		BufferedReader bufferedReader;
		JSONObject objTmp = null;
		try{
			bufferedReader = new BufferedReader(new FileReader(pathDefaults));

			while ((line = bufferedReader.readLine()) != null) {
				if (dataTmp == null){
					dataTmp = line;
				}else{
					dataTmp = dataTmp + "\n" + line;
				}
			}
			bufferedReader.close();

			String mensajeEncrip = JQEncript.Desencriptar(dataTmp);
			objTmp = Varios.toJSONObject(mensajeEncrip);

		}catch (Exception e) {
			// A failure also resets the two color fields, even when they were loaded from the
			// settings file.
			setDefaults();
		}
		return objTmp;
	}

	/**
	 * Returns false when the defaults file cannot be read, and the window is then left as it was.
	 */
	public static boolean initDefaults(Principal main){
		JSONObject objTmp = getDefaults(main);
		if(objTmp != null){
			initDefaults(main, objTmp);
			return true;
		}
		return false;
	}

	/**
	 * Merges the current division labels into the existing defaults, so flags already in the file
	 * are kept. When the file cannot be read, it is rewritten with only the five labels. Returns
	 * null on success or the IOException message.
	 */
	@SuppressWarnings("unchecked")
	public static String saveDivisiones(Principal main){
		try{
			JSONObject objTemp = getDefaults(main);
			if(objTemp == null){
				objTemp = new JSONObject();
			}
			objTemp.put("division1", Data.lblDivision1);
			objTemp.put("division2", Data.lblDivision2);
			objTemp.put("division3", Data.lblDivision3);
			objTemp.put("division4", Data.lblDivision4);
			objTemp.put("division5", Data.lblDivision5);

			FileWriter fileWriter = new FileWriter(new File(pathDefaults));
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

			String mensajeEncrip = JQEncript.Encriptar(objTemp.toJSONString());
			bufferedWriter.write(mensajeEncrip);
			bufferedWriter.flush();
			bufferedWriter.close();

		}catch(IOException e){
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

}
