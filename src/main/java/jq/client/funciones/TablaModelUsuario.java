/*
 * Backs a Swing JTable with a list of Usuario records, showing code, name, login, a masked
 * password and whether the user is a seller. Cells are produced on demand by getValueAt. Adding,
 * editing and removing rows change the backing LinkedList and then fire a full data-changed event.
 * Each method that receives a JTable converts the view row to the model row before touching the
 * list, so a sorted or filtered table still edits the right user.
 */
package jq.client.funciones;

import java.sql.Date;
import java.util.Comparator;
import java.util.LinkedList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import jq.catalogo.entities.Usuario;

public class TablaModelUsuario extends AbstractTableModel {

	private static final long serialVersionUID = 8492391034625003865L;
	public String[] nombreCols = { "Codigo", "Nombre", "Usuario", "Clave", "esVendedor"};
	
	public Class<?>[] types = {String.class, String.class, String.class, String.class, String.class};
	
	public int[] tamanioCols = { 4, 8, 5, 5, 3};
	
	LinkedList<Usuario> data = null;

	/**
	 * A null or empty array yields an empty list, so getRowCount returns zero instead of failing.
	 */
	public TablaModelUsuario(Usuario[] mov) {
		this.data = new LinkedList<Usuario>();
		if (mov == null || mov.length <= 0)
			return;
		for (Usuario cli : mov)
			this.data.add(cli);
	}

	/**
	 * Shares the caller's list, so outside changes appear without firing a table event.
	 */
	public TablaModelUsuario(LinkedList<Usuario> mov) {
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
	 * The password column never exposes the stored value and always shows eight asterisks. The
	 * seller flag is unboxed, so a null isVendedor throws NullPointerException; columns past 4
	 * give an empty string.
	 */
	public Object getValueAt(int fila, int col) {
		Usuario m = this.data.get(fila);
		switch (col) {
		case 0:
			return m.getIdUser();
		case 1:
			return m.getNombre();
		case 2:
			return m.getUser();
		case 3:
			return "********";
		case 4:
			return m.isVendedor().booleanValue() ? "SI" : "NO";
		}
		return "";
	}

	public void agregarFila(Usuario tipo) {
		data.add(tipo);
		fireTableDataChanged();
	}
	
	/**
	 * Overwrites the user at the table's selected row, so a row must be selected; the selection
	 * index is converted for sorting before the list slot is replaced.
	 */
	public void editarFila(JTable table, Usuario tipo) {
		int row = table.convertRowIndexToModel(table.getSelectedRow());
		data.set(row, tipo);
		fireTableDataChanged();
	}

	public Usuario getUsuario(JTable table, int row) {
		int rowTmp = table.convertRowIndexToModel(row);
		return data.get(rowTmp);
	}

	public void eliminarFila(JTable table, int row) {
		int rowTmp = table.convertRowIndexToModel(row);
		this.data.remove(rowTmp);
		fireTableDataChanged();
	}

	/**
	 * Casts without checks; any non-Date argument throws ClassCastException.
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
	 * Requires a non-null array and always replaces the list with a new one.
	 */
	public void setData(Usuario[] usuarios) {
		this.data = new LinkedList<Usuario>();
		for (Usuario usuario : usuarios) {
			this.data.add(usuario);
		}
		fireTableDataChanged();
	}
	
	public void setData(LinkedList<Usuario> usuarios) {
		this.data = usuarios;
		fireTableDataChanged();
	}

}
