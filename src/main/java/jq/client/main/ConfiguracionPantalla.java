/*
 * Lets the user choose the main window's background colour, text colour and font, preview them,
 * and save them. Three labels hold the working state: the backgrounds of two swatch labels hold
 * the chosen colours and the font of lblLetra holds the chosen font, and every button reads from
 * them. Vista Previa applies that state through VariosUI without saving, and Guardar saves it
 * through Data.saveProperties and then applies it. Cancelar reapplies the values still stored in
 * Data, which undoes any preview. The logo is only displayed, scaled to its frame.
 */
package jq.client.main;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.EtchedBorder;

import jq.client.funciones.Data;
import jq.client.funciones.Utiles;

import say.swing.JFontChooser;

public class ConfiguracionPantalla extends JDialog {

	private static final long serialVersionUID = 6682656380015790171L;
	private Principal context;
	/**
	 * Swatch whose background is the chosen background colour; Guardar and Vista Previa read it
	 * back.
	 */
	private JLabel lblColorfondo;
	private JLabel labelLogo;
	private JLabel lblColorletra;
	/**
	 * Sample text whose font is the chosen font; its font, not its text colour, is what gets
	 * saved.
	 */
	private JLabel lblLetra;

	public ConfiguracionPantalla(Principal _context) {

		this.setTitle("Configuracion Pantalla");
		this.setBounds(100, 100, 400, 320);
		getContentPane().setLayout(null);

		this.context = _context;

		this.labelLogo = new JLabel();
		this.labelLogo.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		// These bounds must be set before the scaling below, which reads this label's width and
		// height (354 by 100); unset bounds would give a zero size.
		this.labelLogo.setBounds(20, 30, 354, 100);

		final ImageIcon fot = new ImageIcon("./imagenes/logo.jpg");
		// The image is stretched to exactly 354 by 100, so its proportions are not kept.
		Icon icono = new ImageIcon(fot.getImage().getScaledInstance(this.labelLogo.getWidth(),
				this.labelLogo.getHeight(), Image.SCALE_DEFAULT));

		this.labelLogo.setIcon(icono);
		getContentPane().add(this.labelLogo);

		final JLabel lblLogo = new JLabel("Logo:");
		lblLogo.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblLogo.setBounds(10, 5, 100, 20);
		getContentPane().add(lblLogo);

		final JLabel lblColorFondo = new JLabel("Color Fondo:");
		lblColorFondo.setBounds(10, 135, 100, 20);
		getContentPane().add(lblColorFondo);

		this.lblColorfondo = new JLabel();
		this.lblColorfondo.setOpaque(true);
		this.lblColorfondo.setBounds(20, 160, 45, 20);
		// Colours are kept in Data as strings and turned into Color objects with
		// Utiles.stringToColor for display.
		this.lblColorfondo.setBackground(Utiles.stringToColor(Data.color_fondo));
		getContentPane().add(this.lblColorfondo);

		JButton btnCambiarColor = new JButton("Cambiar Color Fondo");
		btnCambiarColor.setBackground(Color.LIGHT_GRAY);
		btnCambiarColor.setOpaque(false);
		btnCambiarColor.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent arg0) {
				// The chooser opens on the saved colour from Data, not on the swatch's current
				// colour, so a second change in the same session starts again from the stored
				// value.
				Color color = Utiles.stringToColor(Data.color_fondo);
				color = JColorChooser.showDialog(context, "Choose a color", color);

				// JColorChooser returns null when the user cancels, which leaves the swatch
				// unchanged.
				if (color != null) {
					ConfiguracionPantalla.this.lblColorfondo.setBackground(color);
					ConfiguracionPantalla.this.lblColorfondo.repaint();
					ConfiguracionPantalla.this.repaint();
				}
			}
		});
		btnCambiarColor.setBounds(75, 160, 299, 20);
		getContentPane().add(btnCambiarColor);

		JButton btnGuardar = new JButton("Guardar");
		btnGuardar.setBackground(Color.LIGHT_GRAY);
		btnGuardar.setOpaque(false);
		btnGuardar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Color colFondo = ConfiguracionPantalla.this.lblColorfondo.getBackground();
				final Color colLetra = ConfiguracionPantalla.this.lblColorletra.getBackground();
				final Font fontLetra = ConfiguracionPantalla.this.lblLetra.getFont();

				// The decimal count is passed on as currently stored in Data, so only the colours
				// and the font come from this dialog.
				final String err = Data.saveProperties(context, Utiles.colorToString(colFondo),
						fontLetra, Data.cant_decimales, Utiles.colorToString(colLetra));
				// A non-null return is the error text; in that case nothing is applied and the
				// dialog stays open.
				if (err != null) {
					JOptionPane.showMessageDialog(context, "Error guardando configuracion. " + err, "Error", JOptionPane.ERROR_MESSAGE);
				} else {
					VariosUI.setLogoAndColorBackground(context, colFondo, fontLetra, colLetra);
					dispose();
				}
			}
		});
		btnGuardar.setBounds(285, 247, 89, 23);
		getContentPane().add(btnGuardar);

		JButton btnCancelar = new JButton("Cancelar");
		btnCancelar.setBackground(Color.LIGHT_GRAY);
		btnCancelar.setOpaque(false);
		btnCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reapplies the stored settings rather than just closing, because Vista Previa may
				// already have changed the main window.
				VariosUI.setLogoAndColorBackground(context, Utiles.stringToColor(Data.color_fondo),
						Data.letras_font, Utiles.stringToColor(Data.color_letra));
				dispose();
			}
		});
		btnCancelar.setBounds(10, 247, 89, 23);
		getContentPane().add(btnCancelar);

		JButton btnVistaPrevia = new JButton("Vista Previa");
		btnVistaPrevia.setBackground(Color.LIGHT_GRAY);
		btnVistaPrevia.setOpaque(false);
		btnVistaPrevia.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Color colFondo = ConfiguracionPantalla.this.lblColorfondo.getBackground();
				final Color colLetra = ConfiguracionPantalla.this.lblColorletra.getBackground();
				final Font fontLetra = ConfiguracionPantalla.this.lblLetra.getFont();

				// Only the main window is updated here; Data.saveProperties is not called until
				// Guardar.
				VariosUI.setLogoAndColorBackground(context, colFondo, fontLetra, colLetra);
			}
		});
		btnVistaPrevia.setBounds(109, 247, 166, 23);
		getContentPane().add(btnVistaPrevia);

		this.lblLetra = new JLabel("Letra - Configuracion Tipogr\u00e1fica");
		this.lblLetra.setFont(Data.letras_font);
		this.lblLetra.setBounds(10, 190, 200, 20);
		getContentPane().add(this.lblLetra);

		this.lblColorletra = new JLabel();
		this.lblColorletra.setOpaque(true);
		this.lblColorletra.setBackground(Utiles.stringToColor(Data.color_letra));
		this.lblColorletra.setBounds(20, 215, 45, 20);
		getContentPane().add(this.lblColorletra);

		JButton buttonColorLetra = new JButton("Cambiar Color Letra");
		buttonColorLetra.setBackground(Color.LIGHT_GRAY);
		buttonColorLetra.setOpaque(false);
		buttonColorLetra.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent arg0) {
				Color color = Utiles.stringToColor(Data.color_letra);
				color = JColorChooser.showDialog(context, "Choose a color", color);
				if (color != null) {
					ConfiguracionPantalla.this.lblColorletra.setBackground(color);
					ConfiguracionPantalla.this.lblColorletra.repaint();
					ConfiguracionPantalla.this.repaint();
				}
			}
		});
		buttonColorLetra.setBounds(75, 216, 299, 20);
		getContentPane().add(buttonColorLetra);

		JButton btnTipografia = new JButton("Tipografia");
		btnTipografia.setBackground(Color.LIGHT_GRAY);
		btnTipografia.setOpaque(false);
		btnTipografia.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				final JFontChooser fontChooser = new JFontChooser();
				// Opens the chooser on the label's current font, so repeated changes build on the
				// last pick; on OK the label takes the new font, which Guardar and Vista Previa
				// then read.
				fontChooser.setSelectedFont(ConfiguracionPantalla.this.lblLetra.getFont());
				final int result = fontChooser.showDialog(context);
				if (result == JFontChooser.OK_OPTION) {
					final Font font = fontChooser.getSelectedFont();
					ConfiguracionPantalla.this.lblLetra.setFont(font);
				}
			}
		});
		btnTipografia.setBounds(234, 190, 140, 20);
		getContentPane().add(btnTipografia);

	}
}
