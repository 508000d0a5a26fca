package jq.client.funciones;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;

public class DatosCuentaMail {

	public boolean is_ok;
	public String tipo_resultado;
	public String msj_error;

	private String USER_NAME = "info@nortesoft.example"; // Nombre de usuario de la cuenta de correo
	private String NOMBRE_CUENTA = "test"; // Nombre de la cuenta

	private String PASSWORD = "<PASSWORD>";
	private String HOST = "mail.nortesoft.example";
	private String PROTOCOLO = "smtp";
	private String PUERTO = "25";

	private Properties props;

	private String MAILS_POR_TANDA = "20";
	private String TIEMPO_ENTRE_TANDA = "20";

	public Properties getProperties(){
		return this.props;
	}

	public void loadProperties(){

		// System.getProperties() is the JVM-wide property set, so these keys stay visible to every
		// later Session built from it.
		this.props = System.getProperties();
		this.props.put("mail." + PROTOCOLO + ".host", HOST);
		this.props.put("mail." + PROTOCOLO + ".user", USER_NAME);
		this.props.put("mail." + PROTOCOLO + ".password", PASSWORD);
		this.props.put("mail." + PROTOCOLO + ".port", PUERTO);
		this.props.put("mail." + PROTOCOLO + ".auth", "true");
	}

	/**
	 * Returns null when a connection opens and closes, otherwise the exception message, or the
	 * exception itself as text when it has none. A non-numeric port fails in Integer.parseInt and
	 * is returned the same way. The trial values go in a copy, so the account's properties stay.
	 */
	public String checkConnection(String host, String user, String pass, String puerto, String protocolo){
		try {

			Properties props = new Properties(System.getProperties());

			props.put("mail." + PROTOCOLO + ".host", host);
			props.put("mail." + PROTOCOLO + ".user", user);
			props.put("mail." + PROTOCOLO + ".password", pass);
			props.put("mail." + PROTOCOLO + ".port", puerto);
			props.put("mail." + PROTOCOLO + ".auth", "true");

			Session session = Session.getInstance(props, new JQMailAuthenticator(user, pass));

			Transport transport = session.getTransport(protocolo);
			// Host, port, user and password are passed explicitly, so the connect uses the
			// arguments rather than the property values.
			transport.connect(host, Integer.parseInt(puerto), user, pass);
			transport.close();
		} catch (Exception e) {
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
		return null;
	}

	public String GET_USER_NAME() {
		return USER_NAME;
	}

	public void SET_USER_NAME(String uSER_NAME) {
		USER_NAME = uSER_NAME;
	}

	public String GET_TIEMPO_ENTRE_TANDA() {
		return TIEMPO_ENTRE_TANDA;
	}

	public void SET_TIEMPO_ENTRE_TANDA(String tIEMPO_ENTRE_TANDA) {
		TIEMPO_ENTRE_TANDA = tIEMPO_ENTRE_TANDA;
	}

	public String GET_MAILS_POR_TANDA() {
		return MAILS_POR_TANDA;
	}

	public void SET_MAILS_POR_TANDA(String mAILS_POR_TANDA) {
		MAILS_POR_TANDA = mAILS_POR_TANDA;
	}

	public String GET_PUERTO() {
		return PUERTO;
	}

	public void SET_PUERTO(String pUERTO) {
		PUERTO = pUERTO;
	}

	public String GET_HOST() {
		return HOST;
	}

	public void SET_HOST(String hOST) {
		HOST = hOST;
	}

	public String GET_PASSWORD() {
		return PASSWORD;
	}

	public void SET_PASSWORD(String pASSWORD) {
		PASSWORD = pASSWORD;
	}

	public String GET_NOMBRE_CUENTA() {
		return NOMBRE_CUENTA;
	}

	public void SET_NOMBRE_CUENTA(String nOMBRE_CUENTA) {
		NOMBRE_CUENTA = nOMBRE_CUENTA;
	}

	/**
	 * Hands the session the user and password it was built with whenever authentication is
	 * requested.
	 */
	class JQMailAuthenticator extends Authenticator {
    	String user;
    	String pw;
    	public JQMailAuthenticator (String username, String password)
    	{
    	   super();
    	   this.user = username;
    	   this.pw = password;
    	}
    	@Override
    	public PasswordAuthentication getPasswordAuthentication()
    	{
    	   return new PasswordAuthentication(user, pw);
    	}
    }

	public String GET_PROTOCOLO() {
		return PROTOCOLO;
	}

	public void SET_PROTOCOLO(String pROTOCOLO) {
		PROTOCOLO = pROTOCOLO;
	}

}
