/*
 * Lists sent-order headers read through Conexion, in a count picked from a combo box, and opens
 * any of them on double-click. The constructor builds the layout and loads 10 headers. Each combo
 * change calls initHistorial again, which fills a fresh list model with JQPanelHistorial panels. A
 * double-click reads the order's items and client and shows them in a modal VerGrabarPedido.
 * HistorialCellRenderer recolours the stored panels themselves instead of painting a component of
 * its own.
 */
package jq.client.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import jq.catalogo.entities.Articulo;
import jq.catalogo.entities.Cliente;
import jq.catalogo.entities.TapaPedido;
import jq.client.db.Conexion;
import jq.client.db.Diccionario;
import jq.client.funciones.Data;
import jq.client.varios.JQPanelHistorial;
import jq.client.varios.Worker;

import net.miginfocom.swing.MigLayout;

public class Historial extends JDialog {

	private static final long serialVersionUID = 7738095187109136074L;
	private final JPanel contentPanel = new JPanel();
	private Principal parent;
	private JScrollPane scrollPane;
	private JList<JPanel> list;
	private DefaultListModel<JPanel> modelo;
	private TapaPedido[] pedidos;
	/**
	 * Holds this dialog so the anonymous listeners and the runnable can use it as message owner
	 * and location anchor.
	 */
	private Historial main;
	private JPanel panel;
	private JLabel lblUltimos;
	private JComboBox<String> comboBox;

	public Historial(final Principal _parent) {

		super(_parent);
		this.setTitle("Historial de Pedidos");
		this.parent = _parent;
		this.main = this;

		setBounds(100, 100, 500, 400);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		contentPanel.setBackground(new Color(22, 79, 148));

		panel = new JPanel();
		contentPanel.add(panel, BorderLayout.NORTH);
		panel.setLayout(new MigLayout("", "[30px][grow]", "[14px]"));

		lblUltimos = new JLabel("Mostrar:");
		panel.add(lblUltimos, "cell 0 0,aligny center");

		String[] options = {
			"Ultimos 10",
			"Ultimos 25",
			"Ultimos 50",
			"Todos"
		};

		comboBox = new JComboBox<String>(options);
		comboBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String item = (String) comboBox.getSelectedItem();
				if(item.equals("Ultimos 10")){
					initHistorial(10L);
				} else if(item.equals("Ultimos 25")){
					initHistorial(25L);
				} else if(item.equals("Ultimos 50")){
					initHistorial(50L);
				} else if(item.equals("Todos")){
					initHistorial(-1L);
				}
			}
		});
		panel.add(comboBox, "cell 1 0,growx");

		scrollPane = new JScrollPane();
		scrollPane.setOpaque(false);
		contentPanel.add(scrollPane, BorderLayout.CENTER);

		list = new JList<JPanel>();
		list.setOpaque(false);
		list.setCellRenderer(new HistorialCellRenderer());
		list.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// The first click of the pair has already selected the row, so getSelectedValue is
				// the clicked entry; with no selection the instanceof test fails and nothing
				// opens.
				if (e.getClickCount() == 2) {
					try {
						if (list.getSelectedValue() instanceof JQPanelHistorial) {
							TapaPedido tapa = ((JQPanelHistorial)list.getSelectedValue()).getTapa();
							LinkedList<Articulo> listaProductosPedido = Conexion.getCuerpoPedidoItems(tapa.getId());
							Long idClienteTapa = tapa.getIdCliente();
							// Starting at -1L means that, with no client selected, the comparison
							// below only matches an order whose client id is also -1.
							Long idClienteSelec = -1L; 
							if(Data.clienteSeleccionado != null){
								idClienteSelec = Data.clienteSeleccionado.getId();
							}
							// Ids are compared as decimal strings, so equal values match even as
							// separate Long objects; on a match the selected client is reused and
							// Conexion.getCliente is not called.
							String temp = idClienteTapa.toString();
							String temp1 = idClienteSelec.toString();
							Cliente cliente = null;
							if(temp.equals(temp1)){
								cliente = Data.clienteSeleccionado;
							} else {
								cliente = Conexion.getCliente(tapa.getIdCliente());
							}
							VerGrabarPedido dialogPedido = new VerGrabarPedido(parent, tapa, listaProductosPedido, true, cliente);
							dialogPedido.setLocationRelativeTo(main);
							// Being modal, setVisible blocks here until the viewer is closed.
							dialogPedido.setModal(true);
							dialogPedido.setVisible(true);
							dialogPedido.pack();
						}
					} catch (Exception ex) {
						// Any failure in the lookups lands here as one error dialog with the
						// exception text, including a null client id on the order, which fails at
						// toString.
						JOptionPane.showMessageDialog(parent, "Error recuperando pedido. " + ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		scrollPane.setViewportView(list);

		// Matches the combo box's initial selection, its first option.
		initHistorial(10L);
	}

	/**
	 * Each call builds a new model, so entries from an earlier load never mix in, and the list
	 * switches to it only once it is filled. A null result, an empty one or a single null shows a
	 * message and closes the dialog; several nulls pass the check and leave an empty list. An
	 * exception while building panels is printed, and the panels added before it are still shown.
	 */
	private void initHistorial(final long limit){
		Runnable doIt = new Runnable() {
			public void run() {

				modelo = new DefaultListModel<JPanel>();

				pedidos = Conexion.getPedidos(Diccionario.TABLA_TAPA_PEDIDO_ENVIADO, limit);

				if (pedidos == null || pedidos.length == 0
						|| (pedidos.length == 1 && pedidos[0] == null)) {
					JOptionPane.showMessageDialog(Historial.this.main, "No existen pedidos.", "Mensaje", JOptionPane.ERROR_MESSAGE);
					Historial.this.dispose();
				} else {

					try {

						for(TapaPedido tapa : pedidos){

							if(tapa != null){

								JPanel panelTmp = new JQPanelHistorial(tapa);

								modelo.addElement(panelTmp);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					list.setModel(modelo);
				}
			}
		};
		// The load runs through a Worker built with the parent frame and these two captions.
		Worker wor = new Worker(parent, doIt, "Recuperando Pedidos", "Recueperando todos los pedidos..");
		wor.doIt();
	}

	/**
	 * Returns the list value itself, a JPanel, after colouring it: selected rows get the blue
	 * background and white foreground, the others the reverse. Because the stored panel is
	 * recoloured, it keeps the colours of its last paint.
	 */
	class HistorialCellRenderer extends JPanel implements ListCellRenderer<Object> {

		private static final long serialVersionUID = 655639468578827340L;

		private Color HIGHLIGHT_COLOR = new Color(22, 79, 148);
		private Color HIGHLIGHT_COLOR_TEXT = Color.WHITE;

		public HistorialCellRenderer() {
			setOpaque(true);
		}

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {		
			JPanel entry = (JPanel)value;

			if (isSelected) {
				entry.setBackground(HIGHLIGHT_COLOR);
				entry.setForeground(HIGHLIGHT_COLOR_TEXT);
			} else {
				entry.setBackground(HIGHLIGHT_COLOR_TEXT);
				entry.setForeground(HIGHLIGHT_COLOR);
			}
			return entry;
		}
	}
}
