/*
 * Swing table model for the article catalogue grid. Twelve fixed columns read each Articulo from a
 * static list that every instance shares, and the division headers, hidden columns and price
 * decimals come from settings held in Data. setWidths turns the Data flags into column widths,
 * orderByColumn and showHideColumnPrecio act on the attached JTable, and toJSONArray exports the
 * rows as the table shows them. Row methods take view indices and convert them to model indices
 * before touching the list.
 */
package jq.client.funciones;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;

import javax.swing.DefaultRowSorter;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import jq.catalogo.entities.Articulo;
import jq.client.main.Principal;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class TablaModelArticulo extends AbstractTableModel {
	private static final long serialVersionUID = 8492391034625003865L;

	public static final int COLUMNA_CODIGO = 0;
	public static final int COLUMNA_DETALLE = 1;
	public static final int COLUMNA_DIVI1 = 2;
	public static final int COLUMNA_DIVI2 = 3;
	public static final int COLUMNA_DIVI3 = 4;
	public static final int COLUMNA_DIVI4 = 5;
	public static final int COLUMNA_DIVI5 = 6;
	public static final int COLUMNA_CANTIDAD = 7;
	public static final int COLUMNA_PRECIO = 8;
	public static final int COLUMNA_STOCK = 9;
	public static final int COLUMNA_U_BULTOS = 10;
	public static final int COLUMNA_FECHA_MOD = 11;


	public static String[] nombreCols = {"Codigo", "Detalle", "Division1", "Division2", "Division3", "Division4", "Division5", "Cant.", "Precio", "Stock", "U. Bulto", "F. Mod."};
	/**
	 * Default pixel widths by column index. The array is static, so a 0 written by setWidths stays
	 * for every later table and call in the same JVM.
	 */
	static int[] tamanioCols = {100, 575, 250, 250, 250, 250, 250, 50, 200, 40, 120, 120};

	/**
	 * Both constructors and both setData overloads replace this static list for every instance.
	 * The LinkedList overloads keep the caller's list, so later changes to it show in the table.
	 */
	public static LinkedList<Articulo> data = null;

	public TablaModelArticulo(Articulo[] mov){
		// Recorro los datos y lleno mi lista
		data = new LinkedList<Articulo>();
		for(Articulo articulo:mov)
			data.add(articulo);
	}

	public TablaModelArticulo(LinkedList<Articulo> mov){
		data = mov;
	}


	/**
	 * Replaces any existing sort keys with one ascending key on the column index in
	 * Data.columOrder. The table's row sorter must be a DefaultRowSorter, or the cast fails, and a
	 * table with no sorter fails at setSortKeys.
	 */
	public void orderByColumn(JTable table){

		DefaultRowSorter sorter = ((DefaultRowSorter) table.getRowSorter());
		ArrayList<RowSorter.SortKey> list = new ArrayList<RowSorter.SortKey>();
        list.add( new RowSorter.SortKey(Data.columOrder, SortOrder.ASCENDING) );
        sorter.setSortKeys(list);
        sorter.sort();
	}

	public static void showHideColumnPrecio(JTable table){
		// Index 8 is the precio column in the column model. A preferred width of 0 is the hidden
		// state, so each call toggles. After setWidths has zeroed tamanioCols[COLUMNA_PRECIO], showing restores
		// a width of 0.
		TableColumn column = table.getColumnModel().getColumn(COLUMNA_PRECIO);
		if( column.getPreferredWidth() == 0 ){

			column.setMinWidth(tamanioCols[COLUMNA_PRECIO]);
			column.setMaxWidth(tamanioCols[COLUMNA_PRECIO]);
			column.setPreferredWidth(tamanioCols[COLUMNA_PRECIO]);
		}
		else{
			column.setMinWidth(0);
			column.setMaxWidth(0);
			column.setPreferredWidth(0);
		}

	}

	/**
	 * Data.initAnchoColumnas is called before any flag is read. Each flag equal to "0" zeroes its
	 * column width, while null or any other value keeps the default. Stock is also hidden when
	 * Data.semaforo is "0".
	 */
	public void setWidths(Principal main, JTable table){

		// Configuro columnas
		Data.initAnchoColumnas(main);
		if( Data.isTablaCodigo != null && Data.isTablaCodigo.equals("0"))
			tamanioCols[COLUMNA_CODIGO] = 0;
		if( Data.isTablaDetalle != null && Data.isTablaDetalle.equals("0"))
			tamanioCols[COLUMNA_DETALLE] = 0;
		if( Data.isTablaDivision1 != null && Data.isTablaDivision1.equals("0"))
			tamanioCols[COLUMNA_DIVI1] = 0;
		if( Data.isTablaDivision2 != null && Data.isTablaDivision2.equals("0"))
			tamanioCols[COLUMNA_DIVI2] = 0;
		if( Data.isTablaDivision3 != null && Data.isTablaDivision3.equals("0"))
			tamanioCols[COLUMNA_DIVI3] = 0;
		if( Data.isTablaDivision4 != null && Data.isTablaDivision4.equals("0"))
			tamanioCols[COLUMNA_DIVI4] = 0;
		if( Data.isTablaDivision5 != null && Data.isTablaDivision5.equals("0"))
			tamanioCols[COLUMNA_DIVI5] = 0;
		if( Data.isTablaCantidad != null && Data.isTablaCantidad.equals("0"))
			tamanioCols[COLUMNA_CANTIDAD] = 0;
		if(( Data.isTablaStock != null && Data.isTablaStock.equals("0")) || (Data.semaforo != null && Data.semaforo.equals("0")))
			tamanioCols[COLUMNA_STOCK] = 0;
		if( Data.isTablaPrecio != null && Data.isTablaPrecio.equals("0"))
			tamanioCols[COLUMNA_PRECIO] = 0;
		if( Data.isUnidadesBulto != null && Data.isUnidadesBulto.equals("0"))
			tamanioCols[COLUMNA_U_BULTOS] = 0;
		if( Data.isFechaMod != null && Data.isFechaMod.equals("0"))
			tamanioCols[COLUMNA_FECHA_MOD] = 0;

		// A zero width pins both min and max, so the column can't be dragged open, while other
		// widths set only the preferred size and stay resizable. This assumes view column i is
		// model column i, as it is before the user moves columns.
		int i = 0;
		for (int width : tamanioCols) {

	        TableColumn column = table.getColumnModel().getColumn(i++);

	        if( width == 0){
	        	column.setMinWidth(width);
	        	column.setMaxWidth(width);
	        }
	        column.setPreferredWidth(width);
	    }

		// Para estas empresas no hay corrimiento de columnas, entonces no permito redimensionar
		if( Data.empresaRazonSocial.toLowerCase().contains("colibri") ||
				Data.empresaRazonSocial.toLowerCase().contains("nortesoft") ){
			table.getTableHeader().setResizingAllowed(false);
		}

		// Makes the table 100 pixels wider than the scroll pane that holds it, at the pane's
		// height.
		table.setSize(main.scrollPaneArticulos.getWidth() + 100, main.scrollPaneArticulos.getHeight());
	}

	public void setData(Articulo[] mov){
		data = new LinkedList<Articulo>();
		// Cargo datos
		for (Articulo art : mov)
			data.add(art);

		fireTableDataChanged();
	}

	public void setData(LinkedList<Articulo> mov){
		data = mov;
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int column) {
		// The division headers come from the Data labels, so the texts in nombreCols at those
		// indices are never returned. Any other index reads nombreCols, and an index past 11
		// throws.
		switch (column) {
			case COLUMNA_DIVI1:
				return Data.lblDivision1;
			case COLUMNA_DIVI2:
				return Data.lblDivision2;
			case COLUMNA_DIVI3:
				return Data.lblDivision3;
			case COLUMNA_DIVI4:
				return Data.lblDivision4;
			case COLUMNA_DIVI5:
				return Data.lblDivision5;
			default:
				return nombreCols[column];
		}
	}

	public int getColumnCount() {
		return nombreCols.length;
	}

	public int getRowCount() {
		if( data != null )
			return data.size();
		return 0;
	}

	/**
	 * fila is a model index. Text columns return the trimmed value, or null when the getter yields
	 * null or throws. Quantity is a Double, 0.0 when missing, and stock is always empty.
	 */
	public Object getValueAt(int fila, int col) {
		Articulo m = data.get(fila);
		String tmp = "";

		switch (col) {
		case COLUMNA_CODIGO:
			try {tmp = m.getCodigo().trim();} catch (Exception e) {tmp = null;}
			return tmp;
		case COLUMNA_DETALLE:
			try {tmp = m.getDescripcion().trim();} catch (Exception e) {tmp = null;}
			return tmp;
		case COLUMNA_DIVI1:
			try {tmp = m.getDivision1().trim();} catch (Exception e) {tmp = null;}
			return tmp;
		case COLUMNA_DIVI2:
			try {tmp = m.getDivision2().trim();} catch (Exception e) {tmp = null;}
			return tmp;
		case COLUMNA_DIVI3:
			try {tmp = m.getDivision3().trim();} catch (Exception e) {tmp = null;}
			return tmp;
		case COLUMNA_DIVI4:
			try {tmp = m.getDivision4().trim();} catch (Exception e) {tmp = null;}
			return tmp;
		case COLUMNA_DIVI5:
			try {tmp = m.getDivision5().trim();} catch (Exception e) {tmp = null;}
			return tmp;
		case COLUMNA_CANTIDAD:
			return m != null && m.getCant() != null ? m.getCant().doubleValue() : 0.0;
		case COLUMNA_PRECIO:
			String temp;
			try {
				// Only the first entry of the price array is shown, rounded to Data.cant_decimales
				// digits. A missing array, entry or value gives the string "0.0", and an empty
				// array reaches the catch and gives "0.0" as well.
				if( m.getPrecio() != null && m.getPrecio()[0] != null && m.getPrecio()[0].getPrecio() != null )
					temp = Utiles.redondearStr(m.getPrecio()[0].getPrecio(), Data.cant_decimales);
				else
					temp = "0.0";
				return temp;
			} catch (Exception ez) {ez.printStackTrace(); return "0.0";}
		case COLUMNA_STOCK:
			return "";
		case COLUMNA_U_BULTOS:
			// Yields a Long, or the Double 0.0 when the count is missing.
			return m != null && m.getUnidadesPorBulto() != null ? m.getUnidadesPorBulto().longValue() : 0.0;
		case COLUMNA_FECHA_MOD:
			return m != null && m.getActualizacion() != null ? m.getActualizacion() : "";
		default:
			return "";
		}
	}

	public void agregarFila(Articulo tipo){
		data.add(tipo);
	}

	/**
	 * row is a view index. With a sort active, view row 0 may map to, say, list position 5.
	 */
	public Articulo getArticulo(JTable table, int row){
		// Cuando ordeno, cambio el indice para recuperar el elemento
		int rowTmp = table.convertRowIndexToModel(row);
		return data.get(rowTmp);
	}

	public void eliminarFila(JTable table, int row){
		// Cuando ordeno, cambio el indice para recuperar el elemento
		int rowTmp = table.convertRowIndexToModel(row);
		data.remove(rowTmp);
	}

	/**
	 * Casts both values to java.sql.Date, so any other type throws ClassCastException; equals
	 * keeps Object identity.
	 */
	class DateComparator implements Comparator<Object> {

	    @Override
		public int compare(Object o1, Object o2) {
	        Date fecha1 = (Date) o1;
			Date fecha2 = (Date) o2;
	        return fecha1.compareTo(fecha2);
	    }

	    @Override
		public boolean equals(Object o2) {
	        return super.equals(o2);
	    }
	}


	public class IntComparator implements Comparator<Object> {

        @Override
		public int compare(Object o1, Object o2) {
            int int1 = (Integer) o1;
			int int2 = (Integer) o2;

            return Integer.compare(int1, int2);
        }


        @Override
		public boolean equals(Object o2) {
            return super.equals(o2);
        }
    }

	/**
	 * Walks rows and columns in view order, so filtered-out rows are skipped and the order follows
	 * sorting and column moves, while values are read by model index. The keys are header names,
	 * so two columns with the same header keep only the later value. Columns hidden at width 0 are
	 * still in the column model and are exported.
	 */
	@SuppressWarnings("unchecked")
	public JSONArray toJSONArray(JTable tabla){

		JSONArray arr = new JSONArray();

		for( int filI=0; filI<tabla.getRowCount(); filI++){
			// Si pusieron filtro, me traigo el indice real del table por que aca la fila es del modelo
			int filITmp = tabla.convertRowIndexToModel(filI);
			JSONObject obj = new JSONObject();
			for( int colI=0; colI<this.getColumnCount(); colI++){
				// Si movieron las columnas manualmente, me traigo el indice real del tabla por que aca la columna es del modelo
				int colTmp = tabla.convertColumnIndexToModel(colI);
				obj.put(this.getColumnName(colTmp), this.getValueAt(filITmp, colTmp));
			}
			arr.add(obj);
		}
		return arr;
	}

}
