/*
 * Checks three helpers with files in the working folder. unZipIt must extract only the executables
 * of an update archive and keep every entry inside the destination. Utiles.getFechaToBaseDatos
 * must turn a stored date into the server's format. Testing another mail account through
 * DatosCuentaMail must leave the account used for sending unchanged.
 */
package jq.client.funciones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class FuncionesTest {

	@Test
	void laActualizacionDeSoftwareSoloExtraeLosEjecutables() throws Exception {
		File zip = new File("actualizacion.zip");
		try (ZipOutputStream salida = new ZipOutputStream(new FileOutputStream(zip))) {
			// Three entries: an executable under setup, a text file, and one whose path climbs out
			// of the destination through ..; only the first may be written.
			for (String nombre : new String[] { "setup/Catalogo.exe", "leeme.txt", "../fuera.exe" }) {
				salida.putNextEntry(new ZipEntry(nombre));
				salida.write(nombre.getBytes());
				salida.closeEntry();
			}
		}
		File destino = new File("actualizacion");
		// The result is still true although two of the three entries are skipped.
		assertTrue(new Funciones().unZipIt(zip.getPath(), destino.getPath()));
		assertTrue(new File(destino, "setup/Catalogo.exe").exists());
		assertFalse(new File(destino, "leeme.txt").exists());
		// The working folder is the parent of destino, so this is where ../fuera.exe would have
		// landed.
		assertFalse(new File("fuera.exe").exists());
	}

	@Test
	void laFechaDeLaUltimaActualizacionSeEnviaAlServidorEnSuFormato() {
		// Stored as shown on screen; sent year first with the server's hour (five less).
		assertEquals("2026-12-17 9:30:05", Utiles.getFechaToBaseDatos("17/12/2026 14:30:05"));
		// A date already written year first passes through unchanged, hour included, and null
		// gives null.
		assertEquals("2026-12-17 03:00:00", Utiles.getFechaToBaseDatos("2026-12-17 03:00:00"));
		assertNull(Utiles.getFechaToBaseDatos(null));
	}

	@Test
	void probarOtraCuentaDeCorreoNoCambiaLaDeEnvio() {
		DatosCuentaMail cuenta = new DatosCuentaMail();
		cuenta.loadProperties();
		// The test needs only a non-null result from checkConnection with another host and user,
		// then checks that the account's own host and user properties still match its getters.
		assertNotNull(cuenta.checkConnection("127.0.0.1", "otro", "clave", "1", "smtp"));
		assertEquals(cuenta.GET_HOST(), cuenta.getProperties().getProperty("mail.smtp.host"));
		assertEquals(cuenta.GET_USER_NAME(), cuenta.getProperties().getProperty("mail.smtp.user"));
	}
}
