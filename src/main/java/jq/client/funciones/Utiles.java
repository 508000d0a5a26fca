/*
 * Static helpers for the Swing client: number and date formatting, logo loading, MD5 hashing,
 * color text conversion, article lookup, the Ctrl+F-key shortcut handler for the main window, and
 * mail sending. Shared state is kept in static fields. ERROR holds the last error or status
 * message written by the date parser and by sendEmail, and swcontrol remembers across key events
 * whether Ctrl is held down. Most date helpers each take their own Calendar.getInstance snapshot
 * of the current local time.
 */
package jq.client.funciones;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import jq.catalogo.entities.Articulo;
import jq.client.db.Conexion;
import jq.client.db.Diccionario;
import jq.client.main.ClienteUsuarioSelection;
import jq.client.main.Principal;
import jq.client.main.VariosUI;

public class Utiles {

	public static Cursor cursorDefault = new Cursor(Cursor.DEFAULT_CURSOR);
	public static Cursor cursorHand = new Cursor(Cursor.HAND_CURSOR);
	public static Font letraTahoma14 = new Font("Tahoma", Font.PLAIN, 14);
	public static Font letraTahoma12Negrita = new Font("Tahoma", Font.BOLD, 12);
	public static Font letraTahoma30 = new Font("Tahoma", Font.PLAIN, 30);
	
	/**
	 * Holds the message from the last failing getFechaToBaseDatos(String) call or the outcome of
	 * the last sendEmail call; callers read it after a null or false return.
	 */
	public static String ERROR; 

	/**
	 * Scales by 10^digitos and rounds with Math.rint, which rounds halves to even, then prints
	 * with exactly two decimals through DecimalFormat in the default locale. For example, 3.14159
	 * with 2 digits gives 314.159, which rounds to 314 and prints as 3.14.
	 */
	public static String redondearStr(double numero, int digitos) 
	{
		int cifras = (int) Math.pow(10, digitos);
		double temp =  Math.rint(numero*cifras)/cifras;
		String tmp = String.valueOf(numero);
		DecimalFormat df;
		if (tmp.contains(","))
			df = new DecimalFormat("#,00"); 
		else
			df = new DecimalFormat("#.00");
		return df.format(temp);
	}
	
	/**
	 * A null path loads Data.path_logo as a classpath resource. The image is scaled to the label's
	 * current size, so the label must already be laid out with a nonzero width and height, or
	 * getScaledInstance throws.
	 */
	public static void setLogo(JLabel label, String pathLogo){
		ImageIcon fot;
		if (pathLogo != null){
			fot = new ImageIcon(pathLogo);
		}else{
			fot = new ImageIcon(label.getClass().getResource(Data.path_logo));
		}
		Icon icono = new ImageIcon(fot.getImage().getScaledInstance(label.getWidth(), label.getHeight(), Image.SCALE_SMOOTH ));
		label.setIcon(icono);
	}
	
	/**
	 * Here the fallback Data.path_logo is passed to ImageIcon as a file name, not a classpath
	 * resource.
	 */
	public static void setLogo(JLabel label, byte[] dataLogo){
		ImageIcon fot;
		if (dataLogo != null){
			fot = new ImageIcon(dataLogo);
		}else{
			fot = new ImageIcon(Data.path_logo);
		}
		Icon icono = new ImageIcon(fot.getImage().getScaledInstance(label.getWidth(), label.getHeight(), Image.SCALE_SMOOTH ));
		label.setIcon(icono);
	}
	
	/**
	 * Any failure, such as a null article or an unsized label, is printed and swallowed, leaving
	 * the label's icon unchanged.
	 */
	public static void setLoguito(JLabel label, Articulo art){
		try {
			ImageIcon fot;
			byte[] imagen = art.getImagen();
			if (imagen != null){
				fot = new ImageIcon(imagen);
			}else{
				fot = new ImageIcon(Data.path_loguito);
			}
			Icon icono = new ImageIcon(fot.getImage().getScaledInstance(label.getWidth(), label.getHeight(), Image.SCALE_SMOOTH ));
			label.setIcon(icono);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Bytes come from the platform default charset. BigInteger with signum 1 keeps the digest
	 * positive, and %032x pads leading zeros so the result is always 32 hex digits.
	 */
	public static String toMD5(String plano) throws NoSuchAlgorithmException {
		MessageDigest m=MessageDigest.getInstance("MD5");
		m.reset();
		m.update(plano.getBytes());
		byte[] digest=m.digest();
		BigInteger bigInt=new BigInteger(1,digest);
		return String.format("%032x", bigInt);
	}

	/**
	 * Returns the index of the first article whose code equals art's code, or -1 when the list is
	 * null, empty or has no match; art must have a non-null code.
	 */
	public static int existeArticulo(LinkedList<Articulo> articulos, Articulo art){
		if (articulos != null && !articulos.isEmpty()){
		    for (int index = 0; index < articulos.size(); index++) {
				Articulo articulo = articulos.get(index);
				if (art.getCodigo().equals(articulo.getCodigo())){
					return index;
				}
			}
			return -1;
		}
		return -1;
	}
	
	public static Articulo[] parseToArray(LinkedList<Articulo> articulos){
		int cant = articulos.size();
		Articulo[] items = new Articulo[cant];
		for (int index = 0; index < cant; index++) {
			items[index] = articulos.get(index);
		}
		return items;
	}
	
	/**
	 * Builds HH:mm:ss on a 24-hour clock, zero-padding each field below 10, so hour 7 becomes
	 * "07".
	 */
	public static String getHoraActual() {
		Calendar cal = Calendar.getInstance();
		int hora = cal.get(Calendar.HOUR_OF_DAY);
		int minutos = cal.get(Calendar.MINUTE);
		int segundos = cal.get(Calendar.SECOND);
		String h = "";
		String m = "";
		String s = "";
		if (hora < 10)
			h = "0" + String.valueOf(hora);
		else
			h = String.valueOf(hora);
		if (minutos < 10)
			m = "0" + String.valueOf(minutos);
		else
			m = String.valueOf(minutos);
		if (segundos < 10)
			s = "0" + String.valueOf(segundos);
		else
			s = String.valueOf(segundos);
		return h + ":" + m + ":" + s;
	}
	
	/**
	 * Gives day, month and year in that order; a null separator joins them with nothing between.
	 */
	public static String getFechaToShow(String separador) {
		if (separador == null) separador = "";
		Calendar cal = Calendar.getInstance();
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		int mes = cal.get(Calendar.MONTH); /* 0... 11 */
		mes += 1;
		String d = "";
		String m = "";
		if (dia < 10)
			d = "0" + String.valueOf(dia);
		else
			d = String.valueOf(dia);
		if (mes < 10)
			m = "0" + String.valueOf(mes);
		else
			m = String.valueOf(mes);
		return d + separador + m + separador + cal.get(Calendar.YEAR);
	}
	
	public static String getTimeStamp() {
		Calendar cal = Calendar.getInstance();
		return String.valueOf(cal.getTimeInMillis());
	}
	
	/**
	 * The weekday name is followed directly by the two-digit day, then the month name and the
	 * year.
	 */
	public static String getFechaToolTip() {
		Calendar cal = Calendar.getInstance();
		int mes = cal.get(Calendar.MONTH); /* 0... 11 */
		mes += 1;
		return (getDiaSemana() + getDiaMes() + " de "
				+ getMesDescription(mes) + " del " + cal.get(Calendar.YEAR));
	}
	
	public static String getDiaMes() {
		Calendar cal = Calendar.getInstance();
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		String d = "";
		if (dia < 10)
			d = "0" + String.valueOf(dia);
		else
			d = String.valueOf(dia);
		return d;
	}
	
	/**
	 * Pass 1 to 12 for a month name or -1 for the current month; any other value returns null.
	 */
	public static String getMesDescription(int mes) {
		if (mes == -1) {
			Calendar cal = Calendar.getInstance();
			mes = cal.get(Calendar.MONTH); /* 0... 11 */
			mes += 1;
		}
		switch (mes) {
		case 1:
			return "Enero";
		case 2:
			return "Febrero";
		case 3:
			return "Marzo";
		case 4:
			return "Abril";
		case 5:
			return "Mayo";
		case 6:
			return "Junio";
		case 7:
			return "Julio";
		case 8:
			return "Agosto";
		case 9:
			return "Septiembre";
		case 10:
			return "Octubre";
		case 11:
			return "Noviembre";
		case 12:
			return "Diciembre";
		default:
			return null;
		}
	}
	
	/**
	 * Calendar numbers weekdays from 1 for Sunday to 7 for Saturday.
	 */
	public static String getDiaSemana() {
		Calendar cal = Calendar.getInstance();
		int diaSemana = cal.get(Calendar.DAY_OF_WEEK);
		switch (diaSemana) {
		case 1:
			return "Domingo";
		case 2:
			return "Lunes";
		case 3:
			return "Martes";
		case 4:
			return "Miercoles";
		case 5:
			return "Jueves";
		case 6:
			return "Viernes";
		case 7:
			return "Sabado";
		default:
			return null;
		}
	}
	
	/**
	 * Produces year-month-day with hyphens and a zero-padded month and day.
	 */
	public static String getFechaToBaseDatos() {
		Calendar cal = Calendar.getInstance();
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		int mes = cal.get(Calendar.MONTH); /* 0... 11 */
		mes += 1;
		String d = "";
		String m = "";
		if (dia < 10)
			d = "0" + String.valueOf(dia);
		else
			d = String.valueOf(dia);
		if (mes < 10)
			m = "0" + String.valueOf(mes);
		else
			m = String.valueOf(mes);
		return cal.get(Calendar.YEAR) + "-" + m + "-" + d;
	}
	
	/**
	 * Accepts any string whose text before the first hyphen has four characters, which matches a
	 * year-first value.
	 */
	private static boolean formatoCorrecto(String fecha){
		if (fecha != null && (fecha.contains("-"))){
			String anioT = fecha.split("-")[0];
			if (anioT.length() == 4){
				return true;
			}
		}
		return false;
	}

	/**
	 * Year-first strings are returned unchanged. Otherwise the input must be "dd/MM/yyyy
	 * HH:mm:ss": the date parts are reordered to year-month-day and the hour is parsed as a
	 * number, so hour 14 becomes 9 while "05" stays 5 and prints unpadded as "5". Any parse or
	 * index failure stores its message in ERROR and returns null.
	 */
	public static String getFechaToBaseDatos(String fecha){
		try {
			if (formatoCorrecto(fecha)){ return fecha; }
			String[] data = fecha.split(" ");
			String[] dataFec = data[0].split("/");
			String[] hora = data[1].split(":");
			String h = hora[0];
			Long hl = Long.valueOf(h);
			// Ajuste de zona horaria respecto de la hora del servidor
			if (hl > 5) hl = hl-5;
			
			return dataFec[2] + "-" + dataFec[1] + "-" + dataFec[0] + " " + hl + ":" + hora[1] + ":" + hora[2];
		} catch (Exception e) {
			ERROR = e.getMessage();
			return null;
		}
	}
	
	/**
	 * Expects "r#g#b" decimal components, as written by colorToString. A null input, a missing
	 * part, a non-number or a component outside 0 to 255, which makes the Color constructor throw,
	 * all fall back to defaultColor.
	 */
	public static Color stringToColor(String color_fondo){
		try {
			String colorStr[] = color_fondo.split("#");
			int r = Integer.valueOf(colorStr[0]);
			int g = Integer.valueOf(colorStr[1]);
			int b = Integer.valueOf(colorStr[2]);
			return new Color(r, g, b);
		} catch (Exception e) {
			return defaultColor();
		}
	}
	
	public static String colorToString(Color color_fondo){
		String r = String.valueOf(color_fondo.getRed());
		String g = String.valueOf(color_fondo.getGreen());
		String b = String.valueOf(color_fondo.getBlue());
		return r + "#" + g + "#" + b;
	}
	
	public static Color defaultColor(){
		int r = 22;
		int g = 79;
		int b = 148;
		Color col = new Color(r, g, b);
		return col;
	}
	
	/**
	 * Persists between calls so a Ctrl press seen in one event can pair with an F-key press in a
	 * later one.
	 */
	private static boolean swcontrol = false;
	
	/**
	 * Ctrl press sets the flag and Ctrl release clears it; any other key pressed while the flag is
	 * set runs a shortcut. F1, F2 and F3 leave the flag set, while F4 to F9 clear it, so after
	 * those the user must press Ctrl again.
	 */
	public static void keyEventPrincipal(Principal context, KeyEvent e){
		if (KeyEvent.KEY_RELEASED == e.getID() && e.getKeyCode() == KeyEvent.VK_CONTROL) {
			swcontrol = false;
		}
		if (KeyEvent.KEY_PRESSED == e.getID()) {
            if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
                swcontrol = true;
            } else if (swcontrol) {
            	Funciones myF = new Funciones();
                switch (e.getKeyCode()) {
                case KeyEvent.VK_F1:
                    System.out.println("Ctr+F1");
                    String msj = " . Ctrl+F1 - Mostrar Menu\n . Ctrl+F2 - Actualizar Foto del articulo seleccionado\n . Ctrl+F3 - Eliminar historial de pedidos\n . Ctrl+F4 - Imprimir tabla de Articulos\n . Ctrl+F6 - Mostrar/Ocultar columna precio\n";
                    JOptionPane.showMessageDialog(context, msj, "Menu", JOptionPane.INFORMATION_MESSAGE);
                    break;
                case KeyEvent.VK_F2:
                    System.out.println("Ctr+F2");
                    // Does nothing when no article row is selected; the wait cursor is shown
                    // during the update, and a non-null return is treated as an error message.
                    int row = context.jTableArticulos.getSelectedRow();
        			if (row != -1){
        				context.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        				Articulo art = context.modeloTablaArticulos.getArticulo(context.jTableArticulos, row);
        				msj = myF.actualizarFotoWS(context, art.getCodigo());
        				context.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        				if (msj != null){
        					JOptionPane.showMessageDialog(context, msj, "Error", JOptionPane.ERROR_MESSAGE);
        				}
        			}
                    break;
                case KeyEvent.VK_F3:
                	System.out.println("Ctr+F3");
            		int res = JOptionPane.showConfirmDialog(
            				context, "Esta seguro de eliminar el historial de los pedidos?", "Eliminar Historial",
            				JOptionPane.OK_CANCEL_OPTION);
            		if (res == JOptionPane.OK_OPTION) {
            			Conexion.truncateTable(Diccionario.TABLA_CUERPO_PEDIDO);
            			Conexion.truncateTable(Diccionario.TABLA_TAPA_PEDIDO);
            		}
                    break;
                case KeyEvent.VK_F4:
                    System.out.println("Ctr+F4");
                    // Printing runs only when the article table has more than one row.
                    if (context.modeloTablaArticulos != null && context.modeloTablaArticulos.getRowCount() > 1){
                    	myF.imprimirCatalogo(context, context.modeloTablaArticulos, context.jTableArticulos, context.txtPorcentajerecargo.getText());
					}
                    swcontrol = false;
                    break;
                case KeyEvent.VK_F5:
                    // The static flag is raised only for the duration of threadUpdateFotos and
                    // lowered right after it returns.
                    Funciones.RECUPERANDO_ARTICULOS_WEBSERVICE = true;
        			myF.threadUpdateFotos(context, null, true);
                	Funciones.RECUPERANDO_ARTICULOS_WEBSERVICE = false;
                    swcontrol = false;
                    break;
                case KeyEvent.VK_F6:
                	System.out.println("Ctr+F6");
                	// MOSTRAR U OCULTAR COLUMNA PRECIO
                	TablaModelArticulo.showHideColumnPrecio(context.jTableArticulos);
                	swcontrol = false;
                    break;
                case KeyEvent.VK_F7:
					System.out.println("Ctr+F7");
					swcontrol = false;
                	break;
                case KeyEvent.VK_F8:
                	System.out.println("Ctr+F8");
                	Conexion.backupFotos();
                	swcontrol = false;
                	break;
                case KeyEvent.VK_F9:
                	System.out.println("Ctr+F9");
					// The user dialog opens only after the password prompt succeeds. Because it is
					// modal, setVisible blocks until it closes, so pack runs afterwards.
					if (VariosUI.showInputPassword(context)) {
						ClienteUsuarioSelection dialogUsuarios = new ClienteUsuarioSelection(context);
						dialogUsuarios.setLocationRelativeTo(context);
						dialogUsuarios.setModal(true);
						dialogUsuarios.setVisible(true);
						dialogUsuarios.pack();
					}
					swcontrol = false;
                	break;
                default:
                	break;
                }
            }
        }
	}
	
	/**
	 * Does nothing when desktop browsing is unsupported; any failure to open the document is
	 * ignored.
	 */
	public static void abrirManual(){
		if (Desktop.isDesktopSupported())
		{
		    try {
		    	URI uri = new URI("https://docs.example/manuales/pedidos/ManualPedidosWS.pdf");
		        Desktop.getDesktop().browse(uri);
		    } catch ( Exception e ) {
		    }
		}
	}
	
	/**
	 * Properties are loaded lazily on first use. Every address goes in BCC, so recipients do not
	 * see each other. Returns true only after the transport sends; otherwise ERROR holds the mail
	 * error text and the result is false.
	 */
	public static boolean sendEmail(String[] to, String subject, String body, String pdfAttach, final DatosCuentaMail cuenta){
		if (cuenta.getProperties() == null){
			cuenta.loadProperties();
		}
		
		Session session = Session.getInstance(cuenta.getProperties(),
			new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(cuenta.GET_USER_NAME(), cuenta.GET_PASSWORD());
				}
			});
		
		MimeMessage message = new MimeMessage(session);
		try {
			message.setFrom(new InternetAddress(cuenta.GET_USER_NAME()));
			// A malformed address throws AddressException here, before anything is sent.
			InternetAddress[] toAddress = new InternetAddress[to.length];

			// To get the array of addresses 
			for( int i = 0; i < to.length; i++ ) 
			{
				toAddress[i] = new InternetAddress(to[i]);
			}


			for( int i = 0; i < toAddress.length; i++){
				message.addRecipient(Message.RecipientType.BCC, toAddress[i]);
			}
			
			message.setSubject(subject);
			message.setText(body);
			
			
			// With an attachment the plain text is replaced by a "related" multipart holding an
			// HTML copy of the body plus the file. If building the file part fails, setContent is
			// skipped and the message goes out as plain text.
			if (pdfAttach != null){
				MimeMultipart multipart = new MimeMultipart("related");

				// El body del mensaje
				BodyPart messageBodyPart = new MimeBodyPart();
				String htmlText = "<H4>"+body+"</H4>"
				+ "<img src=\"cid:image\">";
				messageBodyPart.setContent(htmlText, "text/html");
				multipart.addBodyPart(messageBodyPart);
				try {
					messageBodyPart = new MimeBodyPart();
					DataSource fds = new FileDataSource(pdfAttach);
					messageBodyPart.setDataHandler(new DataHandler(fds));
					messageBodyPart.setFileName(pdfAttach);
					messageBodyPart.setHeader("Content-ID", "<pdf>");
					// add it
					multipart.addBodyPart(messageBodyPart);
					
					message.setContent(multipart);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			message.setSentDate(new Date() );
			
			// Send message
			Transport transport = session.getTransport(cuenta.GET_PROTOCOLO());
			// Connects with the account's host and credentials explicitly rather than relying only
			// on the session authenticator.
			transport.connect(cuenta.GET_HOST(), cuenta.GET_USER_NAME(), cuenta.GET_PASSWORD());
			transport.sendMessage(message,message.getAllRecipients());
			transport.close();
			ERROR = "Mails enviados exitosamente.";
			System.out.println("Sent message successfully....");
			return true;
		} catch (AddressException ae) {
			ERROR = "Error. " + ae.getMessage();
			ae.printStackTrace();
		}catch (MessagingException me) {
			ERROR = "Error. " + me.getMessage();
			me.printStackTrace();
		}
		return false;
	}
	
}
