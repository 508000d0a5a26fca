/*
 * Checks how Data keeps the login and the chosen client in jaque.reg and the division labels in
 * jaque_default.ini, using Data's static fields and files in the working folder. Saving writes the
 * statics as they are set, and verifyClient reads them back into usuario, pass, isVendedor,
 * idClienteVendedor and clienteSeleccionado. The statics outlive each test, so each test sets the
 * ones it reads.
 */
package jq.client.funciones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.jupiter.api.Test;

import jq.catalogo.entities.Cliente;

class DataTest {

	@Test
	void elRegistroGuardadoConSuClienteSeLeeAlIniciar() {
		Data.usuario = "cliente";
		Data.pass = "clave";
		Data.idClienteVendedor = 101;
		Data.isVendedor = false;
		assertTrue(Data.saveClient(101L, "30-1", "Ferreteria", "351", "San Martin 1", 2L, "Cordoba", 5001L));
		// Clearing these proves that verifyClient restores them from the file, not from the values
		// set above.
		Data.usuario = null;
		Data.clienteSeleccionado = null;

		assertTrue(Data.verifyClient());
		assertEquals("cliente", Data.usuario);
		assertEquals("clave", Data.pass);
		assertFalse(Data.isVendedor);
		assertEquals(101L, Data.clienteSeleccionado.getId());
		assertEquals(2L, Data.clienteSeleccionado.getIdListaPrecio());
		assertEquals(5001L, Data.clienteSeleccionado.getCodigoCatalogo());
	}

	@Test
	void elRegistroDeUnVendedorSinClienteNoSeleccionaCliente() {
		// A selection made beforehand shows that verifyClient clears it when the saved seller
		// record has no client, the null last argument.
		Data.clienteSeleccionado = new Cliente();
		assertNull(Data.savePropertiesRegister("vendedor", "clave", true, 1L, null));

		assertTrue(Data.verifyClient());
		assertTrue(Data.isVendedor);
		assertEquals(1L, Data.idClienteVendedor);
		assertNull(Data.clienteSeleccionado);
	}

	@Test
	void unRegistroIlegibleObligaARegistrarse() throws Exception {
		try (FileWriter escritor = new FileWriter(new File("jaque.reg"))) {
			// A record that cannot be decoded makes verifyClient return false, which is the case
			// where the program asks for registration.
			escritor.write("no es base64 {");
		}
		assertFalse(Data.verifyClient());
	}

	@Test
	void lasDivisionesSeGuardanAunqueNoHayaArchivoDeDefaults() {
		// With the defaults file gone, saveDivisiones must still store the label, and getDefaults
		// reads division1 back.
		new File("jaque_default.ini").delete();
		Data.lblDivision1 = "Rubro";
		assertNull(Data.saveDivisiones(null));
		assertEquals("Rubro", Data.getDefaults(null).get("division1"));
	}
}
