/*
 * Keeps a local SQLite database (registroWS.db) of articles, price lists, clients, order headers
 * (PedidoTapa), order lines (PedidoCuerpo) and key/value dates (Dato), all through static methods.
 * Most methods reuse one shared static connection, which is opened lazily by conectar whenever it
 * is null or closed. The bulk writers updateArticulos, updateClientes and updateArticulosFoto each
 * open their own connection and run one transaction. When a call fails, the driver message goes
 * into the public error field, and many methods test that text to create missing tables or add
 * missing columns, then call themselves again. Photos can be imported from a second SQLite file
 * and written into Articulo, matched by trimmed code.
 */
package jq.client.db;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;

import jq.catalogo.entities.Articulo;
import jq.catalogo.entities.Cliente;
import jq.catalogo.entities.Precio;
import jq.catalogo.entities.TapaPedido;
import jq.client.funciones.CuerpoPedidoCliente;
import jq.client.main.Principal;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Conexion {

	/**
	 * Default photo database path, used by checkUpdatesFotos when it gets a null path. It is the
	 * same file name that backupFotos writes, relative to the working directory.
	 */
	private static String fotosUpdated = ".//databaseFotos.db";
	/**
	 * Main database file. Every connection that conectar opens points here.
	 */
	private static String ruta = ".//registroWS.db";
	/**
	 * Shared connection, null until first use. conectar overwrites it on each call, including
	 * calls made by methods that keep their own local connection.
	 */
	private static Connection conexion;
	/**
	 * Message of the latest failure. Every failing method overwrites it, and the retry branches
	 * read it right after it is set.
	 */
	public static String error;
	/**
	 * Keys for the id column of the Dato table, read and written by getUltimaActualizacion and
	 * setUltimaActualizacion.
	 */
	public static final String KEY_FECHA_ACTUALIZACION_ARTICULOS_FOTOS = "fechaActualizacionArticulosFotos";
	public static final String KEY_FECHA_ACTUALIZACION_ARTICULOS = "fechaActualizacionArticulos";
	public static final String KEY_FECHA_ACTUALIZACION_CLIENTES = "fechaActualizacionClientes";
	
	/**
	 * Runs any query on the shared connection and turns each row into a JSON object keyed by
	 * column label, for example [{"id":3,"Codigo":"A1"}] for one row. An empty result gives "[]".
	 * An SQLException gives null, with error set.
	 */
	public static String consultar(String sql) {

		try {
			// The same guard recurs throughout: reopen the shared connection when it was never
			// opened, or when a method that closed it ran before.
			if (conexion == null || conexion.isClosed())
				conexion = conectar();
			ResultSet resultado = null;
			Statement consulta = conexion.createStatement();
			resultado = consulta.executeQuery(sql);
			ResultSetMetaData meta = resultado.getMetaData();
			int cantCol = meta.getColumnCount();
			JSONArray arr = new JSONArray();
			while (resultado.next()) {
				JSONObject obj = new JSONObject();
				// JDBC columns are numbered from 1, so the loop runs from 1 to cantCol inclusive.
				for (int indexCol = 1; indexCol <= cantCol; indexCol++)
					obj.put(meta.getColumnLabel(indexCol),
							resultado.getObject(indexCol));
				arr.add(obj);
			}
			// Closing the statement also closes its result set under JDBC, so the later
			// resultado.close has nothing left to release.
			consulta.close();
			resultado.close();

			return arr.toJSONString();

		} catch (SQLException e) {
			error = e.getMessage();
			return null;
		}
	}

	/**
	 * Maps a row of the photo database using only id, Codigo and Imagen. getBytes returns null for
	 * an SQL NULL blob, and checkUpdatesFotos drops those rows.
	 */
	private static Articulo cursorToArticuloFoto(ResultSet res)
			throws SQLException {

		long id = res.getLong("id");
		String codigo = res.getString("Codigo");
		byte[] dataImagen = res.getBytes("Imagen");

		Articulo pro = new Articulo();
		pro.setId(id);
		pro.setCodigo(codigo);
		pro.setImagen(dataImagen);
		return pro;
	}

	/**
	 * Asks the SQLite JDBC driver to copy the whole main database into databaseFotos.db with its
	 * backup statement. Failures are only printed.
	 */
	public static void backupFotos() {
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();
			Statement res = conexion.createStatement();
			res.executeUpdate("backup to databaseFotos.db");
			res.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Imports photos from a second SQLite file, by default fotosUpdated. Returns false at once
	 * when the file does not exist. It reads every Articulo row that has an image, writes the
	 * images through updateArticulosFoto, and returns true only when that write succeeds. The file
	 * is deleted after success and after any exception.
	 */
	public static boolean checkUpdatesFotos(String pathDB) {

		File updated;
		if (pathDB == null) {
			updated = new File(fotosUpdated);
			// pathDB is reassigned so the JDBC URL below and the File object name the same file.
			pathDB = fotosUpdated;
		} else
			updated = new File(pathDB);

		if (updated.exists()) {

			try {

				// Loads the SQLite driver class before DriverManager opens the separate photo
				// connection, which does not go through conectar.
				Class.forName("org.sqlite.JDBC");
				// A connection of its own, so reading the photo file never touches the shared
				// connection or the main database.
				Connection conexionFotos = DriverManager
						.getConnection("jdbc:sqlite:" + pathDB);
				Statement consulta = conexionFotos.createStatement();
				String sql = "SELECT * FROM Articulo;";
				ResultSet resultado = consulta.executeQuery(sql);
				LinkedList<Articulo> lista = new LinkedList<Articulo>();
				while (resultado.next()) {
					Articulo artTmp = cursorToArticuloFoto(resultado);
					// Rows with a NULL image are skipped, so they cannot overwrite an existing
					// photo with null.
					if (artTmp.getImagen() != null)
						lista.add(artTmp);
				}
				Articulo[] arr = lista.toArray(new Articulo[0]);
				// All photos are stored in one transaction. The result decides whether the file is
				// kept or deleted below.
				boolean actualizado = updateArticulosFoto(arr);

				resultado.close();
				consulta.close();
				conexionFotos.close();
				// The copy stays for another try when the photos could not be stored.
				if (!actualizado)
					return false;

				// After a successful import the file is removed, so the next call finds no file
				// and returns false without re-importing.
				if (updated.delete())
					System.out
							.println("Articulos actualizados con las fotos y temporal eliminado.");
				else
					System.out
							.println("Articulos actualizados con las fotos, pero no se pudo eliminar temporal.");

				return true;
			} catch (Exception e) {
				error = e.getMessage();
				e.printStackTrace();

				// Unlike the case where storing fails, an exception while reading or storing
				// removes the file, so a broken copy is not read again.
				if (updated != null && updated.delete())
					System.out.println("exception " + e.getMessage()
							+ " temporal eliminado.");
				else
					System.out
							.println("exception "
									+ e.getMessage()
									+ " temporal SIN eliminado, o directamente no se creo.");

				return false;
			}

		}

		// Reached only when the file is absent. Nothing is read and error is left unchanged.
		return false;
	}

	/**
	 * Writes images into Articulo by trimmed code on a new connection from conectar, which also
	 * replaces the shared field. Autocommit is off, and the single commit at the end makes the
	 * whole list succeed or fail together. The connection is closed at the end, so the next
	 * shared-connection caller reopens it.
	 */
	private static boolean updateArticulosFoto(Articulo[] lista) {
		try {
			Connection conexion = conectar();
			conexion.setAutoCommit(false);

			String sql = "UPDATE Articulo SET Imagen = ? WHERE TRIM(Codigo) = ?;";
			PreparedStatement statement = conexion.prepareStatement(sql);

			int cant = lista.length;

			for (int index = 0; index < cant; index++) {
				Articulo articulo = lista[index];
				if (articulo != null) {
					statement.setBytes(1, articulo.getImagen());
					// Both sides are trimmed, TRIM(Codigo) in SQL and trim() here. For example, "
					// A1 " in the list matches a stored "A1  ".
					statement.setString(2, articulo.getCodigo().trim());
					statement.addBatch();
					// Flushes at indexes 0, 500, 1000 and so on. For 1200 items, flushes follow
					// items 0, 500 and 1000, and items 1001 to 1199 go in the final executeBatch.
					// A null entry skips its index, so a null at 500 skips that flush.
					if (index % 500 == 0) {
						statement.executeBatch();
						statement.close();
						// The statement is prepared again after each flush, and every batch still
						// belongs to the one uncommitted transaction.
						statement = conexion.prepareStatement(sql);
					}
				}
			}

			statement.executeBatch();
			conexion.commit();
			statement.close();
			conexion.close();
			return true;
		} catch (Exception e) {
			error = e.getMessage();
			// Each retry adds the column or creates the tables, then processes the whole list
			// again from index 0.
			if (error
					.contains("no such column: Articulo.Estado")) {
				agregarCampoEstadoArticulo();
				return updateArticulosFoto(lista);
			} else if (error.contains("SQL error or missing database")) {
				createTables();
				return updateArticulosFoto(lista);
			}
			return false;
		}
	}

	/**
	 * Returns the valor stored under key in Dato, or null when there is no row or the query fails.
	 * A missing table is created, but no retry follows, so that call still returns null.
	 */
	public static String getUltimaActualizacion(String key) {

		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			String actu = null;
			String sql = "SELECT " + "valor" + " FROM " + "Dato"
					+ " WHERE id = ?;";
			PreparedStatement statement = conexion.prepareStatement(sql);
			statement.setString(1, key);
			ResultSet resultado = statement.executeQuery();

			// Dato has no key constraint, so several rows can exist for one key; the loop keeps
			// the value of the last row read.
			while (resultado.next())
				actu = resultado.getString("valor");

			statement.close();

			return actu;
		} catch (Exception e) {
			error = e.getMessage();
			if (error.contains("SQL error or missing database"))
				createTablesDatos();

			return null;
		}
	}

	/**
	 * Stores fecha under key by deleting the old rows and then inserting one. Dato has no primary
	 * key or unique column, so INSERT OR REPLACE meets no conflict to replace; the DELETE is what
	 * keeps one row per key.
	 */
	public static boolean setUltimaActualizacion(String fecha, String key) {

		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			String sql = "DELETE FROM " + "Dato" + " WHERE id = ?;";
			PreparedStatement stmt = conexion.prepareStatement(sql);
			stmt.setString(1, key);
			stmt.executeUpdate();
			stmt.close();

			sql = "INSERT OR REPLACE INTO " + "Dato"
					+ " (id, valor) VALUES(?, ?);";
			stmt = conexion.prepareStatement(sql);
			stmt.setString(1, key);
			stmt.setString(2, fecha);
			stmt.executeUpdate();
			stmt.close();

			return true;
		} catch (Exception e) {
			error = e.getMessage();
			// After a missing table is created, the whole call is repeated, starting again with
			// the DELETE.
			if (error.contains("SQL error or missing database")) {
				createTablesDatos();
				return setUltimaActualizacion(fecha, key);
			}

			return false;
		}
	}

	/**
	 * Creates the Dato table if it is missing. Both columns are NOT NULL, so a null fecha makes
	 * setUltimaActualizacion fail and return false.
	 */
	private static void createTablesDatos() {
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			Statement stmt = conexion.createStatement();
			String sql = "CREATE TABLE IF NOT EXISTS "
					+ "Dato"
					+ "(id CHAR(128) NOT NULL,"
					+ "valor CHAR(128) NOT NULL)";
			stmt.executeUpdate(sql);

			stmt.close();
		} catch (Exception e) {
			System.err.println(e.getClass().getName() + ": " + e.getMessage());
		}
	}

	/**
	 * Opens a fresh connection to ruta on every call and stores it in the shared field before
	 * returning it. On failure it sets error and returns null, and the shared field keeps whatever
	 * it held before.
	 */
	private static Connection conectar() {
		try {
			System.out.println("-----------------------------");
			System.out.println("jdbc:sqlite:" + ruta);
			System.out.println("-----------------------------");
			// Because this assigns the static field, a caller that keeps the result in a local
			// variable also replaces the shared connection, and closing its local copy closes the
			// shared one.
			conexion = DriverManager.getConnection("jdbc:sqlite:" + ruta);
		} catch (Exception e) {
			error = e.getMessage();
			return null;
		}
		return conexion;
	}

	// The agregarCampo* methods add columns missing in databases created by older versions.
	private static boolean agregarCampoRecargoItemPedido() {
		// Adds recargoItem to PedidoCuerpo with existing rows set to 0. When the column already
		// exists, SQLite raises an error, which is printed, and the method returns false.
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			Statement stmt = conexion.createStatement();
			String sql = "ALTER TABLE PedidoCuerpo" + 
					" ADD COLUMN `recargoItem` REAL NOT NULL DEFAULT 0;";
			stmt.executeUpdate(sql);
			stmt.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Adds idVendedor to Cliente with 0 for existing rows. getClientes filters on this column when
	 * a seller id other than -1 is given.
	 */
	private static boolean agregarCampoIdVendedorCliente() {
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			Statement stmt = conexion.createStatement();
			String sql = "ALTER TABLE Cliente" + 
					" ADD COLUMN `idVendedor` INT NOT NULL DEFAULT 0;";
			stmt.executeUpdate(sql);
			stmt.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Adds Estado with default 0. getArticulos lists only rows with Estado=0, so existing articles
	 * stay visible after the column is added.
	 */
	private static boolean agregarCampoEstadoArticulo() {
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			Statement stmt = conexion.createStatement();
			String sql = "ALTER TABLE Articulo" + 
					" ADD COLUMN `Estado` INT NOT NULL DEFAULT 0;";
			stmt.executeUpdate(sql);
			stmt.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Adds Actualizacion with the placeholder 1900-01-01, the same date updateArticulos writes
	 * when an article has no date.
	 */
	private static boolean agregarCampoFechaModificacionArticulo() {
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			Statement stmt = conexion.createStatement();
			String sql = "ALTER TABLE Articulo" + 
					" ADD COLUMN `Actualizacion` DATE NOT NULL DEFAULT '1900-01-01';";
			stmt.executeUpdate(sql);
			stmt.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Adds Transporte with an empty-text default for existing clients.
	 */
	private static boolean agregarCampoTransporteCliente() {
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			Statement stmt = conexion.createStatement();
			String sql = "ALTER TABLE Cliente" + 
					" ADD COLUMN `Transporte` CHAR(128) NOT NULL DEFAULT '';";
			stmt.executeUpdate(sql);
			stmt.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Adds codigoCatalogo with 0 for existing clients.
	 */
	private static boolean agregarCampoCodigoCatalogoCliente() {
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			Statement stmt = conexion.createStatement();
			String sql = "ALTER TABLE Cliente" + 
					" ADD COLUMN `codigoCatalogo` INT NOT NULL DEFAULT 0;";
			stmt.executeUpdate(sql);
			stmt.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Creates any missing table. IF NOT EXISTS leaves existing tables and data untouched, so the
	 * retry paths can call this repeatedly. A new database gets every column the queries use; the
	 * agregarCampo methods add the later columns to databases made by older versions.
	 */
	private static void createTables() {
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			Statement stmt = conexion.createStatement();
			// Articulo is keyed by id only. Codigo is not unique, so lookups by trimmed code can
			// match several rows. UnidadesPorBulto is NOT NULL with no default, so every insert
			// must give it.
			String sql = "CREATE TABLE IF NOT EXISTS "
					+ "Articulo"
					+ "(id INTEGER NOT NULL,"
					+ "Codigo CHAR(128) NOT NULL, Detalle CHAR("
					+ "128) NOT NULL, Stock INT, Division1 CHAR("
					+ "128), Division2 CHAR("
					+ "128), Division3 CHAR("
					+ "128), Division4 CHAR("
					+ "128), Division5 CHAR("
					+ "128), Imagen BLOB, "
					+ " TipoCarga CHAR(128),"
					+ " DetalleBulto CHAR(128),"
					+ " Estado INTEGER NOT NULL DEFAULT 0," 
					+ "UnidadesPorBulto INTEGER NOT NULL," 
					+ " Actualizacion DATE NOT NULL DEFAULT '1900-01-01',"
					+ "   PRIMARY KEY (id "
					+ "))";

			stmt.executeUpdate(sql);

			// One price per article per list, from the composite key (idArt, idLista).
			// updateArticulos relies on this key when it updates a price before trying to insert
			// it.
			sql = "CREATE TABLE IF NOT EXISTS " + "ListaPrecio"
					+ "(idArt INTEGER NOT NULL," + "idLista INTEGER NOT NULL,"
					+ "Precio REAL,"
					+ " PRIMARY KEY (idArt, idLista " + "))";

			stmt.executeUpdate(sql);

			// id is the primary key here, so INSERT OR REPLACE in updateClientes replaces a client
			// with the same id instead of adding a second row.
			sql = "CREATE TABLE IF NOT EXISTS " + "Cliente"
					+ "(id INT PRIMARY KEY," + "CUIT CHAR(128) NOT NULL, RazonSocial CHAR("
					+ "128) NOT NULL, Telefono CHAR(128), Direccion CHAR("
					+ "128), " + "idListaPrecio INT NOT NULL, " + " Transporte CHAR("
					+ "128), Localidad CHAR(128),"
					+ " codigoCatalogo INT NOT NULL DEFAULT 0, idVendedor INT NOT NULL DEFAULT 0" + ")";
			stmt.executeUpdate(sql);

			// AUTOINCREMENT makes SQLite keep a row in sqlite_sequence, and getGeneratedKeys reads
			// that row to get the new header id.
			sql = "CREATE TABLE IF NOT EXISTS "
					+ "PedidoTapa" + "(id INTEGER PRIMARY KEY AUTOINCREMENT," + "Fecha CHAR("
					+ "128) NOT NULL, " + "IdCliente INT NOT NULL, RazonSocial CHAR("
					+ "128), IdVendedor INT, descuentoGral REAL, " + "ImporteTotal REAL, Estado INT, Comentario CHAR("
					+ "128)" + ")";
			stmt.executeUpdate(sql);

			// Order lines refer to their header through IdTapa. borrarPedido and
			// borrarTodosPedidos delete lines before headers.
			sql = "CREATE TABLE IF NOT EXISTS "
					+ "PedidoCuerpo" + 
					"(id INTEGER PRIMARY KEY AUTOINCREMENT," + 
					"IdTapa INT NOT NULL, " + "IdArticulo INT NOT NULL, " + 
					"CodigoArticulo CHAR(128), " + 
					"DetalleArticulo CHAR(128), " + 
					"Item REAL, Cantidad REAL, Precio REAL, descuentoItem REAL, recargoItem REAL, SubTotal REAL" + 
					")";
			stmt.executeUpdate(sql);

			stmt.close();

		} catch (Exception e) {
			System.err.println(e.getClass().getName() + ": " + e.getMessage());
		}
	}

	/**
	 * Creates Cliente only if it is missing, with codigoCatalogo required and no idVendedor
	 * column. A table made here gets idVendedor later, when a client query fails and
	 * agregarCampoIdVendedorCliente runs.
	 */
	public static void createTablaCliente(){
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			Statement stmt = conexion.createStatement();

			String sql = "CREATE TABLE IF NOT EXISTS " + "Cliente"
					+ "(id INT PRIMARY KEY," + "CUIT CHAR(128) NOT NULL, RazonSocial CHAR("
					+ "128) NOT NULL, Telefono CHAR(128), Direccion CHAR("
					+ "128), " + "idListaPrecio INT NOT NULL, " + " Transporte CHAR("
					+ "128), " + "codigoCatalogo INT NOT NULL, "
					+ " Localidad CHAR(128)" + ")";
			stmt.executeUpdate(sql);

			stmt.close();
		} catch (Exception e) {
			System.err.println(e.getClass().getName() + ": " + e.getMessage());
		}
	}

	/**
	 * Loads the active articles (Estado=0) joined with their prices into a map keyed by trimmed
	 * code, then assigns it to main.articulosTodos. An idListaPrecio of -1 takes every list, and
	 * any other value takes one list. It returns false after errors it cannot repair.
	 */
	public static boolean getArticulos(Principal main, long idListaPrecio) {
		try {
			System.out.println("1.2.getArticulos :: lista " + idListaPrecio);
			if (conexion == null || conexion.isClosed()) {
				conexion = conectar();
			}

			ResultSet resultado = null;
			String sql;

			// A forward-only, read-only cursor that fetches 500 rows at a time, since the join can
			// be large when all lists are read.
			Statement consulta = conexion.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				consulta.setFetchSize(500);

			// With -1 the join yields one row per article and list pair, and those rows are merged
			// by code below.
			if (idListaPrecio == -1)
				sql = "SELECT * FROM Articulo, ListaPrecio WHERE "
						+ "Articulo.id=ListaPrecio.idArt AND Articulo.Estado=0 ORDER BY Codigo;";
			else
				sql = "SELECT * FROM Articulo, ListaPrecio WHERE Articulo"
						+ ".id=ListaPrecio.idArt AND ListaPrecio.idLista=" + idListaPrecio
						+ " AND Articulo.Estado=0"
						+ " ORDER BY Codigo;";
			resultado = consulta.executeQuery(sql);
			System.out.println("1.getArticulos :: lista " + idListaPrecio);
			HashMap<String, Articulo> listaTmp = new HashMap<String, Articulo>();
			System.out.println("2.getArticulos :: lista " + idListaPrecio);
			Long start = System.currentTimeMillis();
			while (resultado.next()) {
				Articulo artTmp = cursorToArticulo(resultado);
				if (artTmp != null) {
					// One row per price list; rows of the same article are merged by code
					String codT = (artTmp.getCodigo() == null) ? null
							: artTmp.getCodigo().trim();
					if (!listaTmp.containsKey(codT)) {
						listaTmp.put(codT, artTmp);
					} else {
						listaTmp.get(codT).addPrecio(
								artTmp.getPrecio()[0]);
					}
				}
			}
			
			Long end = System.currentTimeMillis();
			Long dif = end - start;
			consulta.close();
			resultado.close();
			System.out.println("3.getArticulos :: lista " + idListaPrecio + " - " + dif + " milisec.");
			
			// The map is replaced only after every row is read, so a failed load leaves the
			// previous map in place.
			main.articulosTodos = listaTmp;

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			error = e.getMessage();
			System.out.println("exception error :: " + error);
			// The checks run in order: the date column, then Estado, then a missing database.
			// After the repair, the whole load runs again.
			if ((error.contains("no such column: Articulo.Actualizacion"))
					|| (error.contains("no such column: 'Actualizacion'"))) {
				agregarCampoFechaModificacionArticulo();
				return getArticulos(main, idListaPrecio);
			} else if (error.contains("no such column: Articulo.Estado")) {
				agregarCampoEstadoArticulo();
				return getArticulos(main, idListaPrecio);
			} else if (error.contains("SQL error or missing database")) {
				createTables();
				return getArticulos(main, idListaPrecio);
			}
			return false;
		}
	}

	/**
	 * Returns the image of the first row whose trimmed code matches. It returns null when no row
	 * matches, when the image is NULL, or on any exception, including a null code that fails at
	 * trim().
	 */
	public static byte[] getFotoArticulo(String articuloCodigo) {
		try {
			byte[] foto = null;
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			String sql = "SELECT Imagen FROM Articulo WHERE TRIM(Codigo) = ?;";
			PreparedStatement consulta = conexion.prepareStatement(sql);
			consulta.setString(1, articuloCodigo.trim());
			ResultSet resultado = null;
			resultado = consulta.executeQuery();

			if (resultado.next()) {
				foto = resultado.getBytes("Imagen");
			}
			consulta.close();
			resultado.close();

			return foto;
		} catch (Exception e) {
			e.printStackTrace();
			error = e.getMessage();
			return null;
		}
	}

	/**
	 * Stores one photo by code on the shared connection and commits it at once.
	 */
	public static boolean updateFotoArticulos(String codigo, byte[] foto) {
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();
			
			// Forces autocommit so this single update is committed now, whatever mode an earlier
			// method left on the shared connection. JDBC commits any open transaction when the
			// mode changes.
			conexion.setAutoCommit(true);

			String sql = "UPDATE Articulo SET Imagen = ? WHERE TRIM(Codigo) = ?;";
			PreparedStatement statement = conexion.prepareStatement(sql);

			statement.setBytes(1, foto);
			// The code is bound as given against the trimmed column, so a code with surrounding
			// spaces matches no row.
			statement.setString(2, codigo);

			int res = statement.executeUpdate();
			statement.close();

			// True only when exactly one row changed. No match gives false, and so does a code
			// shared by two rows, even though both rows were updated.
			if (res == 1)
				return true;
			return false;
		} catch (Exception e) {
			error = e.getMessage();
			if (error
					.contains("no such column: Articulo.Estado")) {
				agregarCampoEstadoArticulo();
				return updateFotoArticulos(codigo, foto);
			} else if (error.contains("SQL error or missing database")) {
				createTables();
				return updateFotoArticulos(codigo, foto);
			}
			return false;
		}
	}

	/**
	 * Stores one photo by article id. It returns true whenever the statement runs, even when no
	 * row has that id.
	 */
	public static boolean updateFotoArticulos(long articuloId, byte[] foto) {
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			String sql = "UPDATE Articulo SET Imagen = ? WHERE id = ?;";
			PreparedStatement statement = conexion.prepareStatement(sql);

			statement.setBytes(1, foto);
			statement.setLong(2, articuloId);

			statement.execute();
			statement.close();

			return true;
		} catch (Exception e) {
			error = e.getMessage();
			if (error
					.contains("no such column: Articulo.Estado")) {
				agregarCampoEstadoArticulo();
				return updateFotoArticulos(articuloId, foto);
			} else if (error.contains("SQL error or missing database")) {
				createTables();
				return updateFotoArticulos(articuloId, foto);
			}
			return false;
		}
	}

	/**
	 * Sets one category column, chosen by division 1 to 5, for many articles at once. codigos and
	 * rubros are parallel arrays, and rubros needs at least codigos.length entries. All updates
	 * run in one transaction on the shared connection, and autocommit is turned back on after the
	 * commit.
	 */
	public static boolean updateRubroArticulos(int division,
			String[] codigos, String[] rubros) {
		try {
			String divi = null;
			switch (division) {
			case 1:
				divi = "Division1";
				break;
			case 2:
				divi = "Division2";
				break;
			case 3:
				divi = "Division3";
				break;
			case 4:
				divi = "Division4";
				break;
			case 5:
				divi = "Division5";
				break;
			default:
				break;
			}

			// The column name comes only from the fixed switch cases above, so it can go into the
			// SQL text. Any other division returns false before any connection is used.
			if (divi == null)
				return false;

			if (conexion == null || conexion.isClosed()) {
				conexion = conectar();
			}

			String sql = "UPDATE Articulo SET " + divi + " = ? WHERE TRIM(Codigo"
					+ ") = ?;";
			conexion.setAutoCommit(false);
			PreparedStatement statement = conexion.prepareStatement(sql);

			for (int index = 0; index < codigos.length; index++) {
				statement.setString(1, rubros[index]);
				// Codes are bound as given and compared with TRIM(Codigo), so they are expected
				// without surrounding spaces.
				statement.setString(2, codigos[index]);
				statement.addBatch();
			}

			statement.executeBatch();
			statement.close();
			conexion.commit();
			conexion.setAutoCommit(true);

			return true;
		} catch (Exception e) {
			error = e.getMessage();
			if (error
					.contains("no such column: Articulo.Estado")) {
				agregarCampoEstadoArticulo();
				return updateRubroArticulos(division, codigos, rubros);
			} else if (error.contains("SQL error or missing database")) {
				createTables();
				return updateRubroArticulos(division, codigos, rubros);
			}
			return false;
		}
	}

	/**
	 * Inserts or updates each article and its prices in one transaction, on a connection from
	 * conectar that also replaces the shared field. Each article is tried with an UPDATE by id
	 * first and inserted only when no row changed. Prices are handled the same way by (idLista,
	 * idArt). The connection is closed at the end, and the next shared-connection caller reopens
	 * it.
	 */
	public static boolean updateArticulos(Principal main, Articulo[] lista) {
		Connection conexion = null;
		try {
			conexion = conectar();
			conexion.setAutoCommit(false);
			
			String sqlInsertedArt = "INSERT INTO Articulo"
					+ " (id, Codigo, Detalle, Stock, Division1, Division2, "
					+ "Division3, Division4, Division5, UnidadesPorBulto, TipoCarga, DetalleBulto, Estado, Actualizacion)" + 
					" VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
			String sqlUpdatedArt = "UPDATE Articulo SET Codigo"
					+ " = ?, Detalle = ?, Stock = ?, "
					+ "Division1 = ?, Division2 = ?, Division3 = ?, "
					+ "Division4 = ?, Division5 = ?, UnidadesPorBulto"
					+ " = ?, TipoCarga = ?, DetalleBulto = ?, Estado"
					+ " = ?, Actualizacion = ? WHERE id = ?;";
			String sqlInsertedListaPrecio = "INSERT INTO ListaPrecio (idArt"
					+ ", idLista, Precio) VALUES(?, ?, ?);";
			String sqlUpdatedListaPrecio = "UPDATE ListaPrecio SET "
					+ "Precio = ? WHERE idLista = ? AND idArt = ?;";

			PreparedStatement statementUpdateArt = conexion.prepareStatement(sqlUpdatedArt);
			PreparedStatement statementInsertedArt = conexion.prepareStatement(sqlInsertedArt);
			PreparedStatement statementInsertedListaPrecio = conexion.prepareStatement(sqlInsertedListaPrecio);
			PreparedStatement statementUpdatedListaPrecio = conexion.prepareStatement(sqlUpdatedListaPrecio);


			int cant = lista.length;

			for (int index = 0; index < cant; index++) {
				Articulo articulo = lista[index];
				if (articulo != null) {
					// Update first; insert only when no row was affected
					statementUpdateArt.setString(1, articulo.getCodigo().trim());
					statementUpdateArt.setString(2, articulo.getDescripcion());
					statementUpdateArt.setLong(3, articulo.getStock());
					statementUpdateArt.setString(4, articulo.getDivision1());
					statementUpdateArt.setString(5, articulo.getDivision2());
					statementUpdateArt.setString(6, articulo.getDivision3());
					statementUpdateArt.setString(7, articulo.getDivision4());
					statementUpdateArt.setString(8, articulo.getDivision5());
					statementUpdateArt.setLong(9, articulo.getUnidadesPorBulto());
					statementUpdateArt.setString(10, articulo.getTipoCarga());
					statementUpdateArt.setString(11, articulo.getDetalleCarga());
					statementUpdateArt.setLong(12, articulo.getEstado());
					// A missing date is stored as the 1900-01-01 placeholder. Date.valueOf needs
					// yyyy-mm-dd text and throws IllegalArgumentException otherwise, which the
					// generic catch below receives.
					Date dateTmp = null;
					if(articulo.getActualizacion() != null) {
						dateTmp = Date.valueOf(articulo.getActualizacion());
					} else {
						dateTmp = Date.valueOf("1900-01-01");
					}
					statementUpdateArt.setDate(13, dateTmp);
					statementUpdateArt.setLong(14, articulo.getId());

					int updatedArt = statementUpdateArt.executeUpdate();

					// Zero changed rows means no article has this id yet, so the same values are
					// inserted with the id first.
					if (updatedArt == 0) {
						statementInsertedArt.setLong(1, articulo.getId());
						statementInsertedArt.setString(2, articulo.getCodigo().trim());
						statementInsertedArt.setString(3, articulo.getDescripcion());
						statementInsertedArt.setLong(4, articulo.getStock());
						statementInsertedArt.setString(5, articulo.getDivision1());
						statementInsertedArt.setString(6, articulo.getDivision2());
						statementInsertedArt.setString(7, articulo.getDivision3());
						statementInsertedArt.setString(8, articulo.getDivision4());
						statementInsertedArt.setString(9, articulo.getDivision5());
						statementInsertedArt.setLong(10, articulo.getUnidadesPorBulto());
						statementInsertedArt.setString(11, articulo.getTipoCarga());
						statementInsertedArt.setString(12, articulo.getDetalleCarga());
						statementInsertedArt.setLong(13, articulo.getEstado());
						Date dateTmp2 = null;
						if(articulo.getActualizacion() != null) {
							dateTmp2 = Date.valueOf(articulo.getActualizacion());
						} else {
							dateTmp2 = Date.valueOf("1900-01-01");
						}
						statementInsertedArt.setDate(14, dateTmp2);

						statementInsertedArt.executeUpdate();
					}

					// Every non-null Precio of the article is written. getPrecio must return an
					// array, and null slots are skipped.
					for (Precio pre : articulo.getPrecio()) {
						if (pre != null) {
							statementUpdatedListaPrecio.setDouble(1, pre.getPrecio());
							statementUpdatedListaPrecio.setLong(2, pre.getIdLista());
							statementUpdatedListaPrecio.setLong(3, articulo.getId());

							int updatedPre = statementUpdatedListaPrecio.executeUpdate();

							if (updatedPre == 0) {
								statementInsertedListaPrecio.setLong(1, articulo.getId());
								statementInsertedListaPrecio.setLong(2, pre.getIdLista());
								statementInsertedListaPrecio.setDouble(3, pre.getPrecio());

								statementInsertedListaPrecio.executeUpdate();
							}
						}
					}

					// The in-memory map is updated article by article before the commit, so after
					// a later failure it can hold articles whose rows were never committed.
					main.articulosTodos.put(articulo.getCodigo().trim(), articulo);

					// Every 500 indexes the four statements are prepared again and progress is
					// printed. Nothing is committed there, so the work stays in one transaction.
					// For example, index 500 of 2000 prints 25.0%.
					if (index % 500 == 0) {
						double percent = ((index * 100.0) / cant);
						System.out.println(index + "/" + cant);
						System.out.println(percent + "%");

						statementUpdateArt.close();
						statementUpdateArt = conexion.prepareStatement(sqlUpdatedArt);
						statementInsertedArt.close();
						statementInsertedArt = conexion.prepareStatement(sqlInsertedArt);
						statementUpdatedListaPrecio.close();
						statementUpdatedListaPrecio = conexion.prepareStatement(sqlUpdatedListaPrecio);
						statementInsertedListaPrecio.close();
						statementInsertedListaPrecio = conexion.prepareStatement(sqlInsertedListaPrecio);
					}
				}
			}

			conexion.commit();
			statementUpdateArt.close();
			statementInsertedArt.close();
			statementUpdatedListaPrecio.close();
			statementInsertedListaPrecio.close();
			conexion.setAutoCommit(true);
			conexion.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			error = e.getMessage();
			// Closing drops the open transaction, so its connection holds no lock.
			try { if (conexion != null) conexion.close(); } catch (SQLException ex) { }

			// The catch takes any Exception, whose message can be null, hence the null checks. Any
			// message that mentions Actualizacion adds the date column, then the whole list is
			// written again.
			if (error != null && error
					.contains("no such column: Articulo.Estado")) {
				agregarCampoEstadoArticulo();
				return updateArticulos(main, lista);
			} else if (error != null && error.contains("Actualizacion")) {
				agregarCampoFechaModificacionArticulo();
				return updateArticulos(main, lista);
			} else if (error != null && error.contains("SQL error or missing database")) {
				createTables();
				return updateArticulos(main, lista);
			}
			return false;
		}
	}

	/**
	 * Returns the clients of one seller, or all clients when idVendedor is -1. GROUP BY id returns
	 * one row per id. When a client column is missing, the column is added and the query runs
	 * again. Other errors return null.
	 */
	public static Cliente[] getClientes(long idVendedor) {
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			ResultSet resultado = null;
			String sql;

			Statement consulta = conexion.createStatement();
			if (idVendedor != -1)
				sql = "select * from Cliente WHERE idVendedor = " + idVendedor + " group by " + "id" + ";";
			else
				sql = "select * from Cliente group by " + "id" + ";";

			resultado = consulta.executeQuery(sql);

			LinkedList<Cliente> lista = new LinkedList<Cliente>();
			while (resultado.next()) {
				lista.add(cursorToCliente(resultado));
			}
			consulta.close();
			resultado.close();

			return lista.toArray(new Cliente[0]);
		} catch (SQLException e) {
			error = e.getMessage();
			// The missing column is recognized by its name, as the driver words it in several ways.
			if (error
					.contains("Transporte"))
				agregarCampoTransporteCliente();
			else if (error
					.contains("codigoCatalogo"))
				agregarCampoCodigoCatalogoCliente();
			else if (error
					.contains("idVendedor"))
				agregarCampoIdVendedorCliente();
			else if (error.contains("SQL error or missing database"))
				createTables();
			else
				return null;
			return getClientes(idVendedor);
		}
	}

	/**
	 * Returns the client with this id, or null when there is none. It repairs missing columns and
	 * tables the same way getClientes does.
	 */
	public static Cliente getCliente(long idCliente) {

		try {

			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			ResultSet resultado = null;

			Statement consulta = conexion.createStatement();
			resultado = consulta.executeQuery("select * from Cliente"
					+ " WHERE id = " + idCliente);

			// The statement is closed before returning, so its open read does not lock the
			// database for the other connections' writes.
			Cliente cli = null;
			if (resultado.next())
				cli = cursorToCliente(resultado);

			consulta.close();
			resultado.close();

			return cli;
		} catch (SQLException e) {
			error = e.getMessage();

			if (error
					.contains("Transporte"))
				agregarCampoTransporteCliente();
			else if (error
					.contains("codigoCatalogo"))
				agregarCampoCodigoCatalogoCliente();
			else if (error
					.contains("idVendedor"))
				agregarCampoIdVendedorCliente();
			else if (error.contains("SQL error or missing database"))
				createTables();
			else
				return null;

			return getCliente(idCliente);
		}
	}

	/**
	 * Deletes every row of the named table. The name is concatenated into the SQL, so it must be a
	 * plain table name. Failures are only printed.
	 */
	public static void truncateTable(String table) {
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			Statement statement = conexion.createStatement();

			String sql = "DELETE FROM " + table + ";";
			statement.executeUpdate(sql);
			statement.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes all clients in one transaction with INSERT OR REPLACE, so an existing id is replaced
	 * with the new values. The connection from conectar also replaces the shared field and is
	 * closed at the end. Batches flush at index 0, 500, 1000 and so on, and the last executeBatch
	 * sends the rest.
	 */
	public static boolean updateClientes(Cliente[] lista) {
		Connection conexion = null;
		try {

			conexion = conectar();

			conexion.setAutoCommit(false);
			
			String sql = "INSERT OR REPLACE INTO Cliente"
					+ " (" + "id, CUIT, "
					+ "RazonSocial, Telefono"
					+ ", Direccion, Transporte"
					+ ", codigoCatalogo"
					+ ", Localidad, " 
					+ "idListaPrecio, idVendedor) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

			PreparedStatement statement = conexion.prepareStatement(sql);

			int cant = lista.length;

			System.out.println("Actualizando CLIENTES Base Local");

			for (int index = 0; index < cant; index++) {
				Cliente cliente = lista[index];
				long id = cliente.getId();
				String cuit = cliente.getCuit();
				// CUIT is NOT NULL in the table, so a missing value is stored as empty text.
				// RazonSocial and idListaPrecio are NOT NULL too, and they are passed as they
				// come.
				cuit = (cuit==null) ? "" : cuit;
				String razonSocial = cliente.getRazonSocial();
				String telefono = cliente.getTelefono();
				String direccion = cliente.getDireccion();
				String transporte = cliente.getTransporte();
				String localidad = cliente.getLocalidad();
				long idListaPrecio = cliente.getIdListaPrecio();
				long idVendedor = cliente.getIdVendedor();
				long codigoCatalogo = cliente.getCodigoCatalogo();

				statement.setLong(1, id);
				statement.setString(2, cuit);
				statement.setString(3, razonSocial);
				statement.setString(4, telefono);
				statement.setString(5, direccion);
				statement.setString(6, transporte);
				statement.setLong(7, codigoCatalogo);
				statement.setString(8, localidad);
				statement.setLong(9, idListaPrecio);
				statement.setLong(10, idVendedor);
				statement.addBatch();

				if(index % 500 == 0) {
					double percent = ((index * 100.0) / cant);
					System.out.println(index + "/" + cant);
					System.out.println(percent + "%");

					statement.executeBatch();
					statement.close();
					statement = conexion.prepareStatement(sql);
				}
			}

			statement.executeBatch();
			conexion.commit();

			statement.close();
			conexion.setAutoCommit(true);
			conexion.close();

			return true;

		} catch (SQLException e) {
			error = e.getMessage();
			// Closing drops the open transaction, so its connection holds no lock.
			try { if (conexion != null) conexion.close(); } catch (SQLException ex) { }
			// The message is matched by column name. The first name found is added, then the whole
			// list is written again.
			if (error.contains("codigoCatalogo")) {
				agregarCampoCodigoCatalogoCliente();
				return updateClientes(lista);
			} else if (error.contains("Transporte")) {
				agregarCampoTransporteCliente();
				return updateClientes(lista);
			} else if (error.contains("idVendedor")) {
				agregarCampoIdVendedorCliente();
				return updateClientes(lista);
			} else if (error.contains("SQL error or missing database")) {
				createTables();
				return updateClientes(lista);
			} else
				return false;
		}
	}

	public static boolean checkUpdatePrimaryKeyClient() {

		try {

			String sql = "PRAGMA main.table_info(Cliente);";

			truncateTable("Cliente");
			createTablaCliente();

			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			Statement stmt = conexion.createStatement();

			ResultSet res = stmt.executeQuery(sql);

			ResultSetMetaData rr = res.getMetaData();
			int colCount = rr.getColumnCount();

			System.out.println("[checkUpdatePrimaryKeyClient]");
			while(res.next()) {
				for (int index = 1; index <= colCount; index++) {
					System.out.print(rr.getColumnLabel(index) + ": ");
					System.out.println(res.getObject(index));
				}
				// The first column of a table_info row is the column index cid.
				System.out.println("res : " + res.getString(1));
			}

			stmt.close();
			res.close();
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// Reads the last AUTOINCREMENT value SQLite assigned in the given table.
	private static ResultSet getGeneratedKeys(Connection conexion, String table) throws SQLException {
		PreparedStatement generatedKeys = conexion.prepareStatement("select seq from sqlite_sequence where name=?");
		generatedKeys.setString(1, table);
		return generatedKeys.executeQuery();
	}

	/**
	 * Inserts an order header and then one line per item, with values written into the SQL text,
	 * and returns the header id or -1 on an error it cannot repair. The inserts run one by one on
	 * the shared connection, with no transaction of their own. Lines are numbered from 1, and each
	 * subtotal is cantidad times price: 3 units at 10.5 give 31.5.
	 */
	public static long insertPedido(TapaPedido tapa,
			LinkedList<Articulo> items, int estado) {

		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			Statement statement = conexion.createStatement();

			String fecha = tapa.getFechaEmision();
			Long idCliente = tapa.getIdCliente();
			Long idVendedor  = tapa.getIdVendedor();
			Long idTapa = tapa.getId();
			String razonSocial = tapa.getRazonSocialCliente();
			String comentario = tapa.getComentario();
			double total = tapa.getImporteTotal();
			double descuentoGral = tapa.getDescuentoGral();

			// A null comment stays null and is written as the SQL NULL literal. Otherwise single
			// quotes are doubled, so O'Brien becomes 'O''Brien'. The company name is handled the
			// same way.
			comentario = (comentario == null) ? comentario : "'" + comentario.replace("'", "''")
					+ "'";
			razonSocial = (razonSocial == null) ? razonSocial : "'"
					+ razonSocial.replace("'", "''") + "'";

			String sql = "INSERT INTO PedidoTapa ("
					+ "Fecha, IdCliente"
					+ ", RazonSocial, "
					+ "IdVendedor, descuentoGral, "
					+ "ImporteTotal, "
					+ "Comentario, Estado"
					+ ") VALUES('" + String.valueOf(fecha).replace("'", "''") + "', " + idCliente + ", "
					+ razonSocial + ", " + idVendedor + ", " + descuentoGral + ", " 
					+ total + ", " + comentario + ", "+ estado + ");";

			statement.executeUpdate(sql);

			ResultSet resul = getGeneratedKeys(conexion, "PedidoTapa");

			// When sqlite_sequence has no row for PedidoTapa, idTapa keeps the value that came
			// from tapa.getId().
			if (resul.next())
				idTapa = resul.getLong(1);

			// Lines are written only when a header id is known, that is, when it is not -1.
			if (idTapa != -1) {
				int index = 1;
				for (Articulo articulo : items) {
					long idArt = articulo.getId();
					String codigo = articulo.getCodigo();
					String descrip = articulo.getDescripcion();
					double cantidad = articulo.getCant();
					double recargo = articulo.getRecargo();
					// Only the first price of each item is used, and the item discount and
					// surcharge are stored without changing the subtotal.
					double precio = articulo.getPrecio()[0].getPrecio();
					double descuentoItem = articulo.getDescuentoItem();
					double subtotal = cantidad * precio;

					// A null code or description becomes empty text here, unlike the header
					// fields, which become NULL.
					codigo = (codigo == null) ? "''" : "'" + codigo.replace("'", "''") + "'";
					descrip = (descrip == null) ? "''" : "'" + descrip.replace("'", "''") + "'";

					sql = "INSERT INTO "
							+ "PedidoCuerpo"
							+ " (IdTapa, "
							+ "IdArticulo, "
							+ "CodigoArticulo, "
							+ "DetalleArticulo, "
							+ "Item, "
							+ "Cantidad, "
							+ "descuentoItem, "
							+ "recargoItem, "
							+ "Precio, "
							+ "SubTotal) VALUES("
							+ idTapa + ", " + idArt + ", " + codigo + ", "
							+ descrip + ", " + index + ", " + cantidad + ", "
							+ descuentoItem + ", " + recargo + ", "
							+ precio + ", " + subtotal + ");";

					statement.executeUpdate(sql);
					index++;
				}

			}

			statement.close();
			resul.close();
			return idTapa;
		} catch (SQLException e) {
			error = e.getMessage();
			// Each retry starts again from the header insert.
			if (error.contains("SQL error or missing database")) {
				createTables();
				return insertPedido(tapa, items, estado);
			} else if (errorColumnaRecargoItem(error)) {
				agregarCampoRecargoItemPedido();
				return insertPedido(tapa, items, estado);
			} else
				return -1;
		}
	}

	/**
	 * Deletes every order in the given state, using getPedidos with no limit and then borrarPedido
	 * on each header. The result of each deletion is not checked, and the method returns true once
	 * the loop ends.
	 */
	public static boolean deletePedidoEstado(long idEstado) {
		try {
			TapaPedido[] ped = getPedidos(idEstado, null);
			for (TapaPedido tapaPedido : ped) {
				borrarPedido(tapaPedido.getId());
			}
			return true;
		} catch (Exception e) {
			error = e.getMessage();
			System.out.println("Error 'borrando pedido' " + error);
			if (error.contains("SQL error or missing database")) {
				createTables();
				return deletePedidoEstado(idEstado);
			}
			return false;
		}
	}

	/**
	 * Sets the state of one header. It uses the shared connection as it stands, so it needs an
	 * earlier call to have opened it. True only when exactly one row changed.
	 */
	public static boolean actualizarPedidoEstado(long id, long estado) {
		try {
			String sql = "UPDATE PedidoTapa"
					+ " SET Estado = "
					+ estado + " WHERE " + "id" + " = "
					+ id + ";";

			Statement statement = conexion.createStatement();
			int resultado = statement.executeUpdate(sql);

			if (resultado == 1)
				System.out.println(" - PEDIDO " + id
						+ " TABLA_TAPA_PEDIDO_BORRADO");

			statement.close();

			if (resultado == 1)
				return true;
			return false;
		} catch (SQLException e) {
			error = e.getMessage();
			System.out.println("Error 'borrando pedido' " + error);
			if (error.contains("SQL error or missing database")) {
				createTables();
				return actualizarPedidoEstado(id, estado);
			}

			return false;
		}
	}

	/**
	 * Deletes the lines of one order and then its header, on the shared connection as it stands.
	 * The result depends only on the header deletion, so an order with no lines still returns
	 * true.
	 */
	public static boolean borrarPedido(long idTapa) {
		try {
			String sql = "DELETE FROM PedidoCuerpo"
					+ " WHERE IdTapa=" + idTapa + ";";
			Statement statement = conexion.createStatement();
			int resultado = statement.executeUpdate(sql);

			sql = "DELETE FROM PedidoTapa"
					+ " WHERE id=" + idTapa + ";";

			statement = conexion.createStatement();
			resultado = statement.executeUpdate(sql);
			statement.close();

			if (resultado > 0)
				return true;
			return false;
		} catch (SQLException e) {
			error = e.getMessage();
			if (error.contains("SQL error or missing database")) {
				createTables();
				return borrarPedido(idTapa);
			}

			return false;
		}
	}

	/**
	 * Clears the image of every article. The update counts every row, even those already NULL, so
	 * it returns true whenever Articulo has any row.
	 */
	public static boolean borrarFotos() {
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			String sql = "UPDATE Articulo SET Imagen = null;";
			Statement statement = conexion.createStatement();
			int resultado = statement.executeUpdate(sql);

			System.out.println(resultado + " fotos borradas..");

			statement.close();

			if (resultado > 0)
				return true;
			return false;
		} catch (SQLException e) {
			error = e.getMessage();
			if (error.contains("SQL error or missing database")) {
				createTables();
				return borrarFotos();
			}

			return false;
		}
	}

	/**
	 * Deletes all order lines and then all headers. It returns true only when at least one header
	 * was deleted.
	 */
	public static boolean borrarTodosPedidos() {
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			String sql = "DELETE FROM PedidoCuerpo;";
			Statement statement = conexion.createStatement();
			int resultado = statement.executeUpdate(sql);

			sql = "DELETE FROM PedidoTapa;";

			statement = conexion.createStatement();
			resultado = statement.executeUpdate(sql);
			statement.close();

			if (resultado > 0)
				return true;
			return false;
		} catch (SQLException e) {
			error = e.getMessage();
			if (error.contains("SQL error or missing database")) {
				createTables();
				return borrarTodosPedidos();
			}

			return false;
		}
	}

	/**
	 * Returns headers in one state, newest id first, capped at limit unless limit is null or -1.
	 * For example, estado 1 with limit 10 runs "select * from PedidoTapa where Estado= 1 order by
	 * id desc limit 10;". Other errors return null.
	 */
	public static TapaPedido[] getPedidos(long estado, Long limit) {

		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			ResultSet resultado = null;
			String sql;

			Statement consulta = conexion.createStatement();
			String limitSql = "";
			if(limit != null && limit != -1)
				limitSql = " order by id desc limit "+ limit + ";";
			else limitSql = " order by id desc ;";
			// The value Diccionario.TABLA_TAPA_PEDIDO_CAMPO_ESTADO_TODOS selects states 1, 0, 2
			// and 9 together, instead of a single state.
			if (estado == Diccionario.TABLA_TAPA_PEDIDO_CAMPO_ESTADO_TODOS)
				sql = "select * from PedidoTapa where "
						+ "Estado= 1"
						+ " or Estado= 0"
						+ " or Estado= 2"
						+ " or Estado= 9" + limitSql;
			else
				sql = "select * from PedidoTapa where "
						+ "Estado= " + estado + limitSql;

			resultado = consulta.executeQuery(sql);

			LinkedList<TapaPedido> lista = new LinkedList<TapaPedido>();
			while (resultado.next()) {
				lista.add(cursorToTapaPedido(resultado));
			}
			consulta.close();
			resultado.close();

			return lista.toArray(new TapaPedido[0]);
		} catch (SQLException e) {
			error = e.getMessage();
			if (error.contains("SQL error or missing database")) {
				createTables();
				return getPedidos(estado, limit);
			} else
				return null;
		}
	}

	/**
	 * Returns every line of one order as CuerpoPedidoCliente. With no ORDER BY, rows come in the
	 * order SQLite returns them. A missing recargoItem column is added, and the query runs again.
	 */
	public static CuerpoPedidoCliente[] getCuerpoPedido(long idTapa) {

		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			ResultSet resultado = null;

			Statement consulta = conexion.createStatement();
			resultado = consulta.executeQuery("select * from PedidoCuerpo"
					+ " where IdTapa="
					+ idTapa + ";");

			LinkedList<CuerpoPedidoCliente> lista = new LinkedList<CuerpoPedidoCliente>();
			while (resultado.next()) {
				lista.add(cursorToCuerpoPedido(resultado));
			}

			resultado.close();
			consulta.close();

			return lista.toArray(new CuerpoPedidoCliente[0]);
		} catch (SQLException e) {
			error = e.getMessage();
			if (error.contains("SQL error or missing database")) {
				createTables();
				return getCuerpoPedido(idTapa);
			} else if (errorColumnaRecargoItem(error)) {
				agregarCampoRecargoItemPedido();
				return getCuerpoPedido(idTapa);
			} else
				return null;
		}
	}

	/**
	 * Returns the lines of one order as Articulo objects, with quantity, discount, surcharge and
	 * the stored price, through cursorToCuerpoPedidoItem. It repairs tables and the recargoItem
	 * column the same way getCuerpoPedido does.
	 */
	public static LinkedList<Articulo> getCuerpoPedidoItems(long idTapa) {

		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			ResultSet resultado = null;

			Statement consulta = conexion.createStatement();
			resultado = consulta.executeQuery("select * from PedidoCuerpo"
					+ " where IdTapa="
					+ idTapa + ";");

			LinkedList<Articulo> lista = new LinkedList<Articulo>();
			while (resultado.next()) {
				lista.add(cursorToCuerpoPedidoItem(resultado));
			}

			resultado.close();
			consulta.close();

			return lista;
		} catch (SQLException e) {
			error = e.getMessage();
			if (error.contains("SQL error or missing database")) {
				createTables();
				return getCuerpoPedidoItems(idTapa);
			} else if (errorColumnaRecargoItem(error)) {
				agregarCampoRecargoItemPedido();
				return getCuerpoPedidoItems(idTapa);
			} else
				return null;
		}
	}

	/**
	 * True when the message matches any of the three wordings SQLite uses for a missing
	 * recargoItem: "has no column named" on insert, and the two "no such column" forms on select.
	 */
	public static boolean errorColumnaRecargoItem(String error) {

		if (!error.contains("has no column named recargoItem")
				&& !error.contains("no such column: PedidoCuerpo.recargoItem")
				&& !error.contains("no such column: 'recargoItem'"))
			return false;
		
		return true;
	}

	/**
	 * Builds one Articulo from a joined Articulo and ListaPrecio row, holding a single price for
	 * that row's list. System.gc is requested for every row.
	 */
	private static Articulo cursorToArticulo(ResultSet res) throws Exception {

		try {
			System.gc();
		} catch (Exception e) {}

		// The price is read as text and parsed, so a NULL price makes parseDouble throw, and the
		// load ends in the catch of getArticulos.
		String precio = res.getString("Precio");
		byte[] dataImagen = null;
		try {
			// A failure reading the image is printed and leaves it null, so one unreadable blob
			// does not stop the row from loading.
			dataImagen = res.getBytes("Imagen");
		} catch (Exception ex) {
			System.out.println("ExceptionImageError : " + ex.getMessage());
			ex.printStackTrace();
			dataImagen = null;
		}

		Precio preo = new Precio(res.getLong("idLista"),
				Double.parseDouble(precio));

		Articulo pro = new Articulo();
		pro.setId(res.getLong("id"));
		pro.setCodigo(res.getString("Codigo"));
		pro.setStock(res.getInt("Stock") * 1L);

		Precio[] p = new Precio[1];
		p[0] = preo;
		pro.setPrecio(p);
		pro.setDescripcion(res.getString("Detalle"));
		pro.setDivision1(res.getString("Division1"));
		pro.setDivision2(res.getString("Division2"));
		pro.setDivision3(res.getString("Division3"));
		pro.setDivision4(res.getString("Division4"));
		pro.setDivision5(res.getString("Division5"));
		pro.setImagen(dataImagen);
		pro.setTipoCarga(res.getString("TipoCarga"));
		pro.setDetalleCarga(res.getString("DetalleBulto"));
		pro.setUnidadesPorBulto(res.getLong("UnidadesPorBulto"));
		pro.setEstado(res.getInt("Estado") * 1L);
		// The date is kept as the text stored in SQLite, such as 1900-01-01 for the placeholder.
		pro.setActualizacion(res.getString("Actualizacion"));

		return pro;
	}

	/**
	 * Reads codigoCatalogo, Transporte and idVendedor, so a table without one of them raises the
	 * SQLException that getClientes and getCliente use to add it.
	 */
	private static Cliente cursorToCliente(ResultSet res) throws SQLException {

		Cliente cli = new Cliente();

		// The id is read with getInt before it is widened to long.
		cli.setId(res.getInt("id") * 1L);
		cli.setCuit(res.getString("CUIT"));
		cli.setDireccion(res.getString("Direccion"));
		cli.setLocalidad(res.getString("Localidad"));
		cli.setRazonSocial(res.getString("RazonSocial"));
		cli.setTelefono(res.getString("Telefono"));
		cli.setIdListaPrecio(res.getLong("idListaPrecio"));
		cli.setCodigoCatalogo(res.getLong("codigoCatalogo"));
		cli.setTransporte(res.getString("Transporte"));
		cli.setIdVendedor(res.getLong("idVendedor"));

		return cli;
	}

	/**
	 * Maps a header row. Estado and descuentoGral are not read, so they stay unset on the returned
	 * object.
	 */
	private static TapaPedido cursorToTapaPedido(ResultSet res)
			throws SQLException {

		TapaPedido pro = new TapaPedido();
		pro.setId(res.getLong("id"));
		pro.setFechaEmision(res.getString("Fecha"));
		pro.setIdCliente(res.getLong("IdCliente"));
		pro.setRazonSocialCliente(res.getString("RazonSocial"));
		pro.setIdVendedor(res.getLong("IdVendedor"));
		pro.setImporteTotal(res.getDouble("ImporteTotal"));
		pro.setComentario(res.getString("Comentario"));

		return pro;
	}

	/**
	 * Maps every line column. Reading recargoItem from an older table throws the SQLException that
	 * the callers use to add the column.
	 */
	private static CuerpoPedidoCliente cursorToCuerpoPedido(ResultSet res)
			throws SQLException {

		CuerpoPedidoCliente pro = new CuerpoPedidoCliente();
		pro.setId(res.getLong("id"));
		pro.setIdTapa(res.getLong("IdTapa"));
		pro.setIdArticulo(res.getLong("IdArticulo"));
		pro.setCodigoArticulo(res.getString("CodigoArticulo"));
		pro.setDetalleArticulo(res.getString("DetalleArticulo"));
		pro.setItem(res.getInt("Item"));
		pro.setCantidad(res.getDouble("Cantidad"));
		pro.setPrecio(res.getDouble("Precio"));
		pro.setSubtotal(res.getDouble("SubTotal"));
		pro.setRecargo(res.getDouble("recargoItem"));
		pro.setDescuento(res.getDouble("descuentoItem"));

		return pro;
	}

	/**
	 * Turns an order line back into an Articulo. Its single Precio uses list id -1 and holds the
	 * price stored on the line, not one from ListaPrecio. Estado is set to 0.
	 */
	private static Articulo cursorToCuerpoPedidoItem(ResultSet res)
			throws SQLException {

		Articulo pro = new Articulo();
		pro.setId(res.getLong("IdArticulo"));
		pro.setCant(res.getDouble("Cantidad"));
		pro.setCodigo(res.getString("CodigoArticulo"));
		pro.setDescripcion(res.getString("DetalleArticulo"));
		pro.setEstado(0L);
		pro.setRecargo(res.getDouble("recargoItem"));
		pro.setDescuentoItem(res.getDouble("descuentoItem"));

		Precio preo = new Precio(-1L, res
				.getDouble("Precio"));
		Precio[] p = new Precio[1];
		p[0] = preo;
		pro.setPrecio(p);

		return pro;
	}

	/**
	 * Finds the article id by trimmed code, with the code bound as given. It deletes that
	 * article's prices first and then the article, and returns true when the article row was
	 * deleted. Errors set error and return false, with no repair.
	 */
	public static boolean eliminarArticulo(String codigo) {
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			String sql = "SELECT id FROM Articulo WHERE TRIM("
					+ "Codigo)=?;";

			PreparedStatement consultaId = conexion.prepareStatement(sql);
			consultaId.setString(1, codigo);

			ResultSet res = consultaId.executeQuery();
			long id = res.getLong("id");
			res.close();
			consultaId.close();

			Statement statement = conexion.createStatement();

			// Prices are removed before the article, so no ListaPrecio row is left pointing at a
			// deleted id.
			sql = "DELETE FROM ListaPrecio WHERE "
					+ "idArt=" + id + ";";
			int resultado = statement.executeUpdate(sql);

			sql = "DELETE FROM Articulo WHERE "
					+ "id=" + id + ";";

			resultado = statement.executeUpdate(sql);


			statement.close();

			if (resultado > 0)
				return true;
			return false;
		} catch (SQLException e) {
			error = e.getMessage();

			return false;
		}
	}
	/**
	 * Returns the largest id in PedidoTapa, read from the one-row result, or -1 when the query
	 * fails.
	 */
	public static Long getTapaPedidoLastID() {
		try {
			if (conexion == null || conexion.isClosed())
				conexion = conectar();

			String sql = "SELECT id FROM "
					+ "PedidoTapa ORDER BY " 
					+ "id desc limit 1;";

			Statement statement = conexion.createStatement();

			ResultSet res = statement.executeQuery(sql);
			long id = res.getLong("id");

			res.close();
			statement.close();

			return id;
		} catch (SQLException e) {
			error = e.getMessage();
			return -1L;
		}
	}

}
