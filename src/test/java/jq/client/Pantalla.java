package jq.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows as a user would: waits for windows and components, clicks buttons,
 * and answers every JOptionPane shortly after it appears (first option, yes, or the text in respuesta),
 * keeping its message in mensajes.
 */
public final class Pantalla {

	public static final List<String> mensajes = new CopyOnWriteArrayList<>();
	public static volatile String respuesta = "";
	/** The answer to a pane without options of its own, such as a yes/no confirmation. */
	public static volatile Integer valor = JOptionPane.YES_OPTION;

	static {
		Thread contestar = new Thread(() -> {
			while (true) {
				try {
					SwingUtilities.invokeAndWait(Pantalla::contestarMensajes);
					Thread.sleep(150);
				} catch (Exception e) {
					// sigue
				}
			}
		}, "contestar-mensajes");
		contestar.setDaemon(true);
		contestar.start();
	}

	/** The panes seen by the last round; a pane is answered from the round after, as a person would. */
	private static Set<JOptionPane> vistos = new HashSet<>();

	private static void contestarMensajes() {
		Set<JOptionPane> anteriores = vistos;
		vistos = new HashSet<>();
		for (Window ventana : Window.getWindows()) {
			if (ventana.isShowing() && ventana instanceof JDialog) {
				JOptionPane panel = buscar(((JDialog) ventana).getContentPane(), JOptionPane.class, p -> true);
				// A modal pane shown off the event thread waits for its hide only once show() has
				// entered its loop: answered at once, that thread could wait for ever.
				if (panel != null && !anteriores.contains(panel))
					vistos.add(panel);
				else if (panel != null) {
					mensajes.add(panel.getMessage() instanceof String ? (String) panel.getMessage() : "");
					if (panel.getWantsInput())
						panel.setInputValue(respuesta);
					JPasswordField clave = panel.getMessage() instanceof Container
							? buscar((Container) panel.getMessage(), JPasswordField.class, c -> true) : null;
					if (clave != null) {
						// A password panel (Ctrl+F9) is typed in and accepted with its last option.
						clave.setText(respuesta);
						panel.setValue(panel.getOptions()[panel.getOptions().length - 1]);
					} else
						panel.setValue(panel.getOptions() != null ? panel.getOptions()[0] : valor);
				}
			}
		}
	}

	public static boolean huboMensaje(String texto) {
		return mensajes.stream().anyMatch(m -> m.contains(texto));
	}

	public static void esperar(String que, BooleanSupplier condicion) throws InterruptedException {
		long limite = System.currentTimeMillis() + 90000;
		while (!condicion.getAsBoolean()) {
			if (System.currentTimeMillis() > limite)
				throw new AssertionError("No ocurrio: " + que);
			Thread.sleep(100);
		}
	}

	public static <T extends Window> T ventana(Class<T> tipo) throws InterruptedException {
		Window[] encontrada = new Window[1];
		esperar("ventana " + tipo.getSimpleName(), () -> {
			for (Window w : Window.getWindows())
				if (tipo.isInstance(w) && w.isShowing())
					encontrada[0] = w;
			return encontrada[0] != null;
		});
		return tipo.cast(encontrada[0]);
	}

	public static JDialog dialogo(String titulo) throws InterruptedException {
		JDialog[] encontrado = new JDialog[1];
		esperar("dialogo " + titulo, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && titulo.equals(((JDialog) w).getTitle()))
					encontrado[0] = (JDialog) w;
			return encontrado[0] != null;
		});
		return encontrado[0];
	}

	public static <T extends Component> T buscar(Container contenedor, Class<T> tipo, Predicate<T> condicion) {
		for (Component c : contenedor.getComponents()) {
			if (tipo.isInstance(c) && condicion.test(tipo.cast(c)))
				return tipo.cast(c);
			if (c instanceof Container) {
				T hallado = buscar((Container) c, tipo, condicion);
				if (hallado != null)
					return hallado;
			}
		}
		return null;
	}

	/** Clicks the button with that text later on the event thread, as a modal window needs. */
	public static void pulsar(Container contenedor, String texto) {
		AbstractButton boton = buscar(contenedor, AbstractButton.class, b -> texto.equals(b.getText()));
		if (boton == null)
			throw new AssertionError("Sin boton " + texto);
		SwingUtilities.invokeLater(boton::doClick);
	}

	public static void enEdt(Runnable accion) throws Exception {
		SwingUtilities.invokeAndWait(accion);
	}

	public static void luego(Runnable accion) {
		SwingUtilities.invokeLater(accion);
	}
}
