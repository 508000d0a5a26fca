/*
 * Offers a small dialog for typing a query, sending it through Conexion.consultar, and showing the
 * reply, or Conexion.error when the reply is null. Controls sit at fixed pixel positions because
 * the content pane has no layout manager.
 */
package jq.client.main;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import jq.client.db.Conexion;

public class ConfiguracionMantenimineto extends JDialog {

	private static final long serialVersionUID = 6682656380015790171L;
	private Principal context;
	JTextPane txtpnConsulta;
	JTextPane txtpnRespuesta;

	public ConfiguracionMantenimineto(Principal _context) {

		setTitle("Configuracion");
		setBounds(100, 100, 500, 500);
		// With a null layout each component needs an explicit setBounds; one added without bounds
		// has zero size and does not show.
		getContentPane().setLayout(null);

		this.context = _context;

		new ImageIcon("./imagenes/logo.jpg");
		JLabel lblLogo = new JLabel("Consulta:");
		lblLogo.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblLogo.setBounds(10, 5, 100, 20);
		getContentPane().add(lblLogo);

		JButton btnGuardar = new JButton("Guardar");
		btnGuardar.setBackground(Color.LIGHT_GRAY);
		btnGuardar.setOpaque(false);
		btnGuardar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Despite the Guardar label, this button sends whatever text the query pane holds
				// and writes the reply into the response pane.
				String consulta = txtpnConsulta.getText();
				String resp = Conexion.consultar(consulta);
				if (resp != null) {
					txtpnRespuesta.setText(resp);
				} else {
					// On a null reply the response pane shows Conexion.error instead.
					txtpnRespuesta.setText(Conexion.error);
				}
			}
		});
		btnGuardar.setBounds(373, 131, 89, 23);
		getContentPane().add(btnGuardar);

		JButton btnCancelar = new JButton("Cancelar");
		btnCancelar.setBackground(Color.LIGHT_GRAY);
		btnCancelar.setOpaque(false);
		btnCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		btnCancelar.setBounds(10, 427, 89, 23);
		getContentPane().add(btnCancelar);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 36, 450, 88);
		getContentPane().add(scrollPane);

		txtpnConsulta = new JTextPane();
		// The placeholder is real text, so Guardar sends "consulta" unless the user replaces it.
		txtpnConsulta.setText("consulta");
		scrollPane.setViewportView(txtpnConsulta);

		JLabel lblRespuesta = new JLabel("Respuesta:");
		lblRespuesta.setBounds(10, 135, 89, 14);
		getContentPane().add(lblRespuesta);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(10, 160, 450, 250);
		getContentPane().add(scrollPane_1);

		txtpnRespuesta = new JTextPane();
		txtpnRespuesta.setText("respuesta");
		scrollPane_1.setViewportView(txtpnRespuesta);

	}
}
