/*
 * Shows the catalog's users in a sortable table inside a dialog so the operator can pick one, and
 * reports the matching client back to the owning Principal. Loading runs in a background thread
 * handed to Worker. When the load succeeds it replaces both the table model and the JTable, and it
 * can be repeated from the Archivos menu. A text box and a button narrow the rows by name
 * substring or exact numeric id, working on the shared usuarios array that the loader fills.
 * Double-clicking a row looks up that user's client through Conexion and closes the dialog.
 */
package jq.client.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jq.catalogo.entities.Cliente;
import jq.catalogo.entities.Usuario;
import jq.client.db.Conexion;
import jq.client.funciones.Funciones;
import jq.client.funciones.TablaModelUsuario;
import jq.client.varios.Worker;

import net.miginfocom.swing.MigLayout;

public class ClienteUsuarioSelection extends JDialog {

	private static final long serialVersionUID = 7738095187109136074L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Owner window: the parent of every message dialog here and the receiver of the selected
	 * client.
	 */
	private Principal main;
	private TablaModelUsuario modeloTablaUsuarios;
	private JTable jTableUsuarios;
	private JScrollPane scrollPaneUsuarios;
	private JLabel lblActualizacion;
	/**
	 * Full list from the last load; filtrar reads it but never changes it, so clearing the filter
	 * brings back every row.
	 */
	private Usuario[] usuarios;
	private JMenuBar menuBar;
	private JMenu mnArchivos;
	private JPanel panel;
	private JLabel lblCuitrazonSocial;
	private JTextField txtCuitrazon;
	private JButton btnFiltrar;

	public ClienteUsuarioSelection(Principal _main) {

		this.setTitle("Seleccionar Cliente");

		this.main = _main;

		setBounds(100, 100, 650, 400);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		contentPanel.setBackground(new Color(22, 79, 148));

		panel = new JPanel();
		contentPanel.add(panel, BorderLayout.NORTH);
		panel.setLayout(new MigLayout("", "[312][312px][312px]", "[]"));

		lblCuitrazonSocial = new JLabel("Codigo/Nombre:");
		panel.add(lblCuitrazonSocial, "cell 0 0,grow");

		txtCuitrazon = new JTextField();
		panel.add(txtCuitrazon, "cell 1 0,grow");
		txtCuitrazon.setColumns(10);
		// Pressing Enter in this field and clicking Buscar both call filtrar with the field's
		// current text.
		txtCuitrazon.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				filtrar(txtCuitrazon.getText());
			}
		});

		btnFiltrar = new JButton("Buscar");
		btnFiltrar.setBackground(Color.LIGHT_GRAY);
		btnFiltrar.setFont(new Font("Tahoma", Font.PLAIN, 9));
		btnFiltrar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				filtrar(txtCuitrazon.getText());
			}
		});

		panel.add(btnFiltrar, "cell 2 0,grow");
		scrollPaneUsuarios = new JScrollPane();
		contentPanel.add(scrollPaneUsuarios, BorderLayout.CENTER);

		// usuarios has not been assigned yet, so this first model is built from a null array;
		// initTablaUsuarios later swaps in a model and table built from the loaded data.
		this.modeloTablaUsuarios = new TablaModelUsuario(this.usuarios);
		this.jTableUsuarios = new JTable(this.modeloTablaUsuarios);
		this.jTableUsuarios.setAutoCreateRowSorter(true);

		scrollPaneUsuarios.setViewportView(jTableUsuarios);

		// Starts out showing the stored clients update date; filtrar later overwrites this text
		// with the "Mostrando X de Y." count.
		lblActualizacion = new JLabel("Ultima Actualizacion "
				+ Conexion.getUltimaActualizacion(Conexion.KEY_FECHA_ACTUALIZACION_CLIENTES));
		lblActualizacion.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblActualizacion.setForeground(Color.WHITE);
		contentPanel.add(lblActualizacion, BorderLayout.SOUTH);

		this.menuBar = new JMenuBar();
		setJMenuBar(this.menuBar);

		this.mnArchivos = new JMenu("Archivos");
		this.menuBar.add(this.mnArchivos);

		JMenuItem menuItem = new JMenuItem("Actualizar");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				initTablaUsuarios();
			}
		});
		this.mnArchivos.add(menuItem);

		JMenuItem mntmVolver = new JMenuItem("Volver");
		mntmVolver.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		this.mnArchivos.add(mntmVolver);

		// Loads the users once when the dialog opens; the Actualizar menu item repeats the same
		// load.
		initTablaUsuarios();

	}

	/**
	 * Rebuilds the table from the users whose name contains the text, ignoring case, or whose id
	 * equals the text read as a number. For example, "12" keeps a user named "Lote 12" and the
	 * user with id 12, while "ana" can only match by name because it does not parse as a number.
	 */
	private void filtrar(String cuitRazon) {

		LinkedList<Usuario> clis = new LinkedList<Usuario>();

		// Nothing to filter until the users have been loaded.
		if (this.usuarios == null)
			return;

		// Null or empty text shows every loaded user, e.g. "Mostrando 40 de 40.".
		if ((cuitRazon == null) || (cuitRazon.isEmpty())) {
			this.modeloTablaUsuarios.setData(this.usuarios);
			this.lblActualizacion
					.setText("Mostrando " + this.usuarios.length + " de " + this.usuarios.length + ".");
			return;
		}

		cuitRazon = cuitRazon.toLowerCase();
		// -1 marks text that is not a whole number and turns off the id comparison; a typed "-1"
		// therefore matches by name only.
		long idTmp = -1;

		try {
			idTmp = Long.parseLong(cuitRazon);
		} catch (final Exception e) {
			idTmp = -1L;
		}
		// A user with a null name can still match on id; matches keep the order of usuarios.
		for (Usuario usuario : this.usuarios) {
			if (((usuario.getNombre() != null) && (usuario.getNombre().toLowerCase().contains(cuitRazon)))
					|| ((idTmp != -1) && (usuario.getIdUser().longValue() == idTmp)))
				clis.add(usuario);
		}
		// The label then counts matches against the full list, e.g. "Mostrando 3 de 40.".
		this.modeloTablaUsuarios.setData(clis);
		this.lblActualizacion
				.setText("Mostrando " + clis.size() + " de " + this.usuarios.length + ".");
	}

	/**
	 * Fetches the users through Funciones.getUsuariosWS and, on success, rebuilds the table with
	 * its double-click handler. On failure usuarios becomes null, so filtrar does nothing until a
	 * later load succeeds, while the old table stays on screen.
	 */
	private void initTablaUsuarios() {

		final Thread doi = new Thread(new Runnable() {

			public void run() {
				final Funciones myF = new Funciones();
				usuarios = myF.getUsuariosWS(main);

				if (usuarios == null)
					JOptionPane.showMessageDialog(main,
							"Error recuperando los usuarios. Verifique el estado del servidor.",
							"Problemas de conexion.", JOptionPane.ERROR_MESSAGE);
				else {
					// A new model and a new table are created rather than updating the old ones,
					// so these fields must be reassigned for filtrar and the click handler to use
					// the table being shown.
					modeloTablaUsuarios = new TablaModelUsuario(usuarios);
					jTableUsuarios = new JTable(modeloTablaUsuarios);
					jTableUsuarios.setAutoCreateRowSorter(true);

					jTableUsuarios.addKeyListener(new KeyListener() {
						@Override
						public void keyTyped(KeyEvent e) {
						}

						@Override
						public void keyReleased(KeyEvent e) {
						}

						@Override
						public void keyPressed(KeyEvent e) {
						}
					});
					jTableUsuarios.addMouseListener(new MouseListener() {
						@Override
						public void mouseReleased(MouseEvent arg0) {
						}

						@Override
						public void mousePressed(MouseEvent arg0) {
						}

						@Override
						public void mouseExited(MouseEvent arg0) {
						}

						@Override
						public void mouseEntered(MouseEvent arg0) {
						}

						@Override
						public void mouseClicked(MouseEvent arg0) {
							// Only a double click selects; a single click just moves the table
							// selection.
							if (arg0.getClickCount() == 2) {
								final int row = jTableUsuarios.getSelectedRow();
								if (row != -1) {
									// getSelectedRow returns a view index, which the auto row
									// sorter can order differently from the model; the table is
									// passed in together with that index.
									final Usuario user = modeloTablaUsuarios
											.getUsuario(jTableUsuarios, row);
									// The client looked up is the one whose id is the user's
									// getIdClientVendedor; Principal receives it and the dialog
									// then closes.
									Cliente cli = Conexion.getCliente(user.getIdClientVendedor());
									main.clienteSeleccionado(cli);
									dispose();
								} else {
									JOptionPane.showMessageDialog(main, "No selecciono ningun cliente.",
											"Cliente Sin Seleccionar", JOptionPane.ERROR_MESSAGE);
								}
							}
						}
					});

					jTableUsuarios.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

						@Override
						public void valueChanged(final ListSelectionEvent e) {
						}
					});

					scrollPaneUsuarios.setViewportView(jTableUsuarios);
				}
			}
		});

		// The loading thread is not started in this class; it is passed to Worker together with
		// the main window, a title and a message, followed by doIt.
		final Worker wor_thread = new Worker(this.main, doi, "Usuarios del Catalogo",
				"Recuperando Usuarios Catalogo");
		wor_thread.doIt();
	}
}
