/*
 * Colours each cell by the stock of the article on that row, found through the table's model, and
 * re-reads the limit from Data on every paint.
 */
package jq.client.funciones;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import jq.catalogo.entities.Articulo;

/**
 * Semaforo de la columna Stock: rojo sin stock, amarillo hasta Data.semaforo_limite y verde por
 * encima del limite.
 */
public class MyRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component celda = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The cast requires the table's model to be a TablaModelArticulo.
		Articulo art = ((TablaModelArticulo) table.getModel()).getArticulo(table, row);
		if (art != null) {
			// A null limit counts as 0, so any positive stock is green; with "10", stock 7 and 10
			// are yellow and 11 is green.
			long limite = (Data.semaforo_limite == null) ? 0 : Long.parseLong(Data.semaforo_limite.trim());
			if (art.getStock() <= 0)
				celda.setBackground(Color.RED);
			else if (art.getStock() <= limite)
				celda.setBackground(Color.YELLOW);
			else
				celda.setBackground(Color.GREEN);
		}
		return celda;
	}
}
