/*
 * Shows a login dialog with a user field and a password field, and checks the pair through
 * Funciones.checkFirma. The Registrar button and the Enter key in the password field both call
 * registrarUsuario. That method passes the credentials and the andSave flag to checkFirma, then
 * closes the dialog on success or returns focus to the user field on failure. Cancel asks for
 * confirmation and ends the whole process.
 */
package jq.client.main;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import jq.client.funciones.Funciones;
import jq.client.funciones.Utiles;

public class RegistroUsuario extends JDialog {
	private static final long serialVersionUID = 600622523836707404L;
	private final JPanel contentPanel = new JPanel();
	private Principal main;
	private JTextField textFieldUser;
	private JPasswordField passwordField;
	/**
	 * Passed unchanged to checkFirma on every attempt; this dialog never reads it otherwise.
	 */
	private boolean andSave;
	/**
	 * Self-reference, so registrarUsuario can change this dialog's cursor.
	 */
	private RegistroUsuario context;

	/**
	 * Create the dialog.
	 */
	public RegistroUsuario(Principal _main, boolean _andSave) {
		setTitle("Registrar Usuario");
		this.main = _main;
		this.andSave = _andSave;

		context = this;

		setBounds(100, 100, 350, 230);
		// With a null layout every component is placed only by its setBounds call, so resizing the
		// dialog means editing those coordinates by hand.
		getContentPane().setLayout(null);
		getContentPane().setBackground(Utiles.defaultColor());

		JLabel lblUsuario = new JLabel("Usuario:");
		lblUsuario.setForeground(Color.WHITE);
		lblUsuario.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblUsuario.setBounds(10, 10, 100, 20);
		getContentPane().add(lblUsuario);

		textFieldUser = new JTextField();
		textFieldUser.addFocusListener(new FocusListener() {
			@Override public void focusLost(FocusEvent evt) { }
			// Selecting all on focus lets the user type over the previous entry, for example after
			// a failed attempt sends focus back here.
			@Override public void focusGained(FocusEvent evt) {
				textFieldUser.selectAll();
			}
		});
		textFieldUser.setFont(new Font("Tahoma", Font.PLAIN, 13));
		textFieldUser.setBounds(120, 10, 200, 20);
		getContentPane().add(textFieldUser);
		textFieldUser.setColumns(10);

		JLabel lblClave = new JLabel("Contraseña:");
		lblClave.setForeground(Color.WHITE);
		lblClave.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblClave.setBounds(10, 45, 100, 20);
		getContentPane().add(lblClave);

		JButton btnRegistrar = new JButton("Registrar");
		btnRegistrar.setBackground(Color.LIGHT_GRAY);
		btnRegistrar.setFont(new Font("Tahoma", Font.PLAIN, 13));
		btnRegistrar.setBounds(224, 155, 100, 25);
		getContentPane().add(btnRegistrar);
		btnRegistrar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				registrarUsuario();
			}
		});

		JButton btnCancelar = new JButton("Cancelar");
		btnCancelar.setBackground(Color.LIGHT_GRAY);
		btnCancelar.setFont(new Font("Tahoma", Font.PLAIN, 13));
		btnCancelar.setBounds(10, 155, 100, 25);
		getContentPane().add(btnCancelar);

		JLabel lblComputadoraNoRegistrada = new JLabel("<html>&nbsp;&nbsp;Computadora no registrada. Es necesario registrarla para poder &nbsp;&nbsp;cargar pedidos.<br>&nbsp;&nbsp;Comuniquese con su proveedor para poder realizar el registro.</html>");
		lblComputadoraNoRegistrada.setOpaque(true);
		lblComputadoraNoRegistrada.setBackground(Color.LIGHT_GRAY);
		lblComputadoraNoRegistrada.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblComputadoraNoRegistrada.setForeground(new Color(128, 0, 0));
		lblComputadoraNoRegistrada.setBounds(0, 86, 334, 58);
		getContentPane().add(lblComputadoraNoRegistrada);

		passwordField = new JPasswordField();
		passwordField.addFocusListener(new FocusListener() {
			@Override public void focusLost(FocusEvent evt) { }
			@Override public void focusGained(FocusEvent evt) {
				passwordField.selectAll();
			}
		});
		// Pressing Enter in the password field submits, just like the Registrar button.
		passwordField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				registrarUsuario();
			}
		});
		passwordField.setBounds(120, 45, 200, 20);
		getContentPane().add(passwordField);

		contentPanel.setLayout(new FlowLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));


		//--- Eventos ---

		btnCancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int res = JOptionPane.showConfirmDialog(main,"Esta seguro que desea salir?", "Salir", JOptionPane.YES_NO_OPTION);

				if (res == JOptionPane.YES_OPTION) {
					dispose();
					// Status 1 terminates the JVM, so the caller of this dialog never regains
					// control after a confirmed cancel.
					System.exit(1);
				} else {
					// On "No", the dialog stays open with the user field focused again.
					textFieldUser.requestFocus();
				}
			}
		});
	}


	/**
	 * Both branches restore the default cursor; the dialog is disposed only when checkFirma
	 * returns true, so a failed check leaves the dialog open for another attempt.
	 */
	protected void registrarUsuario() {
		// The wait cursor is set before the check and covers the time checkFirma takes to return.
		context.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		String user = textFieldUser.getText();
		char[] passTmp = passwordField.getPassword();
		String pass = new String(passTmp);
		
		Funciones myF = new Funciones();
		if (myF.checkFirma(main, user, pass, andSave) == true) {
			context.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			dispose();
		} else {
			context.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			textFieldUser.requestFocus();
		}
	}
}
