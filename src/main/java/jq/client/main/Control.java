package jq.client.main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import javax.swing.JOptionPane;

public class Control {
	private File fichero;
	private int segundos;

	public Control() {
		this.fichero = new File(".\\catalogo.tmp");
		this.segundos = 20;
	}

	/**
	 * Comprueba mediante la diferencia de tiempo si el ultimo uso de la
	 * aplicacion fue hace menos de {@code segundos} segundos.
	 */
	public boolean comprobar() {
		if (fichero.exists()) { // Existe el archivo
			if (restarTiempo(leer()) < segundos) {
				JOptionPane.showMessageDialog(null, "Error: La aplicacion ya esta en ejecuci\u00f3n.");
				return false;
			} else {
				crearTMP();
				return true;
			}
		} else { // No existe el archivo
			crearTMP();
			return true;
		}
	}

	/**
	 * Leer el archivo de control
	 */
	public long leer() {
		String linea = "0";
		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(fichero));
			while (bufferedReader.ready()) {
				linea = bufferedReader.readLine(); // Ultima linea
			}
			bufferedReader.close();
		} catch (Exception e) {
			System.err.println(e.getMessage());
			linea = "0";
		}
		try {
			return Long.parseLong(linea);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Crear archivo de control.
	 */
	public void crearTMP() {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(fichero));
			writer.write(String.valueOf(Calendar.getInstance().getTimeInMillis()));
			writer.close();
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
	}

	/**
	 * Devuelve la diferencia de segundos
	 */
	public long restarTiempo(long tiempoAnterior) {
		long tiempo = (Calendar.getInstance().getTimeInMillis() - tiempoAnterior);
		tiempo = tiempo / 1000;
		return tiempo;
	}

	/**
	 * Cierra la aplicacion y elimina el archivo de control
	 */
	public void cerrarApp() {
		if (fichero.exists()) {
			fichero.delete();
		}
		System.exit(0);
	}
}
