/*
 * Static helpers that work directly on the public fields of a Principal window and on the static
 * settings in Data. They cap how many distinct articles the order list may hold and apply font and
 * colour settings to the window's labels, table and background. They also stack the visible
 * division filter combos, resize table rows to fit their contents, and open zoom and generic modal
 * dialogs. The remaining helpers ask for the admin password and move the table selection.
 */
package jq.client.main;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellRenderer;

import jq.catalogo.entities.Articulo;
import jq.catalogo.service.ProtocoloInterfaz;
import jq.client.funciones.Data;
import jq.client.funciones.Funciones;
import jq.client.funciones.TablaModelArticulo;
import jq.client.funciones.Utiles;

public class VariosUI {
    /*
    * Retorna false si el producto no se puede agregar por encontrarse completa la lista
    * */
    public static boolean permitirAgregarProducto(Principal main, Articulo art) {
        //Verificar que no se supere la cantidad maxima de productos
        int index = Utiles.existeArticulo(main.listaProductosPedido, art);

        // An article already present never adds a new entry, so it is allowed even when the list
        // is full.
        if (index != -1) { //Si el artículo ya esta en la lista => se puede agregar
            return true;
        }

        // With a maximum of 20 and 20 entries listed, a new article is refused; a null list always
        // allows the add.
        if (main.listaProductosPedido != null && main.listaProductosPedido.size() >= Data.CANT_PRODUCTOS_MAX) { //El artículo no esta en la lista y ya hay el max de productos
            return false;
        }

        return true;
    }

    /**
     * Uses the stored background colour, font and text colour from Data.
     */
    public static void setLogoAndColorBackground(Principal main) {
        setLogoAndColorBackground(main, Utiles.stringToColor(Data.color_fondo), Data.letras_font, Utiles.stringToColor(Data.color_letra));
    }

    /**
     * Each null argument falls back to its Data value. Font and text colour are applied first; the
     * table font change is followed by updateRowHeights so rows fit the new font; the background
     * comes last.
     */
    public static void setLogoAndColorBackground(Principal main, Color colFondo, Font fontLetra, Color colLetra) {
        if (fontLetra == null) {
            fontLetra = Data.letras_font;
        }

        if (colLetra == null) {
            colLetra = Utiles.stringToColor(Data.color_letra);
        }

        cambiarTipoLetra(main, fontLetra, colLetra);
        
        // The table may not exist yet, so the table steps are skipped while it is null.
        if (main.jTableArticulos != null) {
	        main.jTableArticulos.setFont(fontLetra);
	        updateRowHeights(main);
        }

        if (colFondo == null) {
            colFondo = Utiles.stringToColor(Data.color_fondo);
        }

        //--- main contentPane ---
        main.contentPane.setBackground(colFondo);

        main.repaint();
        main.contentPane.repaint();
    }


    /**
     * Labels change font only when f is not null. lblImporte gets colour c only inside that block,
     * so with f null its colour is left as it was.
     */
    protected static void cambiarTipoLetra(Principal main, Font f, Color c) {
        //--- Applicar tipo de letra a los componentes ---
        if (f != null) {
            main.lblTotal.setFont(f);
            main.lblCantDeProductos.setFont(f);
            main.lblDivision1.setFont(f);
            main.lblDivision2.setFont(f);
            main.lblDivision3.setFont(f);
            main.lblDivision4.setFont(f);
            main.lblDivision5.setFont(f);
            main.lblCodigodetalle.setFont(f);
            main.lblImporte.setFont(f);
            main.lblImporte.setForeground(c);

            // Company name is 6 points larger and web and mail 3 points larger; for a 12-point
            // font that gives 18 and 15.
            Font fTmp1 = new Font(f.getName(), f.getStyle(), f.getSize()+6);
            Font fTmp2 = new Font(f.getName(), f.getStyle(), f.getSize()+3);
            main.lblNombreEmpresa.setFont(fTmp1);
            main.lblWeb.setFont(fTmp2);
            main.lblMail.setFont(fTmp2);
        }

        if (c != null) {
            //--- Applicar el color de la letra a los componentes ---
            main.lblNombreEmpresa.setForeground(c);
            main.lblWeb.setForeground(c);
            main.lblMail.setForeground(c);
            main.lblCodigodetalle.setForeground(c);
            main.lblDivision5.setForeground(c);
            main.lblDivision4.setForeground(c);
            main.lblDivision3.setForeground(c);
            main.lblDivision2.setForeground(c);
            main.lblDivision1.setForeground(c);
            main.lblCantDeProductos.setForeground(c);
            main.lblTotal.setForeground(c);
        }
    }


    /*
     * @param divisionVisibles: Cantidad de divisiones visibles en filtro de búsquedas.
     */
    public static void reacomodarDivisiones(Principal main, int divisionVisibles) {
        final int altoLbl = 130; //Alto disponible para los labels de las divisiones
        // Splits 130 pixels among 20-pixel rows and equal gaps. With 3 visible: (130 - 60) / 4 =
        // 17, giving y = 17, 54 and 91. The caller must pass the real count of visible combos, or
        // the gaps will not match.
        int espacio = (altoLbl - (20*divisionVisibles)) / (divisionVisibles+1);
        int y;

        // With this flag set, the whole stack starts 40 pixels lower.
        if (Principal.CASA_LUCHO)
            y = espacio + 40;
        else
            y = espacio;

        // Hidden divisions are skipped without advancing y, so the visible ones stack with no
        // gaps; labels sit at x 10 and combos at x 150.
        if (main.comboBoxDivision1.isVisible()) {
            main.comboBoxDivision1.setLocation(150, y);
            main.lblDivision1.setLocation(10, y);
            y = y+espacio+20;
        }

        if (main.comboBoxDivision2.isVisible()) {
            main.comboBoxDivision2.setLocation(150, y);
            main.lblDivision2.setLocation(10, y);
            y = y+espacio+20;
        }

        if (main.comboBoxDivision3.isVisible()) {
            main.comboBoxDivision3.setLocation(150, y);
            main.lblDivision3.setLocation(10, y);
            y = y+espacio+20;
        }

        if (main.comboBoxDivision4.isVisible()) {
            main.comboBoxDivision4.setLocation(150, y);
            main.lblDivision4.setLocation(10, y);
            y = y+espacio+20;
        }

        if (main.comboBoxDivision5.isVisible()) {
            main.comboBoxDivision5.setLocation(150, y);
            main.lblDivision5.setLocation(10, y);
            y = y+espacio+20;
        }

        main.repaint();
    }


	/**
	 * Each row starts at the table's default height and grows to the tallest preferred height
	 * among its rendered cells, so rows are never set below the default.
	 */
	public static void updateRowHeights(Principal main) {
		for (int row = 0; row < main.jTableArticulos.getRowCount(); row++) {
			int rowHeight = main.jTableArticulos.getRowHeight();

			for (int column = 0; column < main.jTableArticulos.getColumnCount(); column++) {
				try {
					TableCellRenderer render = main.jTableArticulos.getCellRenderer(row, column);
					Component comp = main.jTableArticulos.prepareRenderer(render, row, column);
					rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
				} catch (Exception ex) { }
			}

			main.jTableArticulos.setRowHeight(row, rowHeight);
		}
	}


    public static void ampliarImagen(Principal context, Articulo art) {
        // Articles without an image open no dialog.
        if (art.getImagen() != null) {
        	mostrarDialog(context, new ZoomPanel(art.getImagen()), "Ampliar Imagen");
        }
    }
    

    public static void mostrarDialog(Principal context, JPanel panel, String titulo) {
        // The dialog is modal, so this call blocks until it is closed; then it is released.
        final JDialog config = new JDialog(context, titulo, true);
        // The scroll pane keeps a large panel usable; pack sizes the dialog to the panel's
        // preferred size.
        JScrollPane scrollPane = new JScrollPane(panel);
        config.setContentPane(scrollPane);
        config.pack();
        config.setLocationRelativeTo(context);
        config.setVisible(true);
        config.dispose();
    }


	public static boolean showInputPassword(Principal main) {
	    JPanel panel = new JPanel();
	    JLabel label = new JLabel("Ingrese la contraseña:");
	    JPasswordField pass = new JPasswordField(10);
	    panel.add(label);
	    panel.add(pass);
	    // Index 0 is Cancel and index 1 is OK, with OK as the default button. Closing the window
	    // returns -1, which also leads to false.
	    String[] options = new String[] { "Cancel", "OK" };
	    int option = JOptionPane.showOptionDialog(null, panel, "Administrador", JOptionPane.YES_NO_CANCEL_OPTION,
	    		JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
	    if (option == 1) { //pressing OK button
	        char[] password = pass.getPassword();
	        String passwd = new String(password);
	        Funciones myF = new Funciones();
	        // Checks the typed password against the fixed "admin" user, with andSave set to false.
	        if (myF.checkFirma(main, "admin", passwd, false)) { //Ok
				return true;
			} else if (ProtocoloInterfaz.msj_error_internet.equals(myF.msj_error)) { //No hay internet => verifico con la misma que tengo almacenado
				// Fallback to the locally stored admin password only when the error message
				// matches the no-connection message; any other failure denies access.
				return passwd.equals(Data.passwdAdmin);
			} else {
				return false;
			}
	    }

	    return false;
	}

	
	public static void selectFirst(Principal main, boolean showPrice) {
		// The flag stays false while the selection moves and is set back to true afterwards, so
		// code reading it sees false during the change.
		main.filtrarDatosConCombo = false;
		main.jTableArticulos.requestFocus();
		int rowSelected = 0;
		
		try {
			rowSelected = main.jTableArticulos.getSelectedRow();
			// No selection, or an exception while reading it, falls back to the first row.
			if (rowSelected == -1) {
	            rowSelected = 0;
	        }
		} catch (Exception ex) {
			rowSelected = 0;
		}
		
		if (showPrice) {
			// When showPrice is set, the selection moves to the price column; otherwise it goes to the
			// first column.
			main.jTableArticulos.changeSelection(rowSelected, TablaModelArticulo.COLUMNA_PRECIO, false, false);
		} else {
			main.jTableArticulos.changeSelection(rowSelected, 0, false, false);
		}
		
		main.filtrarDatosConCombo = true;
	}
}
