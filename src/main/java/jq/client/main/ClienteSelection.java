/*
 * Dialog for choosing the order's customer from the list stored locally for the current seller
 * (Data.idClienteVendedor). initClientes loads that list into the shared clientes field, fetching
 * from the web service through Funciones when asked or when nothing is stored, and rebuilds the
 * table model. filtrar then narrows that same array by text. A double click on a row passes that
 * Cliente to the main window's clienteSeleccionado and closes the dialog; loading runs inside a
 * Worker given the main window and progress texts.
 */
package jq.client.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import jq.catalogo.entities.Cliente;
import jq.client.db.Conexion;
import jq.client.funciones.Data;
import jq.client.funciones.Funciones;
import jq.client.funciones.TablaModelCliente;
import jq.client.varios.Worker;

import net.miginfocom.swing.MigLayout;

public class ClienteSelection extends JDialog {

	private static final long serialVersionUID = 7738095187109136074L;
	private final JPanel contentPanel = new JPanel();
	private Principal main;
	private TablaModelCliente modeloTablaClientes;
	private JTable jTableClientes;
	private JLabel lblActualizacion;
	/**
	 * Full list last loaded; filtrar searches it and counts against its length, so it must be
	 * loaded before a search runs.
	 */
	private Cliente[] clientes;
	private JMenuBar menuBar;
	private JMenu mnArchivos;
	private JPanel panel;
	private JLabel lblCuitrazonSocial;
	private JTextField txtCuitrazon;
	private JButton btnFiltrar;

	/**
	 * Create the dialog.
	 */
	public ClienteSelection(final Principal _main) {
		setTitle("Seleccionar Cliente");
		main = _main;
		setBounds(100, 100, 650, 400);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		contentPanel.setBackground(new Color(22,79,148));
		
		panel = new JPanel();
		contentPanel.add(panel, BorderLayout.NORTH);
		panel.setLayout(new MigLayout("", "[312][312px][312px]", "[]"));
		
		lblCuitrazonSocial = new JLabel("CUIT/Razon Social:");
		panel.add(lblCuitrazonSocial, "cell 0 0,grow");
		
		txtCuitrazon = new JTextField();
		panel.add(txtCuitrazon, "cell 1 0,grow");
		txtCuitrazon.setColumns(10);
		
		// Enter in the search field runs the same filter as the Buscar button.
		txtCuitrazon.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				filtrar(txtCuitrazon.getText());
			}
		});
		
		btnFiltrar = new JButton("Buscar");
		btnFiltrar.setBackground(Color.LIGHT_GRAY);
		btnFiltrar.setFont(new Font("Tahoma", Font.PLAIN, 9));
		btnFiltrar.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				filtrar(txtCuitrazon.getText());
			}
		});
		
		
		panel.add(btnFiltrar, "cell 2 0,grow");
		JScrollPane scrollPaneClientes = new JScrollPane();
		contentPanel.add(scrollPaneClientes, BorderLayout.CENTER);
		
		// clientes is still null here; the table gets real rows when initClientes, called at the
		// end of the constructor, replaces the model.
		modeloTablaClientes = new TablaModelCliente(clientes);
		jTableClientes = new JTable(modeloTablaClientes);
		jTableClientes.setAutoCreateRowSorter(true);
		jTableClientes.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent arg0) {}
			@Override
			public void mousePressed(MouseEvent arg0) {}
			@Override
			public void mouseExited(MouseEvent arg0) {}
			@Override
			public void mouseEntered(MouseEvent arg0) {}
			@Override
			public void mouseClicked(MouseEvent arg0) {
				if (arg0.getClickCount() == 2) {
					// The selected row is a view index under the row sorter; the table is passed
					// along with it to the model's getCliente.
					int row = jTableClientes.getSelectedRow();
					if(row != -1){
						Cliente cli = modeloTablaClientes.getCliente(jTableClientes, row);
						main.clienteSeleccionado(cli);
						dispose();
					}else{
						JOptionPane.showMessageDialog(main, "No selecciono ningun cliente.", "Cliente Sin Seleccionar", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		scrollPaneClientes.setViewportView(jTableClientes);
		
		// Shows the stored date of the last customer update, read by its key from Conexion.
		lblActualizacion = new JLabel("Ultima Actualizacion "+Conexion.getUltimaActualizacion(Conexion.KEY_FECHA_ACTUALIZACION_CLIENTES));
		lblActualizacion.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblActualizacion.setForeground(Color.WHITE);
		contentPanel.add(lblActualizacion, BorderLayout.SOUTH);
		
		menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		mnArchivos = new JMenu("Archivos");
		menuBar.add(mnArchivos);
		
		JMenuItem menuItem = new JMenuItem("Actualizar");
		menuItem.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Actualizar downloads from the service without forcing; Forzar Actualizacion
				// below passes forzarTodos as true.
				initClientes(true,false);
			}
		});
		mnArchivos.add(menuItem);

		JMenuItem mntmForzarActualizacion = new JMenuItem("Forzar Actualizacion");
		mntmForzarActualizacion.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				initClientes(true,true);
			}
		});
		mnArchivos.add(mntmForzarActualizacion);
		
		JMenuItem mntmVolver = new JMenuItem("Volver");
		mntmVolver.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
		});
		mnArchivos.add(mntmVolver);
		
		initClientes(false,false);
	}
	
	/**
	 * With fromWS true the service is always asked first; with false, local rows are read and the
	 * service is asked only when none are stored. When a download reports failure, clientes keeps
	 * what it held before and the table is rebuilt from that.
	 */
	private void initClientes(boolean fromWS, final boolean forzarTodos) {
		Runnable doIt = new Runnable() {
			@Override
			public void run() {
				Funciones myF = new Funciones();
				if(fromWS){
					if(myF.getClientesWS(main, forzarTodos)){
						clientes = Conexion.getClientes(Data.idClienteVendedor);
						// Both counts are the full length, since no filter applies right after a
						// reload.
						lblActualizacion.setText("Ultima Actualizacion " + Conexion.getUltimaActualizacion(Conexion.KEY_FECHA_ACTUALIZACION_CLIENTES) + ".\tMostrando "+clientes.length+" de "+clientes.length+".");
					}
				}else{
					clientes = Conexion.getClientes(Data.idClienteVendedor);
					// Sin clientes locales se descargan del servicio
					if(clientes == null || clientes.length == 0){
						if(myF.getClientesWS(main, forzarTodos)){
							clientes = Conexion.getClientes(Data.idClienteVendedor);
							lblActualizacion.setText("Ultima Actualizacion " + Conexion.getUltimaActualizacion(Conexion.KEY_FECHA_ACTUALIZACION_CLIENTES) + ".\tMostrando "+clientes.length+" de "+clientes.length+".");
						}
					}
				}
				// A new model object replaces the old one, and the field is updated too so that
				// filtrar changes the rows actually shown.
				modeloTablaClientes = new TablaModelCliente(clientes);
				jTableClientes.setModel(modeloTablaClientes);
			}
		};
		Worker wor = new Worker(main, doIt,"Recuperando Clientes","Recueperando clientes..");
		wor.doIt();
	}
	
	/**
	 * Case-insensitive substring match on CUIT or razon social: the text abc keeps both ABC SA and
	 * Grupo Abcd. Null or empty text restores the whole list. The label then shows the shown count
	 * against the full count, e.g. Mostrando 2 de 40.
	 */
	private void filtrar(String cuitRazon)
	{
		LinkedList<Cliente> clis = new LinkedList<>();
		if(cuitRazon != null && !cuitRazon.isEmpty())
		{
			cuitRazon = cuitRazon.toLowerCase();
			for(Cliente art: clientes)
			{
				if(art.getCuit().toLowerCase().contains(cuitRazon) || art.getRazonSocial().toLowerCase().contains(cuitRazon))
				{
					clis.add(art);
				}
			}
			modeloTablaClientes.setData(clis);
			lblActualizacion.setText("Ultima Actualizacion " + Conexion.getUltimaActualizacion(Conexion.KEY_FECHA_ACTUALIZACION_CLIENTES) + ".\tMostrando "+clis.size()+" de "+clientes.length+".");
		}
		else
		{
			modeloTablaClientes.setData(clientes);
			lblActualizacion.setText("Ultima Actualizacion " + Conexion.getUltimaActualizacion(Conexion.KEY_FECHA_ACTUALIZACION_CLIENTES) + ".\tMostrando "+clientes.length+" de "+clientes.length+".");
		}
	}
}
