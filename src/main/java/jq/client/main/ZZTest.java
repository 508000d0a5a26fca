package jq.client.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import jq.client.db.Conexion;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

public class ZZTest {
	

	
	/**
	 * Runs descargarFotosFTP once with no date filter and prints each updated code, or "..." when
	 * the download failed with an IOException. Four arguments replace the built-in server data.
	 */
	public static void main(String[] args) {
		String host = "www.fotos.example";
		String usuario = "usuario@fotos.example";
		String clave = "<FTP_PASSWORD>";
		String dirToSearch = "/www/download/fotos/";
		// host[:puerto], usuario, clave y carpeta de otro servidor de fotos, cuando se indican
		if (args.length == 4) {
			host = args[0];
			usuario = args[1];
			clave = args[2];
			dirToSearch = args[3];
		}

		LinkedList<String> lista = descargarFotosFTP(host, usuario, clave, dirToSearch, null);
		if (lista!=null){
			for (String string : lista) {
				System.out.println(string);
			}
		} else {
			System.out.println("...");
		}
	}

	/**
	 * Downloads every matching file from dirToSearch, stores its bytes through
	 * Conexion.updateFotoArticulos, and returns the codes that were updated. It returns null on
	 * IOException and an empty list when nothing matched.
	 */
	private static LinkedList<String> descargarFotosFTP(String host, String usuario, String clave, String dirToSearch, final Date fechaActualizacion) {
		LinkedList<String> codigosActualizados = new LinkedList<String>();
		
		final FTPClient ftpClient = new FTPClient();
		try {
			try {
				File dir = new File("./temp");
				dir.mkdir();
			} catch (Exception e) {
				//No se pudo crear el directorio
			}
			
			// connect to the FTP server, optionally using the port given as host:port
			String puerto = null; 
			// A host of "fotos.example:2121" becomes host "fotos.example" and port "2121". A
			// non-numeric port makes parseInt throw NumberFormatException, which the IOException
			// handler does not catch.
			if (host!=null && host.contains(":")){
				puerto = host.substring(host.indexOf(":")+1);
				host = host.substring(0,host.indexOf(":"));
			}
			if (puerto!=null){
				ftpClient.connect(host, Integer.parseInt(puerto));
			} else {
				ftpClient.connect(host);
			}
			
			ftpClient.login(usuario, clave);
			

			// setup
			ftpClient.enterLocalPassiveMode();
			// Binary mode keeps the image bytes from being altered by ASCII line-ending
			// translation.
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

			// Only files, and only those modified after fechaActualizacion when it is given
			FTPFileFilter filter = new FTPFileFilter() {
				@Override
				public boolean accept(FTPFile ftpFile) {
					// With a null fechaActualizacion, every regular file is accepted whatever its
					// timestamp.
					if (fechaActualizacion!=null){
						if (ftpFile.isFile() && ftpFile.getTimestamp().getTime().after(fechaActualizacion)){
							return true;
						} else {
							return false;
						}
					} else {
						return (ftpFile.isFile());
					}
				}
			};

			// apply the filter
			FTPFile[] result = ftpClient.listFiles(dirToSearch, filter);

			if ((result == null)||(result.length == 0)){
				//Ninguna foto ha sido modificada.
			} else {
				
				int index = 0;
				int cant = result.length;
				
				boolean success = false;
				
				// One temp file, named temp<millis>.jpg, is reused for every download; each new
				// FileOutputStream truncates it.
				final File localFile = new File(".\\temp\\temp" + java.util.Calendar.getInstance().getTimeInMillis() + ".jpg");
				for (FTPFile aFile : result) {
					index++;
					
					System.out.println(aFile.getName() + " - " + aFile.getTimestamp().getTime());
					
					// download the file into the local temporary file
					if (!localFile.exists()){
						localFile.createNewFile();
					}
		
					// descargado only records that no exception occurred; success holds
					// retrieveFile's result, which is false when the server refuses the transfer.
					boolean descargado = false;
					success = false;
					do {
						try (FileOutputStream fout = new FileOutputStream(localFile)) {
							// dirToSearch must end with "/", so "/www/download/fotos/" +
							// "A100.jpg" forms the remote path.
							success = ftpClient.retrieveFile(dirToSearch + aFile.getName(), fout);
							fout.flush();
							descargado = true;
						} catch (Exception e) {
							// Another try would fail the same way: this photo is not updated.
							break;
						}
					}  while (!descargado);
					
					
					if (success){
						
						 
						Path path = Paths.get(localFile.getAbsolutePath());

						boolean isActualizado = false;

						if ( path!=null){
							// The code is the name up to the first dot, so "A100.jpg" gives
							// "A100". A name without a dot makes substring throw.
							isActualizado = Conexion.updateFotoArticulos(aFile.getName().substring(0,aFile.getName().indexOf(".")), Files.readAllBytes(path));
							if (isActualizado){
								System.out.println("Articulo " + aFile.getName() + ". Foto Actualizada.");
								codigosActualizados.add(aFile.getName().substring(0,aFile.getName().indexOf(".")));
							}
						}
					} else {
						System.out.println("Articulo " + aFile.getName() + ". Error recuperando foto.");
					}

				}

			}
			
			ftpClient.logout();
			ftpClient.disconnect();
			
		} catch (IOException ex) {
			// null tells callers the session failed; an empty list means no file was updated.
			codigosActualizados = null;
			ex.printStackTrace();
		}
		
		return codigosActualizados;
	}

}
