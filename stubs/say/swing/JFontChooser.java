/*
 * Shows family, style and size controls with a live sample label. showDialog puts this panel in an
 * application-modal dialog and returns OK_OPTION only when OK is pressed; any other close leaves
 * CANCEL_OPTION. The style combo's index is passed straight to Font as its style.
 */
package say.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * STAND-IN for the third-party font chooser (say.swing.JFontChooser), which no package registry
 * serves. Only what ConfiguracionPantalla calls: pick family, style and size in a modal dialog.
 */
public class JFontChooser extends JPanel {

	private static final long serialVersionUID = 1L;
	public static final int OK_OPTION = 0;
	public static final int CANCEL_OPTION = 1;

	private static final String[] ESTILOS = { "Normal", "Negrita", "Cursiva", "Negrita Cursiva" };

	private JComboBox<String> familia;
	private JComboBox<String> estilo;
	private JSpinner tamanio;
	private JLabel muestra;
	private int resultado = CANCEL_OPTION;

	public JFontChooser() {
		super(new BorderLayout(5, 5));
		familia = new JComboBox<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		estilo = new JComboBox<>(ESTILOS);
		tamanio = new JSpinner(new SpinnerNumberModel(12, 4, 96, 1));
		muestra = new JLabel("AaBbCc 0123");
		JPanel campos = new JPanel(new GridLayout(3, 2, 5, 5));
		campos.add(new JLabel("Fuente:"));
		campos.add(familia);
		campos.add(new JLabel("Estilo:"));
		campos.add(estilo);
		campos.add(new JLabel("Tamaño:"));
		campos.add(tamanio);
		add(campos, BorderLayout.CENTER);
		add(muestra, BorderLayout.SOUTH);
		familia.addActionListener(e -> muestra.setFont(getSelectedFont()));
		estilo.addActionListener(e -> muestra.setFont(getSelectedFont()));
		tamanio.addChangeListener(e -> muestra.setFont(getSelectedFont()));
	}

	public void setSelectedFont(Font font) {
		if (font == null)
			return;
		familia.setSelectedItem(font.getFamily());
		estilo.setSelectedIndex(font.getStyle());
		tamanio.setValue(font.getSize());
	}

	public Font getSelectedFont() {
		// The style index matches Font.PLAIN, BOLD, ITALIC and BOLD|ITALIC.
		return new Font((String) familia.getSelectedItem(), estilo.getSelectedIndex(), (Integer) tamanio.getValue());
	}

	public int showDialog(Component parent) {
		Window ventana = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
		if (parent instanceof Window)
			ventana = (Window) parent;
		final JDialog dialogo = new JDialog(ventana, "Tipografia", JDialog.ModalityType.APPLICATION_MODAL);
		resultado = CANCEL_OPTION;
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			resultado = OK_OPTION;
			dialogo.dispose();
		});
		JButton cancelar = new JButton("Cancelar");
		cancelar.addActionListener(e -> dialogo.dispose());
		JPanel botones = new JPanel();
		botones.add(ok);
		botones.add(cancelar);
		dialogo.getContentPane().add(this, BorderLayout.CENTER);
		dialogo.getContentPane().add(botones, BorderLayout.SOUTH);
		dialogo.pack();
		dialogo.setLocationRelativeTo(parent);
		dialogo.setVisible(true);
		return resultado;
	}
}
