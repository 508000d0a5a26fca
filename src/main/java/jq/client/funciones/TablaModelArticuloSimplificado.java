package jq.client.funciones;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Date;
import java.util.Comparator;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import jq.catalogo.entities.Articulo;
import jq.client.main.VerGrabarPedido;
import jq.client.varios.JQButton;

/**
 * Table model for the lines of an order shown in a VerGrabarPedido window. Its six columns hold a
 * delete button, code, description, quantity, item discount and discounted price. getValueAt
 * produces the button, JTableButtonRenderer draws it and JTableButtonMouseListener fires it. A
 * click asks for confirmation, sets the item's quantity to zero and passes the old quantity and
 * discount to the parent's actualizarPedido.
 */
public class TablaModelArticuloSimplificado extends AbstractTableModel {
	private static final long serialVersionUID = 8492391034625003865L;

	private VerGrabarPedido parent;
	private String[] nombreCols = {"", "Codigo", "Detalle", "Cant.", "Desc.", "Precio"};
	private Class<?>[] types = {Object.class,Object.class, Object.class, Object.class, Object.class, Object.class};
	public int[] tamanioCols = {30, 100, 410, 60, 60, 95};

	private LinkedList<Articulo> data = null;

	public TablaModelArticuloSimplificado(VerGrabarPedido _main, Articulo[] mov){

		parent = _main;

		// Recorro los datos y lleno mi lista
		data = new LinkedList<Articulo>();
		for(Articulo articulo:mov)
			data.add(articulo);
	}

	public TablaModelArticuloSimplificado(VerGrabarPedido _main, LinkedList<Articulo> mov){
		parent = _main;
		data = mov;
	}

	/**
	 * Installs the click listener, and the button renderer on the column whose identifier is the
	 * empty header, then pins every column to a fixed width. Each call adds one more listener to
	 * the table.
	 */
	public void setWidths( JTable table){

		table.addMouseListener(new JTableButtonMouseListener(table));
		table.getColumn("").setCellRenderer(new JTableButtonRenderer());

		int i = 0;
		for (int width : tamanioCols) {

	        TableColumn column = table.getColumnModel().getColumn(i++);
	        // i was already incremented, so i == 5 is column 4 (Desc.). With item discounts off it
	        // is hidden and column 2 (Detalle) takes 410 + 60 = 470. Column 2 was set on an
	        // earlier pass, so this overrides it.
	        if( i == 5 && (Data.descuentos_item == null || Data.descuentos_item.equals("0")) ){
	        	column.setMinWidth(0);
	        	column.setMaxWidth(0);
	            column.setPreferredWidth(0);

	            table.getColumnModel().getColumn(2).setMinWidth(tamanioCols[2] + tamanioCols[4]);
	            table.getColumnModel().getColumn(2).setMaxWidth(tamanioCols[2] + tamanioCols[4]);
	            table.getColumnModel().getColumn(2).setPreferredWidth(tamanioCols[2] + tamanioCols[4]);
	        }else{
	        	column.setMinWidth(width);
	            column.setMaxWidth(width);
	            column.setPreferredWidth(width);
	        }
	    }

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
	public Class<?> getColumnClass(int columnIndex) {
		return types[columnIndex];
	}

	@Override
	public String getColumnName(int column) {
		return nombreCols[column];
	}

	@Override
	public int getColumnCount() {
		return nombreCols.length;
	}

	@Override
	public int getRowCount() {
		if( data != null )
			return data.size();
		return 0;
	}

	@Override
	public Object getValueAt(final int fila, final int col) {

		Articulo m = data.get(fila);

		switch (col) {
		case 0:
			JQButton button = new JQButton("x");
			button.setBorder(null);
			button.setFont(new Font("Arial", Font.PLAIN, 10));

			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {

					Articulo art = data.get(fila);

					int res = JOptionPane.showConfirmDialog(parent,
							"Esta seguro que desea eliminar el item '" + art.getDescripcion() + "'?",
							"Eliminar Item", JOptionPane.YES_NO_OPTION);

					// The line stays in the list with quantity 0, and actualizarPedido receives
					// the quantity and discount from before the change.
					if( res == JOptionPane.YES_OPTION ){
						double cantAnterior = art.getCant();
						double descAnterior = art.getDescuentoItem(); // Lo guardo por si hubo alguna modificacion
						art.setCant(0.0);
						parent.actualizarPedido( art, cantAnterior, descAnterior );
						fireTableDataChanged();
					}
				}
			});
			return button;
	    case 1:
	    	return m.getCodigo().trim();
	    case 2:
	    	return m.getDescripcion().trim();
	    case 3:
	    	return m.getCant();
	    case 4:
	    	// The discount shows only when Data.descuentos_item is "1"; otherwise the cell is
	    	// empty.
	    	if( Data.descuentos_item != null && Data.descuentos_item.equals("1") )
				return m.getDescuentoItem();
	    	else
	    		return "";
	    case 5:
			// Uses the first price entry and applies a positive percentage discount: 200 with a
			// discount of 10 gives 200 * 0.9 = 180, which is then rounded to Data.cant_decimales.
			// A zero or negative discount leaves the price unchanged.
			double importe = m.getPrecio()[0].getPrecio();
	    	double descuento = m.getDescuentoItem();

	    	if( descuento > 0 )
	    		importe = importe * (1-(descuento/100));
			String temp = Utiles.redondearStr(importe, Data.cant_decimales);
	    	return temp;
	    default:
	    	return "";
		}
	}

	public void agregarFila(Articulo tipo){
		data.add(tipo);
	}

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
	 * Returns the cell value itself as the component, so it only fits columns whose values are
	 * JQButton instances, as column 0's are.
	 */
	private static class JTableButtonRenderer implements TableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			      boolean hasFocus, int row, int column) {
	    	JQButton button = (JQButton)value;
	    	return button;
	    }
	}

	/*
	 * Button mouse listener
	 */
	private static class JTableButtonMouseListener extends MouseAdapter {
		private final JTable table;

		public JTableButtonMouseListener(JTable table) {
			this.table = table;
	    }

		@Override
		public void mouseClicked(MouseEvent e) {
	    	// The row comes from dividing y by one row height: with 16-pixel rows a click at y =
	    	// 40 is row 2. Row and column are view indices, and table.getValueAt converts them
	    	// before asking the model. The button it gets back is a fresh one, and its doClick
	    	// runs that button's listener.
	    	int column = table.getColumnModel().getColumnIndexAtX(e.getX());
	      	int row    = e.getY()/table.getRowHeight();

	      	if(row < table.getRowCount() && row >= 0 && column < table.getColumnCount() && column >= 0) {
	    		Object value = table.getValueAt(row, column);
	    		if (value instanceof JQButton) {
	    			((JQButton)value).doClick();
	    		}
	      	}

	    }
	}

}
