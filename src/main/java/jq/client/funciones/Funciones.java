/*
 * Connects the catalogue's Swing window to the remote web service, the local database and an FTP
 * photo store. Each web call builds a signature from the user and password stored in Data and
 * sends it through an Interfaz. Failures come back through the shared msj_error field and the
 * conectado and correct_user flags, often with a dialog on the given window as well.
 * initTablaArticulos is the central path: it loads the division labels, waits for unsent orders,
 * fetches articles from the service or the local tables, starts a background photo refresh and
 * rebuilds the article table and division combos. The static RECUPERANDO_ARTICULOS_WEBSERVICE flag
 * coordinates that refresh with order sending, which either waits for it or cuts it off.
 */
package jq.client.funciones;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.xml.bind.DatatypeConverter;

import jq.catalogo.entities.Articulo;
import jq.catalogo.entities.Cliente;
import jq.catalogo.entities.CuerpoPedido;
import jq.catalogo.entities.GetArticulosCodigosResponse;
import jq.catalogo.entities.GetArticulosResponse;
import jq.catalogo.entities.GetArticulosRubroResponse;
import jq.catalogo.entities.GetCheckFirmaResponse;
import jq.catalogo.entities.GetClientesResponse;
import jq.catalogo.entities.GetDefaultsResponse;
import jq.catalogo.entities.GetImagenResponse;
import jq.catalogo.entities.GetImagenesArticulosFTPConexion;
import jq.catalogo.entities.GetSavePedidoResponse;
import jq.catalogo.entities.GetUsuariosWSResponse;
import jq.catalogo.entities.JQFirma;
import jq.catalogo.entities.TapaPedido;
import jq.catalogo.entities.Usuario;
import jq.catalogo.service.Interfaz;
import jq.catalogo.service.ProtocoloInterfaz;
import jq.catalogo.service.Varios;
import jq.client.db.Conexion;
import jq.client.db.Diccionario;
import jq.client.main.AddArticulo;
import jq.client.main.Principal;
import jq.client.main.VariosUI;
import jq.client.varios.JQActionListener;
import jq.client.varios.Worker;
import jq.client.varios.WorkerPedidosEnviados;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import reportes.ConsultaDatasourceJSONArray;
import reportes.ReporteGenerico;

public class Funciones {
	/**
	 * Set to true when order sending closes the service connections in the middle of a refresh, so
	 * getArticulosWebService does not show an error dialog for a failure that was requested. Each
	 * send resets it to false before deciding again.
	 */
	private static boolean CORTE_ACTUALIZACION_MANUAL = false;
	/**
	 * True while an article refresh is talking to the service. yaSeGraboPedidoWS and
	 * grabarPedidoWS poll it and do not contact the service until it is false. initTablaArticulos
	 * clears it at its end.
	 */
	public static boolean RECUPERANDO_ARTICULOS_WEBSERVICE = false;

	// label por defecto de los combo filtros
	public static String labelSeleccionar = "<SELECCIONAR>";

	/**
	 * Validates the given credentials against the service. A rejection shows a dialog worded for
	 * registering or for logging in (chosen by save) and returns false. An acceptance with save
	 * stores the registration, applies the defaults, copies the user into Data and loads the
	 * article table from local data. If storing the registration fails, a dialog is shown and the
	 * method falls through to return false. Without save, an accepted login returns true and
	 * changes nothing else.
	 */
	public boolean checkFirma(Principal context, String user, String pass, boolean save) {
		try {
			JQFirma firma;
			// Both flags are reset before the call, so later paths only need to lower conectado or
			// raise correct_user.
			conectado = true;
			correct_user = false;
			firma = new JQFirma(user, pass);
			Interfaz myInter = new Interfaz();
			GetCheckFirmaResponse res = myInter.checkFirma(firma);
			correct_user = res.isCorrect();
			if (!correct_user) {
				if (save) {
					JOptionPane.showMessageDialog(context, "Error registrando Usuario. " + res.getError(), "Error",
							JOptionPane.ERROR_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(context, "Error ingresando. " + res.getError(), "Error",
							JOptionPane.ERROR_MESSAGE);
				}
				// Only the shared internet-error text means the client is offline. A wrong
				// password, for example, leaves conectado true.
				if (res.getError().equals(ProtocoloInterfaz.msj_error_internet)) {
					conectado = false;
				}
				return false;
			} else {
				Cliente cliRelacionado = res.getUsuario().getClienteRelacionado();
				String error = null;
				if (save) {
					error = Data.savePropertiesRegister(user, pass, res.getUsuario().isVendedor(),
							res.getUsuario().getIdClientVendedor(), cliRelacionado);
				}
				// error stays null when save is false, so a plain login that the service accepts
				// reaches the success branch.
				if (error != null) {
					JOptionPane.showMessageDialog(context, "Error registrando Usuario. " + error, "Error",
							JOptionPane.ERROR_MESSAGE);
				} else {
					if (save) {
						// The defaults come with the signature, as in checkFirma(context); the
						// article table of a client's user needs them.
						if (res.getDefaults().getDefaults() != null) {
							initDefaultsValues(context, Varios.toJSONObject(res.getDefaults().getDefaults()));
						}
						Data.usuario = user;
						Data.pass = pass;
						Data.idClienteVendedor = res.getUsuario().getIdClientVendedor();
						Data.isVendedor = res.getUsuario().isVendedor();
						Data.clienteSeleccionado = cliRelacionado;
						System.out.println(" - initTablaArticulos(context, false, false, false);");
						// With fromWS false, initTablaArticulos reads articles from the local
						// database and only goes to the service if the local table is empty.
						initTablaArticulos(context, false, false, false, false);
					}
					return true;
				}
			}
		} catch (Exception e) {
			// "Connection refused" and "Connection timed out" messages are replaced by the shared
			// internet-error text and mark the client offline. Other messages are shown as they
			// are.
			msj_error = e.getMessage();
			if (msj_error != null) {
				if (msj_error.contains("Connection refused") || msj_error.contains("Connection timed out")) {
					conectado = false;
					msj_error = ProtocoloInterfaz.msj_error_internet;
				}
			}
			JOptionPane.showMessageDialog(context, "Error registrando Usuario. " + msj_error, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	/**
	 * Probes the service with the stored credentials. It returns true, with conectado raised, only
	 * when the response carries no error. conectado starts false, so every other path leaves it
	 * false. An error other than the internet one is kept in msj_error. An exception also clears
	 * correct_user.
	 */
	public boolean checkConection(Principal context) {
		try {
			conectado = false;
			JQFirma firma = new JQFirma(Data.usuario, Data.pass);
			Interfaz myInter = new Interfaz();
			GetCheckFirmaResponse res = myInter.checkFirma(firma);
			correct_user = res.isCorrect();
			if (res.getError() != null) {
				if (res.getError().equals(ProtocoloInterfaz.msj_error_internet)) {
					conectado = false;
					return false;
				} else {
					msj_error = res.getError();
					return false;
				}
			} else {
				conectado = true;
				return true;
			}
		} catch (Exception e) {
			correct_user = false;
			e.printStackTrace();
			String msn = e.getMessage();
			if (msn != null) {
				if (msn.contains("Connection refused")) {
					conectado = false;
					msn = ProtocoloInterfaz.msj_error_internet;
				}
			}
			return false;
		}
	}

	/**
	 * Revalidates the stored credentials after registration. On success it confirms with a dialog,
	 * applies the defaults from the response and copies the vendor data into Data. On an internet
	 * error, or on any exception, the defaults are read from the local store instead, so the
	 * window can still be configured offline. It returns true only on the success path.
	 */
	public boolean checkFirma(Principal context) {
		try {
			JQFirma firma;
			conectado = true;
			firma = new JQFirma(Data.usuario, Data.pass);
			Interfaz myInter = new Interfaz();
			GetCheckFirmaResponse res = myInter.checkFirma(firma);
			if (res.isCorrect()) {
				Cliente cliRelacionado = res.getUsuario().getClienteRelacionado();
				JOptionPane.showMessageDialog(context, "Usuario registrado exitosamente.", "Usuario Registrado",
						JOptionPane.INFORMATION_MESSAGE);
				GetDefaultsResponse defaul = res.getDefaults();
				if (defaul.getDefaults() != null) {
					String defa = defaul.getDefaults();
					JSONObject def = Varios.toJSONObject(defa);
					initDefaultsValues(context, def);
				}
				Data.idClienteVendedor = res.getUsuario().getIdClientVendedor();
				Data.isVendedor = res.getUsuario().isVendedor();
				// A null related client keeps the client that is already selected.
				if (cliRelacionado != null) {
					Data.clienteSeleccionado = cliRelacionado;
				}
			} else {
				JOptionPane.showMessageDialog(context, "Error registrando Usuario. " + res.getError(), "Error",
						JOptionPane.ERROR_MESSAGE);
				if (res.getError().equals(ProtocoloInterfaz.msj_error_internet)) {
					JSONObject def = Data.getDefaults(context);
					initDefaultsValues(context, def);
					conectado = false;
				}
				return false;
			}
		} catch (Exception e) {
			String msn = e.getMessage();
			// On any exception the local defaults are applied before the message is inspected, so
			// the window is configured whatever the cause.
			JSONObject def = Data.getDefaults(context);
			initDefaultsValues(context, def);
			if (msn != null) {
				// Unlike the other checks, this one also counts "No route to host" as offline.
				if (msn.contains("Connection refused") || msn.contains("Connection timed out")
						|| msn.contains("No route to host")) {
					conectado = false;
					msn = ProtocoloInterfaz.msj_error_internet;
				}
			}
			JOptionPane.showMessageDialog(context, "Error registrando Usuario. " + msn, "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Text of the last failure. Callers read it after a false, null or -1 result. Every method
	 * here overwrites it, including the FTP download that runs on the photo thread.
	 */
	public String msj_error;
	public boolean conectado;
	public boolean correct_user;
	public String fechaAnteriorActu;

	/**
	 * Returns the photo text from the service, which actualizarFotoWS decodes as Base64. It
	 * returns null with msj_error set when there is no response or the error is non-empty; an
	 * empty error string counts as success. The date is passed through unchanged.
	 */
	public String getFotoWS(String codigo, String fechaActualizacion) {
		String imagenBytes = null;
		GetImagenResponse result;
		Interfaz myInter = new Interfaz();
		result = myInter.getFoto(codigo, fechaActualizacion);
		if (result == null) {
			msj_error = "Error recuperando la foto.";
			return null;
		}
		if (result.getError() != null && !result.getError().isEmpty()) {
			msj_error = result.getError();
			return null;
		}
		try {
			imagenBytes = result.getImagenBytes();
		} catch (Exception e) {
			msj_error = e.getMessage();
			return null;
		}
		return imagenBytes;
	}

	/**
	 * retorna mensaje de error (si hubo)
	 * 
	 * @param main
	 * @param codigo
	 * @return
	 */
	public String actualizarFotoWS(Principal main, String codigo) {
		// Trims the code, fetches and decodes the photo, then updates both the in-memory article
		// (found by exact code key) and its row in the local database. It returns null on success,
		// otherwise the message to show.
		byte imagenB[] = null;
		String error = null;
		if (codigo != null) {
			codigo = codigo.trim();
		}
		if (codigo == null || codigo.isEmpty()) {
			error = "El codigo ingresado no es válido.";
		} else {
			String imagen = getFotoWS(codigo, null);
			try {
				if (imagen != null) {
					imagenB = DatatypeConverter.parseBase64Binary(imagen);
				}
			} catch (Exception e) {
				error = e.getMessage();
			}
			if (imagenB != null) {
				Articulo art = getArticulo(main, codigo);
				if (art != null) {
					art.setImagen(imagenB);
					if (Conexion.updateFotoArticulos(art.getId(), imagenB)) {
						return null;
					} else {
						error = "Error actualizando foto. " + Conexion.error;
					}
				} else {
					error = "No se pudo recuperar los datos del articulo seleccionado.";
				}
			} else {
				// No message yet means getFotoWS returned null. That covers a service error as
				// well as an article without a photo, and both are reported as a missing photo.
				if (error == null) {
					error = "El articulo no tiene una foto cargada.";
				}
			}
		}
		return error;
	}

	/**
	 * Logs in to the FTP server and lists regular files in dirToSearch. When a date is given, only
	 * files whose server timestamp is strictly after it are listed. Each listed file is downloaded
	 * and its bytes are stored in the local database under the file name up to the first dot. The
	 * method returns those codes; for example "A123.jpg" gives "A123". On an IOException it
	 * returns null and sets msj_error.
	 */
	private LinkedList<String> descargarFotosFTP(final Principal main, String host, String usuario, String clave,
			String dirToSearch, final Date fechaActualizacion) {
		LinkedList<String> codigosActualizados = new LinkedList<String>();
		FTPClient ftpClient = new FTPClient();
		try {
			// Runs a system firewall command and waits for it to finish. ejecutarComando ignores
			// any failure, so the connection is attempted either way.
			ejecutarComando("netsh advfirewall set global StatefulFtp disable");
			try {
				File dir = new File("./temp");
				dir.mkdir();
			} catch (Exception e) {
			}
			String puerto = null;
			// The host may carry a port after a colon. For example "server:2121" connects to
			// "server" on port 2121; without a colon the client's default port is used.
			if (host != null && host.contains(":")) {
				puerto = host.substring(host.indexOf(":") + 1);
				host = host.substring(0, host.indexOf(":"));
			}
			if (puerto != null) {
				ftpClient.connect(host, Integer.parseInt(puerto));
			} else {
				ftpClient.connect(host);
			}
			ftpClient.login(usuario, clave);
			// Passive mode has the client open the data connection, and binary type keeps the
			// image bytes unchanged.
			ftpClient.enterLocalPassiveMode();
			ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
			FTPFileFilter filter = new FTPFileFilter() {

				@Override
				public boolean accept(FTPFile ftpFile) {
					if (fechaActualizacion != null) {
						if (!ftpFile.isFile() || !ftpFile.getTimestamp().getTime().after(fechaActualizacion)) {
							return false;
						}
						return true;
					} else {
						return ftpFile.isFile();
					}
				}
			};

			FTPFile[] result = ftpClient.listFiles(dirToSearch, filter);
			if (result != null) {
				if (result.length > 0) {
					// iterates over the files and prints details for each
					int index = 0;
					int cant = result.length;
					// One temporary file name is used for the whole run. Each download opens a new
					// FileOutputStream on it, which truncates the previous photo's bytes.
					File localFile = new File(".\\temp\\temp" + Calendar.getInstance().getTimeInMillis() + ".jpg");
					for (FTPFile aFile : result) {
						index++;
						main.setInfo("Actualizando foto " + index + "/" + cant);
						System.out.println(aFile.getName() + " - " + aFile.getTimestamp().getTime());
						try {
							if (!localFile.exists()) {
								localFile.createNewFile();
							}
						} catch (Exception a) {
						}
						boolean success = false;
						boolean descargado = false;
						// The body runs once: it either completes a retrieveFile and sets
						// descargado, or breaks on an exception with success still false.
						do {
							try (FileOutputStream fout = new FileOutputStream(localFile)) {
								// The remote path is dirToSearch concatenated with the name, so
								// the source directory must end with a path separator.
								success = ftpClient.retrieveFile(dirToSearch + aFile.getName(), fout);
								fout.flush();
								descargado = true;
							} catch (Exception a) {
								// Another try would fail the same way: this photo is not updated.
								break;
							}
						} while (!descargado);
						if (success) {
							Path path = Paths.get(localFile.getAbsolutePath());
							if (path != null) {
								// The stored bytes are read back from the temporary file, and the
								// article key is the file name cut at its first dot.
								success = Conexion.updateFotoArticulos(
										aFile.getName().substring(0, aFile.getName().indexOf(".")),
										Files.readAllBytes(path));
								if (success) {
									System.out.println("Articulo " + aFile.getName() + ". Foto Actualizada.");
									codigosActualizados.add(aFile.getName().substring(0, aFile.getName().indexOf(".")));
								}
							}
						} else {
							System.out.println("Articulo " + aFile.getName() + ". Error recuperando foto.");
						}
					}
				}
			}
			// Logout and disconnect happen only when no IOException was thrown.
			ftpClient.logout();
			ftpClient.disconnect();
		} catch (IOException ex) {
			msj_error = ex.getMessage();
			ex.printStackTrace();
			return null;
		}
		return codigosActualizados;
	}

	/**
	 * Starts the command and blocks until the process exits. Any exception is swallowed, so the
	 * caller always continues.
	 */
	private void ejecutarComando(String executeCmd) {
		try {
			Process runtimeProcess = Runtime.getRuntime().exec(executeCmd);
			runtimeProcess.waitFor();
		} catch (Exception a) {

		}
	}

	/**
	 * False while the photo thread runs and set back to true when it ends, including after an
	 * exception inside it.
	 */
	public static boolean terminatedFotos = false;

	/**
	 * Starts the photo refresh on main.threadActualizarFotos and returns at once. The thread waits
	 * 3 s, then picks the reference date: the stored photo date, else fechaPosibleArts, or none
	 * when todas is set. It downloads newer photos and stores a new photo date only when there is
	 * no error. Finally it appends the result to the status text captured before the thread
	 * started.
	 */
	public void threadUpdateFotos(final Principal main, final String fechaPosibleArts, final boolean todas) {
		final String infoPrevia = main.getInfo();
		main.threadActualizarFotos = new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("POR ACTUALIZAR FOTOS ! ! ");
				terminatedFotos = false;
				String infoNueva = "";
				try {
					try {
						Thread.sleep(3000);
					} catch (Exception a) {
					}
					System.gc();
					String fecha = Conexion.getUltimaActualizacion(Conexion.KEY_FECHA_ACTUALIZACION_ARTICULOS_FOTOS);
					if (fecha == null) {
						fecha = fechaPosibleArts;
					}
					if (todas) {
						fecha = null;
					}
					Date fechaActu = null;
					if (fecha != null) {
						// stringToDate returns null for text it cannot parse. That has the same
						// effect as todas: the FTP filter then accepts every file.
						fechaActu = stringToDate(fecha, "yyyy-MM-dd HH:mm:ss", "GMT-6");
					}
					// The time is taken before downloading and saved only on success, so photos
					// changed during a download are picked up by the next run.
					Date fechaActuFotos = Calendar.getInstance().getTime();
					String error = solicitarBakupFotosRestaurar(main, fechaActu);
					if (error == null) {
						infoNueva = "Fotos Actualizadas.";
						fecha = dateToString(fechaActuFotos, "yyyy-MM-dd HH:mm:ss");
						Conexion.setUltimaActualizacion(fecha, Conexion.KEY_FECHA_ACTUALIZACION_ARTICULOS_FOTOS);
					} else {
						infoNueva = "Error actualizando fotos, " + error;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				terminatedFotos = true;
				main.setInfo(infoPrevia + " - " + infoNueva);
			}

			// Asks the service for the FTP host, user, password and folders. If a field is
			// missing, it returns the service error, or a generic message when that error and all
			// the fields it checks are null. Otherwise it downloads the photos and refreshes the
			// image of each in-memory article whose trimmed code matches. It returns null on
			// success. Its local msj_error hides the instance field, so a failed download copies
			// the field through Funciones.this.
			private String solicitarBakupFotosRestaurar(Principal main, Date fecha) throws Exception {
				JQFirma firma = new JQFirma(Data.usuario, Data.pass);
				Interfaz inter = new Interfaz();
				GetImagenesArticulosFTPConexion datosConexion = inter.getFotosArticulosConexionFTP(firma);
				String msj_error = null;
				if (datosConexion.host == null || datosConexion.usuario == null || datosConexion.clave == null
						|| datosConexion.origen == null || datosConexion.destino == null) {
					if (datosConexion.getError() == null && datosConexion.host == null && datosConexion.clave == null
							&& datosConexion.usuario == null && datosConexion.origen == null) {
						/*
						 * Hubo problemas al consumir el servicio web... se informa el error; la
						 * proxima actualizacion de fotos vuelve a consultar.
						 */
						datosConexion.setError("[Exception] No se pudo recuperar datos de la conexion.");
					}
					msj_error = (datosConexion.getError());
				} else if (datosConexion.host == "" || datosConexion.usuario == "" || datosConexion.clave == ""
						|| datosConexion.origen == "" || datosConexion.destino == "") {
					msj_error = (datosConexion.getError());
				} else {
					main.setInfo("Descargando fotos...");
					System.out.println("Host: " + datosConexion.host);
					System.out.println("Usuario: " + datosConexion.usuario);
					LinkedList<String> codigosActualizados = descargarFotosFTP(main, datosConexion.host,
							datosConexion.usuario, datosConexion.clave, datosConexion.origen, fecha);
					if (codigosActualizados != null) {
						// For each updated code, the loop scans the articles until the first
						// trimmed-code match. The cost grows with codes times articles.
						for (String string : codigosActualizados) {
							if (string != null) {
								for (Articulo articulo : main.articulosTodos.values()) {
									if (articulo != null) {
										if (articulo.getCodigo() != null) {
											if (articulo.getCodigo().trim().equals(string.trim())) {
												articulo
														.setImagen(Conexion.getFotoArticulo(string.trim()));
												break;
											}
										}
									}
								}
							}
						}
						main.setInfo("Fotos ACTUALIZADAS...");
					} else {
						msj_error = Funciones.this.msj_error;
					}
				}
				return msj_error;
			}
		});
		main.threadActualizarFotos.start();
	}

	/**
	 * A null date is formatted as the current time.
	 */
	public String dateToString(Date fechaActu, String formato) {
		if (fechaActu == null) {
			fechaActu = Calendar.getInstance().getTime();
		}
		SimpleDateFormat sdf = new SimpleDateFormat(formato);
		return sdf.format(fechaActu);
	}

	/**
	 * Null text gives the current time, and unparseable text gives null. The time zone applies
	 * only when given: a time of 12:00:00 read in GMT-6 is the instant 18:00:00 UTC.
	 */
	public Date stringToDate(String fecha, String formato, String parseToTimeZone) {
		try {
			Calendar cale = Calendar.getInstance();
			if (fecha == null) {
				return cale.getTime();
			}
			DateFormat formatter = new SimpleDateFormat(formato);
			if (parseToTimeZone != null) {
				formatter.setTimeZone(TimeZone.getTimeZone(parseToTimeZone));
			}
			return formatter.parse(fecha);
		} catch (Exception e) {
			return null;
		}
	}

	private Articulo getArticulo(Principal main, String codigo) {
		// Exact map lookup by code. The caller's trim is the only normalisation.
		return main.articulosTodos.get(codigo);
	}

	/**
	 * Returns the codes of articles changed since the given date. On an error, or on an exception,
	 * it returns null with msj_error set.
	 */
	protected String[] getCodigosArticulosActualizados(String fechaActualiza) {
		try {
			JQFirma firma = new JQFirma(Data.usuario, Data.pass);
			Interfaz myInter = new Interfaz();
			GetArticulosCodigosResponse res = myInter.getCodigosArticulosActualizados(firma, fechaActualiza);
			if (res.getError() == null) {
				return res.getCodigos();
			} else {
				msj_error = res.getError();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msj_error = e.getMessage();
			return null;
		}
	}

	/**
	 * Returns how many articles the service sent (0 when none) or -1 on failure. Local articles
	 * are loaded first if memory is empty, and with one article or none the download is forced to
	 * be complete. Otherwise only changes since the stored article date are requested. The new
	 * update time and the label change only when the local update succeeds. An exception also
	 * starts a background thread that mails a failure report.
	 */
	public int getArticulosWebService(final Principal context, final long idListaPrecio, boolean todos) {
		try {
			int result = -1;
			JQFirma firma = new JQFirma(Data.usuario, Data.pass);
			String fecha = null;
			if (context.articulosTodos == null || context.articulosTodos.size() < 1) {
				Conexion.getArticulos(context, idListaPrecio);
			}
			System.out.println("getArticulosWebService :: " + context.articulosTodos.size() + " articulos");
			if (!todos) {
				if (context.articulosTodos == null || context.articulosTodos.size() <= 1) {
					todos = true;
				}
			}
			if (!todos) {
				fecha = Utiles.getFechaToBaseDatos(Conexion.getUltimaActualizacion(Conexion.KEY_FECHA_ACTUALIZACION_ARTICULOS));
			}
			System.out.println("getArticulosWebService :: " + fecha + " ultima actualizacion");
			Interfaz myInter = new Interfaz();
			GetArticulosResponse res = myInter.getArticulos(firma, idListaPrecio, fecha);
			boolean actualizado = false;
			if (res.getError() == null) {
				System.out.println("error == null");
				if (res.getArticulos() != null && res.getArticulos().length > 0) {
					result = res.getArticulos().length;
					System.out.println("Articulos Recuperados - Actualizando Base Local - Cant: " + result);
					actualizado = Conexion.updateArticulos(context, res.getArticulos());
				} else {
					System.out.println("no hay articulos a actualizar!");
					actualizado = true;
					result = 0;
				}
				if (actualizado) {
					String ultimaActualizacion = Utiles.getFechaToShow("/") + " " + Utiles.getHoraActual();
					Conexion.setUltimaActualizacion(ultimaActualizacion, Conexion.KEY_FECHA_ACTUALIZACION_ARTICULOS);
					if (context.articulosTodos != null) {
						context.lblActualizacion.setText(
								"Ultima Actualizacion " + ultimaActualizacion + " - Cant. Productos: " + context.articulosTodos.size());
					} else {
						context.lblActualizacion.setText("Ultima Actualizacion " + ultimaActualizacion);
					}
					conectado = true;
					return result;
				}
				return -1;
			} else {
				msj_error = res.getError();
				// The dialog is skipped when order sending cut the refresh off on purpose.
				if (!CORTE_ACTUALIZACION_MANUAL) {
					JOptionPane.showMessageDialog(context, "Error recuperando los productos. " + msj_error,
							"Error", JOptionPane.ERROR_MESSAGE);
				}
				return -1;
			}
		} catch (Exception e) {
			// The report is mailed on its own thread so the caller gets -1 at once. A failure to
			// send is only printed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String to[] = { "soporte@catalogo.example" };
						String subject = "[JQCatalogo Failed] - getArticulosWS";
						String body = "JQCatalogo Falla " + " - getArticulosWS" + "\n - Error Message: "
								+ e.getMessage() + "\n - Error Cause: " + e.getCause() + "\n - Error StackTrace: "
								+ e.getStackTrace() + "\n\n" + "" + "WS URL: " + Data.WS_URL + "\n" + "Download Update: "
								+ Data.downloadZip;
						Utiles.sendEmail(to, subject, body, null, new DatosCuentaMail());
					} catch (Exception exx) {
						System.out.println("ThreadMail");
						exx.printStackTrace();
					}
				}
			}).start();
			e.printStackTrace();
			msj_error = e.getMessage();
			if (msj_error == null) {
				msj_error = e.toString();
			}

			return -1;
		}
	}

	/**
	 * Requests all articles with list -1 and no date, loading local articles first if memory is
	 * empty. It returns the service's array, or null after a dialog on an error or exception.
	 */
	public Articulo[] getArticulosPromocionesWS(Principal context) {
		try {
			JQFirma firma = new JQFirma(Data.usuario, Data.pass);
			String fecha = null;
			if (context.articulosTodos == null || context.articulosTodos.size() < 1) {
				Conexion.getArticulos(context, -1);
			}
			Interfaz myInter = new Interfaz();
			GetArticulosResponse res = myInter.getArticulos(firma, -1, fecha);
			if (res.getError() == null) {
				return res.getArticulos();
			} else {
				msj_error = res.getError();
				JOptionPane.showMessageDialog(context, "Error recuperando los productos. " + msj_error, "Error",
						JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String to[] = { "soporte@catalogo.example" };
						String subject = "[JQCatalogo Failed] - getArticulosPromocionesWS";
						String body = "JQCatalogo Falla " + " - getArticulosWS" + "\n - Error Message: "
								+ e.getMessage() + "\n - Error Cause: " + e.getCause() + "\n - Error StackTrace: "
								+ e.getStackTrace() + "\n\n" + "" + "WS URL: " + Data.WS_URL + "\n" + "Download Update: "
								+ Data.downloadZip;
						Utiles.sendEmail(to, subject, body, null, new DatosCuentaMail());
					} catch (Exception exx) {
						System.out.println("ThreadMail");
						exx.printStackTrace();
					}
				}
			}).start();
			e.printStackTrace();
			msj_error = e.getMessage();
			JOptionPane.showMessageDialog(context, "Error recuperando los productos. " + msj_error, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}

	/**
	 * Loads the defaults first when the promotion IDs are unknown, then asks for the novelty
	 * articles. It returns null with msj_error set when the response carries an error.
	 */
	public Articulo[] getNovedadesWS(Principal context) {
		try {
			if (Data.promociones_ids == null) {
				initDefaults(context);
			}
			JQFirma firma = new JQFirma(Data.usuario, Data.pass);
			Interfaz myInter = new Interfaz();
			GetArticulosResponse res = myInter.getNovedades(firma);
			msj_error = res.getError();
			if (msj_error != null) {
				return null;
			} else {
				return res.getArticulos();
			}
		} catch (Exception e) {
			msj_error = e.getMessage();
			JOptionPane.showMessageDialog(context, "Error recuperando los productos. " + msj_error, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}

	/**
	 * Keeps the given articles whose id is in the comma-separated promotion list from the
	 * defaults. For example "12, 40" keeps ids 12 and 40 and stops scanning once both are found. A
	 * null list gives an empty array. A non-numeric ID throws, which shows a dialog and returns
	 * null.
	 */
	public Articulo[] getPromocionesWS(Principal context, Articulo[] articulosTodos) {
		try {
			if (Data.promociones_ids == null) {
				initDefaults(context);
			}
			String ids = Data.promociones_ids;
			LinkedList<Articulo> promo = new LinkedList<Articulo>();
			if (ids == null) {
				return new Articulo[0];
			}
			String listaIDs[] = ids.split(",");
			for (Articulo art : articulosTodos) {
				for (String idTmp : listaIDs) {
					if (art.getId() == Long.parseLong(idTmp.trim())) {
						promo.add(art);
						break;
					}
				}
				// The early stop compares counts, so repeated IDs in the list let the scan run to
				// the end.
				if (promo.size() == listaIDs.length) {
					break;
				}
			}
			return promo.toArray(new Articulo[0]);
		} catch (Exception e) {
			msj_error = e.getMessage();
			JOptionPane.showMessageDialog(context, "Error recuperando los productos.  " + msj_error, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}

	public boolean getClientesWS(Principal context, boolean todos) {
		JQFirma firma;
		try {
			firma = new JQFirma(Data.usuario, Data.pass);
			String fecha = null;
			if (!todos) {
				fecha = Utiles.getFechaToBaseDatos(Conexion.getUltimaActualizacion(Conexion.KEY_FECHA_ACTUALIZACION_CLIENTES));
			}
			Interfaz myInter = new Interfaz();
			GetClientesResponse res = myInter.getClientes(firma, null, fecha,
					Data.isVendedor ? Data.idClienteVendedor : -1);
			if (res.getError() == null) {
				if (res.getLista() != null && res.getLista().length > 0 && res.getLista()[0] != null) {
					if (!Conexion.updateClientes(res.getLista())) {
						JOptionPane.showMessageDialog(context, "Error actualizando los clientes. " + Conexion.error,
								"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
				String ultimaActualizacion = Utiles.getFechaToShow("/") + " " + Utiles.getHoraActual();
				Conexion.setUltimaActualizacion(ultimaActualizacion, Conexion.KEY_FECHA_ACTUALIZACION_CLIENTES);
				Data.saveProperties(context, Data.color_fondo, Data.letras_font, Data.cant_decimales, Data.color_letra);
				return true;
			} else {
				msj_error = res.getError();
				System.out.println(msj_error);
				JOptionPane.showMessageDialog(context, "Error recuperando los clientes. " + msj_error, "Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} catch (Exception e) {
			msj_error = e.getMessage();
			System.out.println(msj_error);
			JOptionPane.showMessageDialog(context, "Error recuperando los clientes. " + msj_error, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	/**
	 * Asks the service whether this order header is already stored. If a refresh is running, it
	 * closes the service connections without asking, marks the cut and waits 3.5 s. It then waits
	 * in 3 s steps for the flag to clear. It returns false on an exception.
	 */
	public boolean yaSeGraboPedidoWS(Principal context, TapaPedido tapa) {
		try {
			GetSavePedidoResponse res;
			JQFirma firma;
			CORTE_ACTUALIZACION_MANUAL = false;
			if (RECUPERANDO_ARTICULOS_WEBSERVICE) {
				ProtocoloInterfaz proto;
				try {
					proto = new ProtocoloInterfaz();
					proto.cerrarConexiones();
					RECUPERANDO_ARTICULOS_WEBSERVICE = false;
					CORTE_ACTUALIZACION_MANUAL = true;
					try {
						Thread.sleep(3500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			// The refresh clears this flag when it ends, so this loop blocks the calling thread
			// until then.
			while (RECUPERANDO_ARTICULOS_WEBSERVICE) {
				try {
					Thread.sleep(3000);
				} catch (Exception t) {
				}
			}
			firma = new JQFirma(Data.usuario, Data.pass);
			Interfaz myInter = new Interfaz();
			res = myInter.isPedidoSaved(firma, tapa);
			msj_error = res.getError();
			return res.isSaved();
		} catch (Exception e) {
			msj_error = e.getMessage();
		}
		return false;
	}

	/**
	 * Sends the order header and its items. During a refresh the user is asked whether to cut it
	 * off; a "no" waits for it in 2 s steps instead. A null saved value counts as false, and any
	 * exception returns false with msj_error set.
	 */
	public boolean grabarPedidoWS(Principal context, TapaPedido tapa, LinkedList<Articulo> listaProductos) {
		try {
			GetSavePedidoResponse res;
			JQFirma firma;
			CORTE_ACTUALIZACION_MANUAL = false;
			int resp = JOptionPane.NO_OPTION;
			if (RECUPERANDO_ARTICULOS_WEBSERVICE) {
				resp = JOptionPane.showConfirmDialog(context,
						"Se estan actualizando los precios, quiere cancelar la actualizacion para enviar los pedidos?",
						"Actualizando Precios", JOptionPane.YES_NO_OPTION);
			}
			if (resp == JOptionPane.YES_OPTION) {
				ProtocoloInterfaz proto;
				try {
					proto = new ProtocoloInterfaz();
					proto.cerrarConexiones();
					RECUPERANDO_ARTICULOS_WEBSERVICE = false;
					CORTE_ACTUALIZACION_MANUAL = true;
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			while (RECUPERANDO_ARTICULOS_WEBSERVICE) {
				try {
					Thread.sleep(2000);
				} catch (Exception t) {
				}
			}
			firma = new JQFirma(Data.usuario, Data.pass);
			CuerpoPedido cuerpo = new CuerpoPedido();
			Articulo[] array = listaProductos.toArray(new Articulo[listaProductos.size()]);
			cuerpo.setItems(array);
			Interfaz myInter = new Interfaz();
			res = myInter.savePedido(firma, tapa, cuerpo);
			msj_error = res.getError();
			return Boolean.TRUE.equals(res.isSaved());
		} catch (Exception e) {
			msj_error = e.getMessage();
		}
		return false;
	}

	/**
	 * Reads the division labels from a JSON text with keys division1 to division5; a missing key
	 * gives a null label. The labels are saved locally. It returns false when there is no text,
	 * when the service reports an error (after a dialog) or on an exception.
	 */
	private boolean initDivisiones(Principal context) {
		JQFirma firma;
		try {
			conectado = true;
			firma = new JQFirma(Data.usuario, Data.pass);
			Interfaz inter = new Interfaz();
			GetDefaultsResponse defaul = inter.getDivisiones(firma);
			if (defaul.getError() == null) {
				String defa = defaul.getDefaults();
				if (defa == null) {
					return false;
				}
				JSONParser par = new JSONParser();
				JSONObject defau = (JSONObject) par.parse(defa);
				Data.lblDivision1 = (String) ((defau.containsKey("division1")) ? defau.get("division1") : null);
				Data.lblDivision2 = (String) ((defau.containsKey("division2")) ? defau.get("division2") : null);
				Data.lblDivision3 = (String) ((defau.containsKey("division3")) ? defau.get("division3") : null);
				Data.lblDivision4 = (String) ((defau.containsKey("division4")) ? defau.get("division4") : null);
				Data.lblDivision5 = (String) ((defau.containsKey("division5")) ? defau.get("division5") : null);
				Data.saveDivisiones(context);
			} else {
				JOptionPane.showMessageDialog(context, "Error registrando Usuario. " + defaul.getError(), "Error",
						JOptionPane.ERROR_MESSAGE);
				if (defaul.getError().equals(ProtocoloInterfaz.msj_error_internet)) {
					conectado = false;
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msn = e.getMessage();
			if (msn != null) {
				if (msn.contains("Connection refused") || msn.contains("No route to host")) {
					conectado = false;
					msn = ProtocoloInterfaz.msj_error_internet;
				}
			}
			if (msn != null) {
				JOptionPane.showMessageDialog(context, "Error registrando Usuario. " + msn, "Error",
						JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(context, "Error registrando Usuario. ", "Error",
						JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}
		return true;
	}

	// return true si hay problema
	// return false si esta bien
	public boolean problemaDivision(Principal main, int division) {
		// Returns false as soon as any article has a value at the requested level, otherwise true.
		// A level outside 1 to 5 leaves divi null, so the result is true, and an empty map is also
		// true.
		String divi = null;
		for (Iterator<String> iterator = main.articulosTodos.keySet().iterator(); iterator.hasNext();) {
			final String key = iterator.next();
			final Articulo art = main.articulosTodos.get(key);
			switch (division) {
			case 1:
				divi = art.getDivision1();
				break;
			case 2:
				divi = art.getDivision2();
				break;
			case 3:
				divi = art.getDivision3();
				break;
			case 4:
				divi = art.getDivision4();
				break;
			case 5:
				divi = art.getDivision5();
				break;
			}
			if (divi != null && divi != "") {
				return false;
			}
		}
		return true;
	}

	/**
	 * Replaces one division level of the local articles with the service's lists. It returns true
	 * only with no error and a non-empty list.
	 */
	public boolean getArticulosDivisionWS(Principal main, int division, int ccc) {
		JQFirma firma = new JQFirma(Data.usuario, Data.pass);
		Interfaz myInter = new Interfaz();
		GetArticulosRubroResponse res = myInter.getRubroArticulosActualizados(firma, division);
		if (res.getError() == null) {
			if (res.getRubros() != null && res.getRubros().length > 0) {
				Conexion.updateRubroArticulos(division, res.getCodigos(), res.getRubros());
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	public void initTablaArticulos(final Principal main, final boolean fromWS, final boolean todos,
			final boolean checkConection, boolean resetDivision) {
		if (fromWS) {
			// initDivisiones raises conectado at its start and lowers it only on connection
			// errors.
			if (initDivisiones(main) && !conectado) {
				initDivisiones(main);
			}
		}
		if (checkConection) {
			checkConection(main);
		}
		// Each list starts with the placeholder and keeps its values across calls unless
		// resetDivision is set, so values accumulate from one load to the next.
		if (main.division1 == null || resetDivision) {
			main.division1 = new LinkedList<String>();
			main.division1.add(labelSeleccionar);
		}
		if (main.division2 == null || resetDivision) {
			main.division2 = new LinkedList<String>();
			main.division2.add(labelSeleccionar);
		}
		if (main.division3 == null || resetDivision) {
			main.division3 = new LinkedList<String>();
			main.division3.add(labelSeleccionar);
		}
		if (main.division4 == null || resetDivision) {
			main.division4 = new LinkedList<String>();
			main.division4.add(labelSeleccionar);
		}
		if (main.division5 == null || resetDivision) {
			main.division5 = new LinkedList<String>();
			main.division5.add(labelSeleccionar);
		}
		long idListaPrecio = -1;
		Data.initProperties(main);
		// The selected client's price list is used when there is one. Otherwise -1 is used,
		// meaning no particular list.
		if (Data.clienteSeleccionado != null) {
			idListaPrecio = Data.clienteSeleccionado.getIdListaPrecio();
		} else if (Data.isVendedor) {
			idListaPrecio = -1;
		}
		if (fromWS) {
			System.out.println("[initTablaArticulos]4.1");
			// espera a que se envien todos los pedidos pendientes...
			TapaPedido[] pedidos = Conexion.getPedidos(Diccionario.TABLA_TAPA_PEDIDO_SIN_ENVIAR, null);
			// Before talking to the service, the method starts the unsent-order worker if none
			// exists and re-checks every 10 s until no unsent orders remain, blocking the calling
			// thread meanwhile.
			if (pedidos != null && pedidos.length > 0) {

				System.out.println("[initTablaArticulos]pedidos.length :: " + pedidos.length);
				if (main.threadPendientes == null) {
					main.threadPendientes = new WorkerPedidosEnviados(main, main.mnSinEnviar);
					main.threadPendientes.execute();
				}
				do {
					try {
						Thread.sleep(10000);
					} catch (Exception u) {
					}
					pedidos = Conexion.getPedidos(Diccionario.TABLA_TAPA_PEDIDO_SIN_ENVIAR, null);
				} while (pedidos != null && pedidos.length > 0);
			}
			try {
				System.gc();
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
			if (main.articulosTodos == null) {
				Conexion.getArticulos(main, -1);
			}
			// A vendor fetches with list -1 and then reloads locally with the client's list. A
			// client needs a list and reloads only when the count is above 0, so zero new articles
			// keeps the articles already in memory.
			if (Data.isVendedor) {
				RECUPERANDO_ARTICULOS_WEBSERVICE = true;
				if (getArticulosWebService(main, -1, todos) > -1) {
					System.out.println("Recuperados exitosamente del servidor, actualizando...");
					Conexion.getArticulos(main, idListaPrecio);
				} else {
					System.out.println("Fallo 50024");
				}
				RECUPERANDO_ARTICULOS_WEBSERVICE = false;
			} else {
				RECUPERANDO_ARTICULOS_WEBSERVICE = true;
				if (idListaPrecio == -1) {
					JOptionPane.showMessageDialog(main, "No selecciono ningun cliente.", "Cliente Sin Seleccionar",
							JOptionPane.ERROR_MESSAGE);
				} else {
					if (getArticulosWebService(main, idListaPrecio, todos) > 0) {
						Conexion.getArticulos(main, idListaPrecio);
					}
				}
				RECUPERANDO_ARTICULOS_WEBSERVICE = false;
			}
		} else {
			// For a local load, the service is contacted only when the local table is empty.
			Conexion.getArticulos(main, idListaPrecio);
			if (main.articulosTodos == null || main.articulosTodos.size() == 0) {
				System.out.println("[initTablaArticulos]5.2");
				RECUPERANDO_ARTICULOS_WEBSERVICE = true;
				if (getArticulosWebService(main, -1, todos) > 0) {
					System.out.println("[initTablaArticulos]5.3");
					Conexion.getArticulos(main, idListaPrecio);
				}
				RECUPERANDO_ARTICULOS_WEBSERVICE = false;
				System.out.println("[initTablaArticulos]5.4");
			}
			System.out.println("Aca se tendrían que haber recuperado los articulos, desde la base local o desde el servidor.");
		}
		System.out.println("[initTablaArticulos]7");
		if (main.articulosTodos == null) {
			if (Conexion.error != null) {
				if (Conexion.error.contains("formato JSON")) {
					// A JSON-format error restarts the whole method before its dialog is shown.
					initTablaArticulos(main, fromWS, todos, checkConection, resetDivision);
					JOptionPane.showMessageDialog(main, "Error recuperando los productos.", "Problemas de conexion.",
							JOptionPane.ERROR_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(main, "Error recuperando los productos. " + Conexion.error,
							"Problemas de conexion.", JOptionPane.ERROR_MESSAGE);
				}
			}
		} else {
			// The photo thread is started only for service loads, and runs alongside the table
			// rebuild.
			if (fromWS) {
				String fecha = null;
				if (!todos) {
					fecha = Utiles.getFechaToBaseDatos(Conexion.getUltimaActualizacion(Conexion.KEY_FECHA_ACTUALIZACION_ARTICULOS_FOTOS));
				}
				threadUpdateFotos(main, fecha, todos);
			}
			// The combos and table are rebuilt only when a price list is known. With -1 the
			// previous table stays in place.
			if (idListaPrecio != -1) {
				for (Iterator<String> iterator = main.articulosTodos.keySet().iterator(); iterator.hasNext();) {
					final String key = iterator.next();
					final Articulo articulo = main.articulosTodos.get(key);
					// contains keeps each value once. For example, articles with division1 "A",
					// "B" and "A" give the placeholder followed by "A" and "B".
					if (!main.division1.contains(articulo.getDivision1())) {
						main.division1.add(articulo.getDivision1());
					}
					if (!main.division2.contains(articulo.getDivision2())) {
						main.division2.add(articulo.getDivision2());
					}
					if (!main.division3.contains(articulo.getDivision3())) {
						main.division3.add(articulo.getDivision3());
					}
					if (!main.division4.contains(articulo.getDivision4())) {
						main.division4.add(articulo.getDivision4());
					}
					if (!main.division5.contains(articulo.getDivision5())) {
						main.division5.add(articulo.getDivision5());
					}
				}
				// Each list holds at least the placeholder, so toArray always allocates an array
				// of the list's size.
				String temp[] = new String[1];
				DefaultComboBoxModel<String> aModel = new DefaultComboBoxModel<String>(
						main.division1.toArray(temp));
				main.comboBoxDivision1.setModel(aModel);

				aModel = new DefaultComboBoxModel<String>(main.division2.toArray(temp));
				main.comboBoxDivision2.setModel(aModel);

				aModel = new DefaultComboBoxModel<String>(main.division3.toArray(temp));
				main.comboBoxDivision3.setModel(aModel);

				aModel = new DefaultComboBoxModel<String>(main.division4.toArray(temp));
				main.comboBoxDivision4.setModel(aModel);

				aModel = new DefaultComboBoxModel<String>(main.division5.toArray(temp));
				main.comboBoxDivision5.setModel(aModel);

				/** articulos **/
				main.modeloTablaArticulos = new TablaModelArticulo(main.articulosTodos.values().toArray(new Articulo[1]));
				// A new JTable is built on each rebuild, and the listeners below belong to it. The
				// old table leaves the screen when the viewport is replaced at the end.
				main.jTableArticulos = new JTable(main.modeloTablaArticulos);
				DefaultTableCellRenderer myRenderer = new MyRenderer();
				myRenderer.setHorizontalAlignment(JLabel.RIGHT);
				main.jTableArticulos.getColumnModel().getColumn(TablaModelArticulo.COLUMNA_STOCK).setCellRenderer(myRenderer);
				main.jTableArticulos.setAutoCreateRowSorter(true);
				main.scrollPaneArticulos.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

				main.jTableArticulos.addKeyListener(new KeyListener() {
					@Override
					public void keyTyped(KeyEvent e) {
					}

					@Override
					public void keyReleased(KeyEvent e) {
					}

					@Override
					public void keyPressed(KeyEvent e) {
						// Enter opens the add dialog like a double click, and the arrow keys call
						// VariosUI.selectFirst with true for right and false for left.
						if (KeyEvent.VK_ENTER == e.getKeyCode()) {
							addItem(main);
						}
						if (KeyEvent.VK_RIGHT == e.getKeyCode()) {
							VariosUI.selectFirst(main, true);
						}
						if (KeyEvent.VK_LEFT == e.getKeyCode()) {
							VariosUI.selectFirst(main, false);
						}
					}
				});
				main.jTableArticulos.addMouseListener(new java.awt.event.MouseListener() {
					@Override
					public void mouseReleased(MouseEvent arg0) {
					}

					@Override
					public void mousePressed(MouseEvent arg0) {
					}

					@Override
					public void mouseExited(MouseEvent arg0) {
					}

					@Override
					public void mouseEntered(MouseEvent arg0) {
					}

					@Override
					public void mouseClicked(MouseEvent arg0) {
						if (arg0.getClickCount() == 2) {
							addItem(main);
						}
					}
				});
				// AGREGAR O MODIFICAR ARTICULOS..
				main.jTableArticulos.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						int row = main.jTableArticulos.getSelectedRow();
						// getSelectedRow gives -1 when the selection is cleared, and then nothing
						// is updated.
						if (row != -1) {
							try {
								final Articulo art = main.modeloTablaArticulos.getArticulo(main.jTableArticulos,
										row);
								if (art != null) {
									Utiles.setLoguito(main.lblImagen, art);
									main.txtCodigodetalle.setText(art.getDescripcion());
									// evita que al cambiar el valor de los combo se vuelva a filtrar todo
									main.filtrarDatosConCombo = false;
									// With filtrarDatosConCombo false, moving each combo to the
									// article's value does not refilter the table.
									if (main.comboBoxDivision1 != null) {
										main.comboBoxDivision1.setSelectedItem(art.getDivision1());
									}
									if (main.comboBoxDivision2 != null) {
										main.comboBoxDivision2.setSelectedItem(art.getDivision2());
									}
									if (main.comboBoxDivision3 != null) {
										main.comboBoxDivision3.setSelectedItem(art.getDivision3());
									}
									if (main.comboBoxDivision4 != null) {
										main.comboBoxDivision4.setSelectedItem(art.getDivision4());
									}
									if (main.comboBoxDivision5 != null) {
										main.comboBoxDivision5.setSelectedItem(art.getDivision5());
									}
									// volvemos a filtrar con los combo
									main.filtrarDatosConCombo = true;
									// The surcharge is a percentage on the first price. For
									// example, a price of 200 with 15 gives 200 × 1.15 = 230. An
									// empty field means 0, and text that is not a number ends in
									// "Error".
									double recargo = main.txtPorcentajerecargo.getText().isEmpty() ? 0 : Double.parseDouble(main.txtPorcentajerecargo.getText());
									double importe = art.getPrecio()[0].getPrecio();// Ver cual lista de precio
									if (recargo > 0) {
										importe *= 1.0 + recargo / 100d;
									}
									main.txtImporte
											.setText(Utiles.redondearStr(importe, Data.cant_decimales));
								} else {
									main.txtImporte.setText("Error");
								}
							} catch (Exception ex) {
								main.txtImporte.setText("Error");
							}
						}
					}
				});
				main.scrollPaneArticulos.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				main.scrollPaneArticulos.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				// AGREGAR TAMANIO DE LAS COLUMNAS
				main.modeloTablaArticulos.setWidths(main, main.jTableArticulos);
				// Widths, sort order and AUTO_RESIZE_OFF are set before the table is placed in the
				// scroll pane.
				main.modeloTablaArticulos.orderByColumn(main.jTableArticulos);
				main.jTableArticulos.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

				VariosUI.setLogoAndColorBackground(main);
				main.scrollPaneArticulos.setViewportView(main.jTableArticulos);
				/** articulos **/
			}
		}
		// The flag is cleared here on every path, including a purely local load.
		RECUPERANDO_ARTICULOS_WEBSERVICE = false;
	}

	public void addItem(final Principal main) {
		// Opens the modal add dialog for the selected article when VariosUI allows another
		// product. Otherwise it explains the product limit, or that nothing is selected.
		if (main.jTableArticulos != null) {
			int row = main.jTableArticulos.getSelectedRow();
			if (row != -1) {
				final Articulo art = main.modeloTablaArticulos.getArticulo(main.jTableArticulos, row);
				if (VariosUI.permitirAgregarProducto(main, art)) {
					AddArticulo dialogAddArticulo = new AddArticulo(main, art);
					dialogAddArticulo.setLocationRelativeTo(main);
					dialogAddArticulo.setModal(true);
					dialogAddArticulo.setVisible(true);
					dialogAddArticulo.pack();
				} else {
					JOptionPane.showMessageDialog(main,
							"No se permite cargar más de " + Data.CANT_PRODUCTOS_MAX + " Productos por pedidos.",
							"Cant. Maxima de Productos Permitida", JOptionPane.ERROR_MESSAGE);
				}
			} else {
				JOptionPane.showMessageDialog(main, "No selecciono ningun producto.", "Producto Sin Seleccionar",
						JOptionPane.ERROR_MESSAGE);
			}
		} else {
			JOptionPane.showMessageDialog(main, "No selecciono ningun producto.", "Producto Sin Seleccionar",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Once the defaults are fetched and saved, later initDefaults calls return true without
	 * contacting the service.
	 */
	private boolean initiedDefaults = false;

	/**
	 * Returns true only when the service's defaults are both applied and saved to file. A save
	 * failure returns false with msj_error set. An internet error or an exception applies the
	 * local defaults instead and returns false.
	 */
	public boolean initDefaults(Principal main) {
		JQFirma firma;
		JSONObject defaults;
		try {
			if (initiedDefaults) {
				return true;
			}
			firma = new JQFirma(Data.usuario, Data.pass);
			GetDefaultsResponse res;
			Interfaz inter = new Interfaz();
			res = inter.getDefaults(firma);
			if (res.getError() == null) {
				String defa = res.getDefaults();
				defaults = Varios.toJSONObject(defa);
				initDefaultsValues(main, defaults);
				msj_error = Data.saveDefaultsToFile(defaults);
				initiedDefaults = msj_error == null;
				if (initiedDefaults) {
					return true;
				}
			} else {
				msj_error = res.getError();
				JOptionPane.showMessageDialog(main,
						"Error recuperando la configuracion inicial. " + msj_error,
						"Error", JOptionPane.ERROR_MESSAGE);
				if (msj_error.equals(ProtocoloInterfaz.msj_error_internet)) {
					defaults = Data.getDefaults(main);
					initDefaultsValues(main, defaults);
					conectado = false;
				}
			}
		} catch (Exception e) {
			msj_error = e.getMessage();
			defaults = Data.getDefaults(main);
			initDefaultsValues(main, defaults);
			if (msj_error != null) {
				if (msj_error.contains("Connection refused") || msj_error.contains("Connection timed out")) {
					conectado = false;
					msj_error = ProtocoloInterfaz.msj_error_internet;
				}
			}
			if (msj_error != null) {
				JOptionPane.showMessageDialog(main,
						"Error recuperando la configuracion inicial. " + msj_error,
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		return false;
	}

	private void initDefaultsValues(Principal main, JSONObject defau) {
		// Applies the defaults to Data, rearranges the visible division combos and writes the
		// defaults file, even when the values came from that file. The save result is ignored
		// here; initDefaults saves again to learn whether it failed.
		Data.initDefaults(main, defau);
		VariosUI.reacomodarDivisiones(main, Data.divisionesVisibles);
		Data.saveDefaultsToFile(defau);
	}

	/**
	 * Fills the PDF template's form fields from the order, writes a timestamped file under
	 * ./impresiones and opens it with the desktop application when supported. It returns true even
	 * if opening fails, and false with msj_error set on an exception.
	 */
	public boolean imprimirComprobantePedido(Window context, Cliente cliente, TapaPedido tapa,
			LinkedList<Articulo> productos) {
		try {
			File dir = new File("./impresiones");
			dir.mkdir();
		} catch (Exception e) {
		}
		try {
			PdfReader reader = new PdfReader(Data.TEMPLATE_COMPROBANTE_PDF);
			String dst = "./impresiones/temp" + Utiles.getTimeStamp() + ".pdf";
			// Create a stamper to write to
			PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(dst));

			AcroFields form = stamper.getAcroFields();

			form.setField("PedidoNro", String.valueOf(tapa.getId()));
			form.setField("Fecha", tapa.getFechaEmision());
			form.setField("Comentario", tapa.getComentario());// COMENT. VTA

			form.setField("ClienteRazonSocial", cliente.getRazonSocial());
			form.setField("ClienteDomicilio", cliente.getDireccion());
			form.setField("ClienteCiudad", cliente.getLocalidad());
			form.setField("ClienteCUIT", cliente.getCuit());

			int indice = 0;
			for (Articulo articulo : productos) {
				// Item i goes to fields suffixed ".i", for example CodigoRow1.0 for the first
				// item, so the template needs one set of fields per item.
				form.setField("CodigoRow1." + indice, articulo.getCodigo());
				form.setField("ArticuloRow1." + indice, articulo.getDescripcion());
				form.setField("CantRow1." + indice, String.valueOf(articulo.getCant()));
				form.setField("PrecioURow1." + indice,
						Utiles.redondearStr(articulo.getPrecio()[0].getPrecio(), Data.cant_decimales));
				// The subtotal is quantity × first price × (1 − discount / 100). For example, 3 ×
				// 50 with a 10 discount gives 135.
				double subtotalTmp = (articulo.getCant() * articulo.getPrecio()[0].getPrecio()
						* (1.00D - (articulo.getDescuentoItem()) / 100D));
				form.setField("SubtotalRow1." + indice, Utiles.redondearStr(subtotalTmp, Data.cant_decimales));
				indice++;
			}
			// The total comes from the header, not from the sum of the rows.
			form.setField("Total", Utiles.redondearStr(tapa.getImporteTotal(), Data.cant_decimales));

			// Closing the stamper writes the file, so it must come before the file is opened.
			stamper.close();
			reader.close();

			File myFile = new File(dst);
			if (Desktop.isDesktopSupported()) {
				try {
					Desktop.getDesktop().open(myFile);
				} catch (IOException ex) {
					return true;
				}
			}
			return true;
		} catch (Exception e) {
			msj_error = e.getMessage();
			return false;
		}
	}

	public void forzarActualizacionCatalogo(final Principal context, final boolean todos) {
		// Runs in a Worker with a progress title. It requires a selected client, because its price
		// list decides what is shown, then forces a service reload with the division lists reset
		// and refreshes the order view.
		Runnable doIt = new Runnable() {
			public void run() {
				if (Data.clienteSeleccionado == null) {
					JOptionPane.showMessageDialog(context, "No selecciono ningun cliente.",
							"Es necesario seleccionar el cliente, para saber la lista de precios a mostrar.",
							JOptionPane.ERROR_MESSAGE);
				} else {
					RECUPERANDO_ARTICULOS_WEBSERVICE = true;
					System.out.println(" - initTablaArticulos(context, true, todos, false);");
					initTablaArticulos(context, true, todos, false, true);
					RECUPERANDO_ARTICULOS_WEBSERVICE = false;
					context.actualizarPedido();
				}
			}
		};
		Worker wor = new Worker(context, doIt, "Catalogo", "Actualizando Catalogo..");
		wor.doIt();
	}

	public void imprimirCatalogo(final Principal context, final TablaModelArticulo modelo, final JTable tabla,
			final String recargo) {
		// Builds a report from the table rows in view order and shows it. Only columns whose width
		// in tamanioCols is not 0 are included.
		Runnable doIt = new Runnable() {
			public void run() {
				double recargoDle, importeTmp;
				JSONObject config = new JSONObject();
				int cantArts = tabla.getRowCount();
				try {
					recargoDle = Double.parseDouble(recargo);
				} catch (Exception e1) {
					recargoDle = 0D;
				}
				// The JSON rows and the loop index both follow the table's rows, so element index
				// matches row index. A surcharge that is not a number counts as 0. For example, a
				// price of 80 with "25" is shown as 100.
				JSONArray filas = modelo.toJSONArray(tabla);
				for (int index = 0; index < cantArts; index++) {
					importeTmp = modelo.getArticulo(tabla, index).getPrecio()[0].getPrecio();// Ver cual lista de precio
					importeTmp *= 1.0 + recargoDle / 100d;
					// Only the report's row carries the surcharge; the article keeps its price.
					((JSONObject) filas.get(index)).put(modelo.getColumnName(TablaModelArticulo.COLUMNA_PRECIO),
							Utiles.redondearStr(importeTmp, Data.cant_decimales));
				}

				// One pass over tamanioCols fills both names and widths, so the two lists stay
				// aligned.
				int cantCol = TablaModelArticulo.tamanioCols.length;
				LinkedList<String> columnas = new LinkedList<>();
				LinkedList<Integer> columnasSize = new LinkedList<>();
				for (int index = 0; index < cantCol; index++) {
					if (TablaModelArticulo.tamanioCols[index] != 0) {
						columnas.add(modelo.getColumnName(index));
						columnasSize.add(TablaModelArticulo.tamanioCols[index]);
					}
				}
				config.put("columnas", columnas.toArray(new String[0]));
				config.put("titulo", "Catalogo de Productos");
				config.put("columnastamanios", columnasSize.toArray(new Integer[0]));
				ConsultaDatasourceJSONArray dataSource = new ConsultaDatasourceJSONArray(filas);
				ReporteGenerico repor = new ReporteGenerico(dataSource, config);
				repor.show(context);
			}
		};
		Worker wor = new Worker(context, doIt, "Catalogo", "Generando Catalogo..");
		wor.doIt();
	}

	/**
	 * 
	 * @param setupFileName
	 *            file name and path
	 * @return true si se descargo, false si no se pudo descargar
	 */
	private boolean downloadSetup(String setupFileName) {
		try {
			URL url = new URL(Data.downloadZip);
			URLConnection conn = url.openConnection();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(setupFileName);
			byte[] b = new byte[1024];
			int count;
			while ((count = in.read(b)) >= 0) {
				out.write(b, 0, count);
			}
			out.flush();
			out.close();
			in.close();
		} catch (IOException e) {
			if (Data.downloadZip != null && !Data.downloadZip.contains("www")) {
				if (Data.downloadZip.contains("http:\\")) {
					Data.downloadZip = Data.downloadZip.replace("http:\\", "http:\\www.");
				} else if (Data.downloadZip.contains("https:\\")) {
					Data.downloadZip = Data.downloadZip.replace("https:\\", "https:\\www.");
				} else if (Data.downloadZip.contains("http://")) {
					Data.downloadZip = Data.downloadZip.replace("http://", "http://www.");
				} else if (Data.downloadZip.contains("https://")) {
					Data.downloadZip = Data.downloadZip.replace("https://", "https://www.");
				}
				return downloadSetup(setupFileName);
			} else {
				e.printStackTrace();
				msj_error = e.getMessage();
				return false;
			}
		}
		return true;
	}

	/**
	 * Extracts only the entries ending in ".exe" and skips all the others. It returns false with
	 * msj_error set on an exception.
	 */
	public boolean unZipIt(String zipFile, String outputFolder) {
		byte[] buffer = new byte[1024];
		try {
			// create output directory is not exists
			File folder = new File(outputFolder);
			if (!folder.exists()) {
				folder.mkdir();
			}
			String destDir = folder.getCanonicalPath() + File.separator;
			ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry ze = zis.getNextEntry();
			while (ze != null) {
				String fileName = ze.getName();
				File newFile = new File(outputFolder + File.separator + fileName);
				// create all non exists folders
				// else you will hit FileNotFoundException for compressed
				// folder
				if (fileName.endsWith(".exe") && newFile.getCanonicalPath().startsWith(destDir)) {
					new File(newFile.getParent()).mkdirs();
					FileOutputStream fos = new FileOutputStream(newFile);
					int len;
					while ((len = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}
					fos.close();
				}
				ze = zis.getNextEntry();
			}
			zis.closeEntry();
			zis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			msj_error = ex.getMessage();
			return false;
		}
		return true;
	}

	public void verificarActualizarSoftware(final Principal context) {
		// Runs in a Worker and downloads the update into .\setupFiles under a timestamped name
		// that keeps the URL's extension. A zip is extracted, and then the newest jar replaces the
		// local jars or, failing that, the newest exe is run. A direct exe is run, and the program
		// exits, only if it is newer than every local exe.
		Runnable doIt = new Runnable() {
			public void run() {
				File dire = null;
				String dir = ".\\setupFiles";
				// The extension is the text after the last dot; for example ".../setup.zip" gives
				// "zip".
				String extension = Data.downloadZip.substring(Data.downloadZip.lastIndexOf(".") + 1);
				String setupName = "actualizarCatalogo_" + Calendar.getInstance().getTimeInMillis();
				String setupNameComplete = setupName + "." + extension;
				dire = new File(dir);
				if (!dire.exists()) {
					dire.mkdirs();
				}
				if (downloadSetup(dir + "\\" + setupNameComplete)) {
					try {
						Runtime aplicacion = Runtime.getRuntime();
						if (extension.equalsIgnoreCase("zip")) {// es un
																// instalador
							unZipIt(dir + "\\" + setupNameComplete, dir + "\\" + setupName);
							dire = new File(dir + "\\" + setupName);
						} else {
							long lastExeInstalled, lastJarInstalled;
							lastExeInstalled = -1;
							lastJarInstalled = -1;
							File dirLocal = new File(".\\");
							for (File fTmp : dirLocal.listFiles()) {
								if (fTmp.isFile()) {
									if (fTmp.getAbsolutePath().endsWith(".exe") && extension.equalsIgnoreCase("exe")) {
										if (fTmp.lastModified() > lastExeInstalled) {
											lastExeInstalled = fTmp.lastModified();
										}
									} else if (fTmp.getAbsolutePath().endsWith(".jar")
											&& extension.equalsIgnoreCase("jar")) {
										if (fTmp.lastModified() > lastJarInstalled) {
											lastJarInstalled = fTmp.lastModified();
										}
									}
								}
							}
							File exeDownloaded = new File(dir + "\\" + setupNameComplete);
							if (exeDownloaded != null && extension.equalsIgnoreCase("exe")) {
								if (exeDownloaded.lastModified() > lastExeInstalled) {
									aplicacion.exec(dir + "\\" + setupNameComplete);
									JQActionListener exi = new JQActionListener(context, JQActionListener.SALIR);
									exi.salir(false);
								} else {
									JOptionPane.showMessageDialog(context, "No existe nueva version para actualizar.",
											"No existe Actualizacion", JOptionPane.INFORMATION_MESSAGE);
								}
							}
							// Every path that is not a zip ends here.
							return;
						}
						File[] listOfFilesDownloaded = dire.listFiles();
						File exeDownloaded, jarDownloaded;
						exeDownloaded = null;
						jarDownloaded = null;
						// The newest file by modification time is kept for each of the two kinds.
						for (File file : listOfFilesDownloaded) {
							if (file.getAbsolutePath().endsWith(".exe")) {
								if (exeDownloaded == null
										|| (exeDownloaded != null && file != null
												&& exeDownloaded.lastModified() < file.lastModified())) {
									exeDownloaded = file;
								}
							}
							if (file.getAbsolutePath().endsWith("jar")) {
								if (jarDownloaded == null
										|| (jarDownloaded != null && file != null
												&& jarDownloaded.lastModified() < file.lastModified())) {
									jarDownloaded = file;
								}
							}
						}
						boolean renamed = false;
						if (jarDownloaded != null) {
							// try to rename
							dire = new File(".\\");
							for (File file : dire.listFiles()) {
								if (file.getAbsolutePath().endsWith("jar")) {
									try {
										renamed = jarDownloaded.renameTo(file);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							if (renamed) {
								JOptionPane.showConfirmDialog(context,
										"Es necesario salir y volver a abrir el Catalogo.", "Reiniciar",
										JOptionPane.YES_NO_CANCEL_OPTION);
							}
						}
						// When no jar was replaced, the newest extracted exe is started, if there
						// is one.
						if (!renamed) {
							if (exeDownloaded != null) {
								aplicacion.exec(exeDownloaded.getAbsolutePath());
							}
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		Worker wor = new Worker(context, doIt, "Actualizando", "Verificando y Actualizando Software..");
		wor.doIt();
	}

	/**
	 * Requests the user list with -1 and no filter. On an error or an exception it returns null
	 * after a dialog.
	 */
	public Usuario[] getUsuariosWS(Principal context) {
		try {
			JQFirma firma = new JQFirma(Data.usuario, Data.pass);
			Interfaz myInter = new Interfaz();
			GetUsuariosWSResponse res = myInter.getUsuariosWS(firma, -1, null);
			if (res.getError() == null) {
				return res.getUsuarios();
			} else {
				msj_error = res.getError();
				JOptionPane.showMessageDialog(context, "Error recuperando los clientes. " + msj_error, "Error",
						JOptionPane.ERROR_MESSAGE);
				return null;
			}
		} catch (Exception e) {
			msj_error = e.getMessage();
			JOptionPane.showMessageDialog(context, "Error recuperando los clientes. " + msj_error, "Error",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}
}
