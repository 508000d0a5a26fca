/*
 * Adapts a list of Cliente records to a Swing JTable, with one row per list element and four
 * columns for CUIT, business name, phone and address. The table reads cells through getValueAt.
 * Each mutator edits the backing LinkedList and then fires a full data-changed event so every row
 * is redrawn. Methods that take a JTable first map the view row to the model row, so they stay
 * correct when the table is sorted or filtered.
 */
package jq.client.funciones;

import java.sql.Date;
import java.util.Comparator;
import java.util.LinkedList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import jq.catalogo.entities.Cliente;

public class TablaModelCliente extends AbstractTableModel{
	
	private static final long serialVersionUID = 8492391034625003865L;
	public String[] nombreCols = { "CUIT", "Razon Social", "Telefono", "Direccion"};
	
	public Class<?>[] types = { String.class, String.class, String.class, String.class, Double.class };
	
	public int[] tamanioCols = { 4, 8, 5, 5};
	
	LinkedList<Cliente> data = null;

	/**
	 * Copies the array's elements into a new list; a null or empty array leaves an empty model
	 * rather than a null list.
	 */
	public TablaModelCliente(Cliente[] mov) {
		this.data = new LinkedList<Cliente>();
		if (mov == null || mov.length <= 0)
			return;
		for (Cliente cli : mov)
			this.data.add(cli);
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show in the table
	 * but fire no event.
	 */
	public TablaModelCliente(LinkedList<Cliente> mov) {
		this.data = mov;
	}

	public Class<?> getColumnClass(int columnIndex) {
		return this.types[columnIndex];
	}

	public String getColumnName(int column) {
		return this.nombreCols[column];
	}

	public int getColumnCount() {
		return this.nombreCols.length;
	}

	public int getRowCount() {
		if (this.data != null) {
			return this.data.size();
		}
		return 0;
	}

	/**
	 * Column indexes outside 0 to 3 give an empty string instead of throwing; an out-of-range row
	 * throws from LinkedList.get.
	 */
	public Object getValueAt(int fila, int col) {
		Cliente m = this.data.get(fila);
		switch (col) {
		case 0:
			return m.getCuit();
		case 1:
			return m.getRazonSocial();
		case 2:
			return m.getTelefono();
		case 3:
			return m.getDireccion();
		}
		return "";
	}

	public void agregarFila(Cliente tipo) {
		data.add(tipo);
		fireTableDataChanged();
	}

	/**
	 * The view row must be mapped to the model index because sorting the JTable reorders rows
	 * without reordering the list.
	 */
	public Cliente getCliente(JTable table, int row) {
		int rowTmp = table.convertRowIndexToModel(row);
		return data.get(rowTmp);
	}

	public void eliminarFila(JTable table, int row) {
		int rowTmp = table.convertRowIndexToModel(row);
		this.data.remove(rowTmp);
		fireTableDataChanged();
	}

	/**
	 * Both comparators cast blindly, so comparing values of any other type throws
	 * ClassCastException.
	 */
	class DateComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			Date date1 = (Date) o1;
			Date date2 = (Date) o2;
			return date1.compareTo(date2);
		}

		public boolean equals(Object o2) {
			return super.equals(o2);
		}
	}

	public class IntComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			Integer number1 = (Integer) o1;
			Integer number2 = (Integer) o2;
			return number1.compareTo(number2);
		}

		public boolean equals(Object o2) {
			return super.equals(o2);
		}
	}

	/**
	 * Unlike the array constructor, this needs a non-null array; it always builds a fresh list.
	 */
	public void setData(Cliente[] clientes) {
		this.data = new LinkedList<Cliente>();
		for (Cliente cliente : clientes) {
			this.data.add(cliente);
		}
		fireTableDataChanged();
	}
	
	public void setData(LinkedList<Cliente> clis) {
		this.data = clis;
		fireTableDataChanged();
	}

}
