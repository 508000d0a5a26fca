package jq.catalogo.entities;

/**
 * User name and password that every Interfaz call carries.
 */
public class JQFirma {
	private String username;
	private String password;

	public JQFirma(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
