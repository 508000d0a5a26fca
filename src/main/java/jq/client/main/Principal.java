/*
 * Builds and runs the main order-entry window: a frame with absolutely positioned panels for the
 * client summary, the division filters, a product table and a column of side buttons. Menu items,
 * buttons and fields pass their actions to JQActionListener with a command constant. The order
 * state is shared through tapa, listaProductosPedido and cantidadDeProductos, checked against
 * articulosTodos, the catalogue keyed by product code. actualizarPedido() rebuilds that state from
 * the database, while actualizarPedido(Articulo, ...) adjusts one line at a time; both end by
 * refreshing the total and count fields. The components the constructor wires up are dereferenced
 * directly, so crearComponentes must have created them before that code runs.
 */
package jq.client.main;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import jq.catalogo.entities.Articulo;
import jq.catalogo.entities.Cliente;
import jq.catalogo.entities.TapaPedido;
import jq.client.db.Conexion;
import jq.client.db.Diccionario;
import jq.client.funciones.Data;
import jq.client.funciones.Funciones;
import jq.client.funciones.TablaModelArticulo;
import jq.client.funciones.Utiles;
import jq.client.varios.JQActionListener;
import jq.client.varios.JQButton;
import jq.client.varios.Loading;
import jq.client.varios.Worker;
import jq.client.varios.WorkerPedidosEnviados;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

public class Principal extends JFrame {

    /**
     * Set once in the constructor, from the web-service URL. It chooses the filter panel layout
     * and the window title prefix.
     */
    public static boolean CASA_LUCHO = false;

    private static final long serialVersionUID = 8089613574722550840L;
    public JPanel contentPane;
    public JTextField textFieldTotal;
    public JTextField textFieldCantProductos;
    public TapaPedido tapa;
    public TablaModelArticulo modeloTablaArticulos;
    public JTable jTableArticulos;
    public JScrollPane scrollPaneArticulos;
    /**
     * Refers to this frame, so anonymous listeners and workers can pass it on without qualifying
     * this.
     */
    private Principal context;
    /**
     * Lines of the current order. It is null or empty when no order is held, and in that case
     * actualizarPedido() loads the saved order from the database.
     */
    public LinkedList<Articulo> listaProductosPedido;
    /**
     * Running unit count of the order. actualizarPedido() recomputes it from scratch; the per-line
     * overload adds and subtracts the quantity deltas.
     */
    public double cantidadDeProductos;
    public JMenuItem mnSinEnviar;
    public JMenuItem mntmSeleccionarCliente;
    public JLabel lblActualizacion;
    public JLabel lblLogo;
    public JLabel lblJaque;
    public LinkedList<String> division1, division2, division3, division4, division5;
    public JComboBox<String> comboBoxDivision1;
    public JComboBox<String> comboBoxDivision2;
    public JComboBox<String> comboBoxDivision3;
    public JComboBox<String> comboBoxDivision4;
    public JComboBox<String> comboBoxDivision5;
    public JPanel panelBotoneraLateral;
    private JPanel panelCliente;
    private JPanel panelLogo;
    /**
     * Catalogue articles keyed by code. Order lines are priced from these entries and replaced by
     * them, so the table and the order share the same article objects.
     */
    public HashMap<String, Articulo> articulosTodos;
    public JTextField txtCodigodetalle;
    public JLabel lblTotal;
    public JLabel lblCantDeProductos;
    public JLabel lblCodigodetalle;
    public JLabel lblMes;
    public JLabel lblRecargo;
    public JLabel lblImporte;
    public JLabel lblNombreEmpresa;
    public JLabel lblWeb;
    public JLabel lblMail;
    public JLabel lblDivision1;
    public JLabel lblDivision2;
    public JLabel lblDivision3;
    public JLabel lblDivision4;
    public JLabel lblDivision5;
    public JLabel lblImagen;
    public WorkerPedidosEnviados threadPendientes;    
    public Thread threadActualizarFotos;
    public JTextField txtImporte;
    public JTextField txtPorcentajerecargo;
    public JQButton btnPromociones;
    public JQButton btnVerGrabarPedido;
    public JQButton btnAgregarProducto;
    public JQButton btnHistorial;
    private JMenuItem mntmImprimirCatalogo;
    public JMenuItem mntmUpdate;

    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        // Builds and shows the frame on the event dispatch thread, as Swing requires. Any
        // construction failure is printed, and no window appears.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    Principal frame = new Principal();
                    frame.setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public Principal() {
        context = this;
        try {
            // Loads the SQLite JDBC driver before any database access. A failure is only printed
            // and construction continues.
            Class.forName("org.sqlite.JDBC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        contentPane = new JPanel();

        Control control = new Control();
        // When the startup check fails, the program exits before any window or properties are set
        // up.
        if (!control.comprobar()) {
            System.exit(0);
        }
        // Properties must be loaded first, because the flag below reads Data.WS_URL. If the URL is
        // null or the check throws, the flag stays false.
        Data.initProperties(context);
        try {
            CASA_LUCHO = Data.WS_URL != null && Data.WS_URL.toLowerCase().contains("tiendaaurora");
        } catch (Exception e) {
        }

        // Runs the initialization worker before the layout code below, which uses the components
        // and data it sets up.
        new Worker(context, null, "Inicializando Programa", "Iniciando").doIt();

        try {
            context.setIconImage(new ImageIcon("./imagenes/loguito.jpg").getImage());
        } catch (Exception e) {
        }

        // Closing the window does nothing by itself; windowClosing below routes the close through
        // salir(true), which decides whether to exit.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setBounds(100, 100, 1120, 700);
        setMinimumSize(new Dimension(900, 500));
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent evt) {
                // Keeps the table filling the window below the fixed 309-pixel header and leaves
                // 350 pixels for the header and the bottom labels. For example, a 1300x650 content
                // pane gives a 1280x300 table, and both status labels sit at y = 619.
                int anchoTable = contentPane.getWidth() - 20;
                int altoTable = contentPane.getHeight() - 350;
                scrollPaneArticulos.setBounds(10, 309, anchoTable, altoTable);
                lblActualizacion.setBounds(10, 309 + altoTable + 10, anchoTable, 25);
                lblJaque.setBounds(540, 309 + altoTable + 10, anchoTable - 540, 25);

                // Above the design width of 1120, the logo panel stretches and the client panel
                // and button column stay anchored to the right edge. At width 1300, the logo panel
                // becomes 945 wide and the client panel starts at x = 955. At 1120 or less, the
                // fixed design positions are restored.
                if (1120 < contentPane.getWidth()) {
                    panelLogo.setBounds(10, 0, contentPane.getWidth() - 355, 115);
                    lblNombreEmpresa.setBounds(375, 0, contentPane.getWidth() - 700, 30);
                    lblWeb.setBounds(375, 35, contentPane.getWidth() - 700, 30);
                    lblMail.setBounds(375, 70, contentPane.getWidth() - 700, 30);
                    panelBotoneraLateral.setBounds(contentPane.getWidth() - 165, 116, 145, 182);

                    panelCliente.setBounds(contentPane.getWidth() - 345, 0, 325, 115);

                } else {

                    panelLogo.setBounds(10, 0, 750, 115);
                    lblNombreEmpresa.setBounds(375, 0, 355, 30);
                    lblWeb.setBounds(375, 35, 355, 30);
                    lblMail.setBounds(375, 70, 355, 30);
                    panelBotoneraLateral.setBounds(950, 116, 145, 182);

                    panelCliente.setBounds(769, 0, 325, 115);
                }

            }
        });

        setLocationRelativeTo(null);
        JMenuBar menuBar = new JMenuBar();
        setJMenuBar(menuBar);

        JMenu mnArchivos = new JMenu("Archivos");
        menuBar.add(mnArchivos);

        addWindowListener(new WindowListener() {

            @Override
            public void windowOpened(WindowEvent arg0) {

            }

            @Override
            public void windowIconified(WindowEvent arg0) {
            }

            @Override
            public void windowDeiconified(WindowEvent arg0) {
            }

            @Override
            public void windowDeactivated(WindowEvent arg0) {
            }

            @Override
            public void windowClosing(WindowEvent arg0) {
                // -1 is passed as the command because salir is called directly here instead of
                // through an action event.
                new JQActionListener(context, -1).salir(true);
            }

            @Override
            public void windowClosed(WindowEvent arg0) {

            }

            @Override
            public void windowActivated(WindowEvent arg0) {
            }
        });

        // The menu item was created in crearComponentes; only its menu placement and listener are
        // set here.
        mnArchivos.add(mntmSeleccionarCliente);

        mntmSeleccionarCliente.addActionListener(new JQActionListener(context, JQActionListener.SELECCIONAR_CLIENTE));

        JMenuItem mntmAgregarProducto = new JMenuItem("Agregar Producto");
        mntmAgregarProducto.addActionListener(new JQActionListener(context, JQActionListener.AGREGAR_PRODUCTO_CARRITO));
        mnArchivos.add(mntmAgregarProducto);

        JMenuItem mntmVergrabarPedido = new JMenuItem("Ver/Grabar Pedido");
        mntmVergrabarPedido.addActionListener(new JQActionListener(context, JQActionListener.VER_GRABAR_PEDIDO));
        mnArchivos.add(mntmVergrabarPedido);
        JMenuItem mntmSalir = new JMenuItem("Salir");
        mntmSalir.addActionListener(new JQActionListener(context, JQActionListener.SALIR));

        JMenuItem mntmActualizacionCatalogo = new JMenuItem("Actualizar Precios");
        mntmActualizacionCatalogo.addActionListener(new JQActionListener(context, JQActionListener.ACTUALIZAR_CATALOGO));
        // The print-catalogue item is added before the price-update item, so it appears above it
        // in the menu.
        mnArchivos.add(mntmImprimirCatalogo);
        mntmImprimirCatalogo.addActionListener(new JQActionListener(context, JQActionListener.IMPRIMIR_CATALOGO));
        mnArchivos.add(mntmActualizacionCatalogo);
        mnArchivos.add(mntmSalir);

        JMenu mnConfiguracion = new JMenu("Configuracion");
        menuBar.add(mnConfiguracion);

        JMenuItem mntmCambiarLogo = new JMenuItem("Configurar Pantalla");
        mntmCambiarLogo.addActionListener(new JQActionListener(context, JQActionListener.CONFIGURAR_PANTALLA));
        mnConfiguracion.add(mntmCambiarLogo);

        // A mouse listener handles the pending-orders menu on the menu bar, so a plain click on
        // the menu runs the check.
        mnSinEnviar.addMouseListener(new MouseListener() {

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
                // Reads the orders saved as unsent. If any exist, the user is told how many;
                // enviarPedidos then runs once the dialog is dismissed, whichever way it is
                // closed.
                TapaPedido[] pedidos = Conexion.getPedidos(Diccionario.TABLA_TAPA_PEDIDO_SIN_ENVIAR, null);
                if (pedidos != null && pedidos.length > 0) {
                    String[] options = { "Enviar Pedido/s" };
                    JOptionPane.showOptionDialog(context,
                            pedidos.length + " Pedido/s sin enviar. Cuando sea posible, los mismos van a ser enviados.",
                            "Pedido/s sin Enviar", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

                    WorkerPedidosEnviados.enviarPedidos(context, pedidos);
                } else {
                    JOptionPane.showMessageDialog(context, "No existen pedidos sin enviar.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        JMenu mnAyuda = new JMenu("Ayuda");
        menuBar.add(mnAyuda);

        JMenuItem mntmManual = new JMenuItem("Manual");
        mntmManual.addActionListener(new JQActionListener(context, JQActionListener.ABRIR_MANUAL));
        mnAyuda.add(mntmManual);

        mntmUpdate.addActionListener(new JQActionListener(context, JQActionListener.ACTUALIZAR_SOFTWARE));

        mnAyuda.add(mntmUpdate);

        // The glue pushes the pending-orders menu to the right end of the menu bar.
        menuBar.add(Box.createHorizontalGlue());
        menuBar.add(mnSinEnviar);
        contentPane.setBackground(Utiles.stringToColor(Data.color_fondo));

        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));

        setContentPane(contentPane);
        // With a null layout every child needs explicit bounds. These are set here, in
        // componentResized, and in the two variants at the end of the constructor.
        contentPane.setLayout(null);

        // ==========================================>Panel de Cliente
        panelCliente = new JPanel();
        panelCliente.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        panelCliente.setOpaque(false);
        panelCliente.setLayout(null);

        lblTotal.setBounds(10, 5, 185, 15);
        panelCliente.add(lblTotal);

        textFieldTotal.setEditable(false);
        textFieldTotal.setBounds(25, 25, 175, 20);
        panelCliente.add(textFieldTotal);
        textFieldTotal.setColumns(10);

        lblCantDeProductos.setBounds(10, 50, 185, 15);
        panelCliente.add(lblCantDeProductos);

        textFieldCantProductos.setEditable(false);
        textFieldCantProductos.setBounds(25, 70, 175, 20);
        panelCliente.add(textFieldCantProductos);
        textFieldCantProductos.setColumns(10);

        JLabel lblFecha = new JLabel(Utiles.getDiaSemana());
        lblFecha.setFont(Utiles.letraTahoma12Negrita);
        lblFecha.setOpaque(true);
        lblFecha.setToolTipText(Utiles.getFechaToolTip());
        lblFecha.setBorder(new LineBorder(new Color(0, 0, 0)));
        lblFecha.setHorizontalAlignment(SwingConstants.CENTER);
        lblFecha.setBounds(230, 5, 75, 20);
        panelCliente.add(lblFecha);

        JLabel lblFechadia = new JLabel(Utiles.getDiaMes());
        lblFechadia.setFont(Utiles.letraTahoma30);
        lblFechadia.setOpaque(true);
        lblFechadia.setForeground(Utiles.defaultColor());
        lblFechadia.setBackground(Color.WHITE);
        lblFechadia.setHorizontalAlignment(SwingConstants.CENTER);
        lblFechadia.setToolTipText(Utiles.getFechaToolTip());
        lblFechadia.setBorder(new LineBorder(new Color(0, 0, 0)));
        lblFechadia.setBounds(230, 24, 75, 47);
        panelCliente.add(lblFechadia);
        lblFechadia.setToolTipText(Utiles.getFechaToolTip());

        lblMes.setHorizontalAlignment(SwingConstants.CENTER);
        lblMes.setOpaque(true);
        lblMes.setBorder(new LineBorder(new Color(0, 0, 0)));
        lblMes.setBounds(230, 69, 75, 20);
        panelCliente.add(lblMes);
        // Initial position at the design width; componentResized moves the panel when the window
        // grows.
        panelCliente.setBounds(769, 0, 325, 115);
        contentPane.add(panelCliente);
        // =============================================>Panel de Filtros
        JPanel panelFiltro = new JPanel();
        panelFiltro.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        panelFiltro.setOpaque(false);
        contentPane.add(panelFiltro);
        panelFiltro.setLayout(null);
        panelFiltro.setBounds(10, 116, 935, 182);

        panelFiltro.add(lblDivision1);
        // Each division combo is editable and decorated for autocompletion, so the user can type a
        // value; addComboBoxEvent then attaches the filtering listeners.
        comboBoxDivision1.setEditable(true);

        AutoCompleteDecorator.decorate(comboBoxDivision1);
        panelFiltro.add(comboBoxDivision1);
        addComboBoxEvent(comboBoxDivision1);

        panelFiltro.add(lblDivision2);

        comboBoxDivision2.setEditable(true);
        AutoCompleteDecorator.decorate(comboBoxDivision2);
        panelFiltro.add(comboBoxDivision2);
        addComboBoxEvent(comboBoxDivision2);

        comboBoxDivision3.setEditable(true);
        AutoCompleteDecorator.decorate(comboBoxDivision3);
        panelFiltro.add(comboBoxDivision3);
        addComboBoxEvent(comboBoxDivision3);

        comboBoxDivision4.setEditable(true);
        AutoCompleteDecorator.decorate(comboBoxDivision4);
        panelFiltro.add(comboBoxDivision4);
        addComboBoxEvent(comboBoxDivision4);

        comboBoxDivision5.setEditable(true);
        AutoCompleteDecorator.decorate(comboBoxDivision5);
        panelFiltro.add(comboBoxDivision5);
        addComboBoxEvent(comboBoxDivision5);

        panelFiltro.add(lblDivision3);
        panelFiltro.add(lblDivision4);
        panelFiltro.add(lblCodigodetalle);

        panelFiltro.add(txtCodigodetalle);
        txtCodigodetalle.setColumns(10);

        txtCodigodetalle.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent arg0) {
            }

            @Override
            public void focusGained(FocusEvent arg0) {
                // Selecting the whole text on focus lets a new code or description replace the
                // previous search.
                txtCodigodetalle.selectAll();
            }
        });

        // Enter in the field and the search button share FILTRAR_ACTUALIZAR_LISTA.
        txtCodigodetalle.addActionListener(new JQActionListener(context, JQActionListener.FILTRAR_ACTUALIZAR_LISTA));

        JQButton buttonBuscar = new JQButton("?");
        buttonBuscar.addActionListener(new JQActionListener(context, JQActionListener.FILTRAR_ACTUALIZAR_LISTA));
        panelFiltro.add(buttonBuscar);

        lblImagen.setBorder(new LineBorder(new Color(0, 0, 0)));
        lblImagen.addMouseListener(new MouseListener() {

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
                // The table may not exist yet, and a click with no row selected does nothing.
                // Otherwise, the article under the selected row, as mapped by the model, is shown
                // enlarged.
                if (jTableArticulos != null) {
                    int row = jTableArticulos.getSelectedRow();
                    if (row != -1) {
                        Articulo art = modeloTablaArticulos.getArticulo(jTableArticulos, row);
                        VariosUI.ampliarImagen(context, art);
                    }
                }

            }
        });
        panelFiltro.add(lblImagen);
        panelFiltro.add(lblRecargo);
        ((AbstractDocument) txtPorcentajerecargo.getDocument()).setDocumentFilter(new DocumentFilter() {
            // Only digits are accepted, so the surcharge is a whole, non-negative percentage and
            // parseDouble in actualizarPedido can read it; the empty string also matches. Edits
            // with null text or any other character are dropped, which leaves the field unchanged.
            Pattern regEx = Pattern.compile("\\d*");

            @Override
            public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                if (text != null) {
                    Matcher matcher = regEx.matcher(text);
                    if (!matcher.matches()) {
                        return;
                    }
                    super.replace(fb, offset, length, text, attrs);
                }
            }
        });

        txtPorcentajerecargo.setBackground(Color.LIGHT_GRAY);
        txtPorcentajerecargo.setFont(Utiles.letraTahoma12Negrita);
        // Pressing Enter in the surcharge field applies the new percentage.
        txtPorcentajerecargo.addActionListener(new JQActionListener(context, JQActionListener.ACTUALIZAR_PORCENTAJE));
        panelFiltro.add(txtPorcentajerecargo);

        txtPorcentajerecargo.setColumns(10);
        panelFiltro.add(lblImporte);
        txtImporte.setHorizontalAlignment(SwingConstants.RIGHT);
        txtImporte.setFont(Utiles.letraTahoma14);
        panelFiltro.add(txtImporte);
        txtImporte.setColumns(10);
        panelFiltro.add(lblDivision5);

        // ======================================================= TABLA DE
        // ARTICULOS
        scrollPaneArticulos.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Starting bounds only; componentResized replaces them to fit the window.
        scrollPaneArticulos.setBounds(10, 309, 1085, 300);
        contentPane.add(scrollPaneArticulos);

        // =========================================> Panel Lateral de botones
        // ===
        panelBotoneraLateral.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        panelBotoneraLateral.setOpaque(false);
        panelBotoneraLateral.setBounds(950, 116, 145, 182);
        contentPane.add(panelBotoneraLateral);

        btnAgregarProducto.addActionListener(new JQActionListener(context, JQActionListener.AGREGAR_PRODUCTO_CARRITO));

        btnHistorial.addActionListener(new JQActionListener(context, JQActionListener.HISTORIAL));

        btnPromociones.addActionListener(new JQActionListener(context, JQActionListener.VER_NOVEDADES));

        btnVerGrabarPedido.addActionListener(new JQActionListener(context, JQActionListener.VER_GRABAR_PEDIDO));

        // A single column, so the buttons added below stack vertically with 10-pixel gaps and
        // share the panel height.
        panelBotoneraLateral.setLayout(new GridLayout(0, 1, 15, 10));

        panelBotoneraLateral.add(btnAgregarProducto);
        
        
            panelBotoneraLateral.add(btnVerGrabarPedido);

  

        // The footer label is created here and not in crearComponentes, replacing any earlier
        // instance. It must exist before the first resize, which positions it.
        lblJaque = new JLabel("NORTEK Software - FACTURACION ELECTRONICA - www.nortek.example");
        lblJaque.setOpaque(true);
        lblJaque.setHorizontalTextPosition(SwingConstants.RIGHT);
        lblJaque.setHorizontalAlignment(SwingConstants.RIGHT);
        lblJaque.setFont(Utiles.letraTahoma12Negrita);
        lblJaque.setForeground(new Color(22, 79, 148));
        Border border = lblJaque.getBorder();
        Border margin = new EmptyBorder(10, 10, 10, 10);
        // Keeps the label's current border and adds a 10-pixel inner margin around the text and
        // icon.
        lblJaque.setBorder(new CompoundBorder(border, margin));
        ImageIcon fot = new ImageIcon(Principal.class.getResource("/jaque_circular.png"));
        ImageIcon icono = new ImageIcon(fot.getImage());
        lblJaque.setIcon(icono);
        lblJaque.addMouseListener(new MouseListener() {

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // The hand cursor is shown only while the pointer is over the label, to mark it as
                // clickable.
                context.setCursor(Utiles.cursorDefault);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                context.setCursor(Utiles.cursorHand);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // The browser is opened only where the desktop API is supported. Failures are
                // ignored, so a click may have no effect.
                if (Desktop.isDesktopSupported()) {
                    try {
                        URI uri = new URI("https://nortek.example");
                        Desktop.getDesktop().browse(uri);
                    } catch (Exception e1) {
                    }
                }
            }
        });
        lblJaque.setBounds(540, 615, 555, 25);
        contentPane.add(lblJaque);

        lblActualizacion.setOpaque(true);
        lblActualizacion.setForeground(new Color(22, 79, 148));
        border = lblActualizacion.getBorder();
        margin = new EmptyBorder(10, 10, 10, 10);
        lblActualizacion.setBorder(new CompoundBorder(border, margin));
        lblActualizacion.setBounds(10, 615, 535, 25);
        contentPane.add(lblActualizacion);

        panelLogo = new JPanel();
        panelLogo.setOpaque(false);
        panelLogo.setBounds(10, 0, 750, 115);
        contentPane.add(panelLogo);
        panelLogo.setLayout(null);

        lblLogo.setBounds(10, 0, 355, 105);
        panelLogo.add(lblLogo);
        Utiles.setLogo(lblLogo, Data.empresaLogo);

        lblNombreEmpresa.setFont(Utiles.letraTahoma14);
        lblNombreEmpresa.setHorizontalAlignment(SwingConstants.CENTER);
        lblNombreEmpresa.setBounds(375, 0, 355, 30);
        panelLogo.add(lblNombreEmpresa);

        lblWeb.setFont(Utiles.letraTahoma14);
        lblWeb.setHorizontalAlignment(SwingConstants.CENTER);
        lblWeb.setBounds(375, 35, 355, 30);

        lblWeb.addMouseListener(new MouseListener() {

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
                context.setCursor(Utiles.cursorDefault);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                context.setCursor(Utiles.cursorHand);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (Desktop.isDesktopSupported()) {
                    try {
                        // Uses the label's own text as the address, so changing the label text
                        // changes where the click leads. If the text is not a valid URI, the click
                        // silently does nothing.
                        URI uri = new URI(lblWeb.getText());
                        Desktop.getDesktop().browse(uri);
                    } catch (Exception e1) {
                    }
                }
            }
        });

        panelLogo.add(lblWeb);

        lblMail.setFont(Utiles.letraTahoma14);
        lblMail.setHorizontalAlignment(SwingConstants.CENTER);
        lblMail.setBounds(375, 70, 355, 30);
        panelLogo.add(lblMail);

        // Applies the configured font and text color across the window after all components exist.
        VariosUI.cambiarTipoLetra(context, Data.letras_font, Utiles.stringToColor(Data.color_letra));

        // The product count is appended only when the catalogue map has been loaded.
        if (articulosTodos == null) {
            context.lblActualizacion.setText("Ultima Actualizacion " + Conexion.getUltimaActualizacion(Conexion.KEY_FECHA_ACTUALIZACION_ARTICULOS));

        } else {

            context.lblActualizacion.setText("Ultima Actualizacion " + Conexion.getUltimaActualizacion(Conexion.KEY_FECHA_ACTUALIZACION_ARTICULOS) + " - Cant. Productos: "
                    + articulosTodos.size());

        }

        //Registra el Evento de las teclas de función
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                // Every key event in the application passes through here first. Returning false
                // lets normal dispatch continue, so the function-key handling does not consume
                // keystrokes.
                Utiles.keyEventPrincipal(context, e);

                return false;
            }
        });

        // Two fixed arrangements of the filter panel. With the flag set, the code/detail search
        // row is at the top, above the five divisions. Otherwise it sits at the bottom, below
        // them, and the image and surcharge fields are placed differently.
        if (CASA_LUCHO) {
            lblCodigodetalle.setBounds(10, 15, 135, 20);
            txtCodigodetalle.setBounds(150, 15, 335, 20);
            buttonBuscar.setBounds(489, 15, 40, 20);

            lblDivision1.setBounds(10, 50, 135, 20);
            comboBoxDivision1.setBounds(150, 50, 379, 20);

            lblDivision2.setBounds(10, 75, 135, 20);
            comboBoxDivision2.setBounds(150, 75, 379, 20);

            lblDivision3.setBounds(10, 100, 135, 20);
            comboBoxDivision3.setBounds(150, 100, 379, 20);

            lblDivision4.setBounds(10, 125, 135, 20);
            comboBoxDivision4.setBounds(150, 125, 379, 20);

            lblDivision5.setBounds(10, 150, 135, 20);
            comboBoxDivision5.setBounds(150, 150, 379, 20);

            lblImagen.setBounds(545, 11, 190, 164);

            lblRecargo.setBounds(750, 25, 85, 20);
            txtPorcentajerecargo.setBounds(760, 49, 150, 20);

            lblImporte.setBounds(750, 100, 85, 20);
            txtImporte.setBounds(760, 125, 150, 30);

        } else {

            lblCodigodetalle.setBounds(10, 150, 135, 20);
            txtCodigodetalle.setBounds(150, 150, 645, 20);
            buttonBuscar.setBounds(805, 150, 90, 20);

            lblDivision1.setBounds(10, 10, 135, 20);
            comboBoxDivision1.setBounds(150, 10, 379, 20);

            lblDivision2.setBounds(10, 35, 135, 20);
            comboBoxDivision2.setBounds(150, 35, 379, 20);

            lblDivision3.setBounds(10, 60, 135, 20);
            comboBoxDivision3.setBounds(150, 60, 379, 20);

            lblDivision4.setBounds(10, 85, 135, 20);
            comboBoxDivision4.setBounds(150, 85, 379, 20);

            lblDivision5.setBounds(10, 110, 135, 20);
            comboBoxDivision5.setBounds(150, 110, 379, 20);

            lblImagen.setBounds(545, 10, 145, 125);

            lblRecargo.setBounds(710, 13, 85, 20);
            txtPorcentajerecargo.setBounds(720, 35, 175, 20);

            lblImporte.setBounds(710, 60, 85, 20);
            txtImporte.setBounds(720, 90, 175, 30);

        }

        // Runs last, once every component is laid out.
        Data.updateMargenAndVersion(context);
        contentPane.repaint();
    }

    /**
     * Creates the components that the constructor configures and positions, including the menu
     * items, labels, combos, fields, buttons and a fresh order header. The surcharge field starts
     * at "0", so actualizarPedido begins without a surcharge.
     */
    public void crearComponentes() {

        lblCantDeProductos = new JLabel("Cant. de Productos:");

        mntmSeleccionarCliente = new JMenuItem("Seleccionar Cliente");

        mntmImprimirCatalogo = new JMenuItem("Imprimir Catalogo");

        // Created as a JMenu so it can sit on the menu bar, although the field is typed as a
        // JMenuItem.
        mnSinEnviar = new JMenu("Pendientes");

        mntmUpdate = new JMenuItem("Actualizar Software");

        contentPane = new JPanel();

        lblTotal = new JLabel("TOTAL:");

        textFieldTotal = new JTextField();

        textFieldCantProductos = new JTextField();

        // -1 is passed to getMesDescription as is; the label starts with whatever month text that
        // returns.
        lblMes = new JLabel(Utiles.getMesDescription(-1));

        lblDivision1 = new JLabel("Division 1:");
        comboBoxDivision1 = new JComboBox<>();
        lblDivision2 = new JLabel("Division 2:");
        comboBoxDivision2 = new JComboBox<>();
        comboBoxDivision3 = new JComboBox<>();
        comboBoxDivision4 = new JComboBox<>();
        comboBoxDivision5 = new JComboBox<>();
        lblDivision3 = new JLabel("Division 3:");
        lblDivision4 = new JLabel("Division 4:");
        lblCodigodetalle = new JLabel("Codigo/Detalle:");

        txtCodigodetalle = new JTextField();

        lblImagen = new JLabel();

        lblRecargo = new JLabel("Recargo:");

        txtPorcentajerecargo = new JTextField("0");

        lblImporte = new JLabel("Importe:");

        txtImporte = new JTextField();

        lblDivision5 = new JLabel("Division 5:");
        scrollPaneArticulos = new JScrollPane();
        panelBotoneraLateral = new JPanel();
        btnAgregarProducto = new JQButton("AGREGAR PRODUCTO");
        btnHistorial = new JQButton("HISTORIAL");
        btnPromociones = new JQButton("NOVEDADES");
        btnVerGrabarPedido = new JQButton("VER/GRABAR PEDIDO");
        lblActualizacion = new JLabel("Ultima Actualizacion");

        lblLogo = new JLabel();

        lblNombreEmpresa = new JLabel("NORTEK Software");

        lblWeb = new JLabel("https://www.norteksoftware.example/");
        lblMail = new JLabel("info@norteksoftware.example");
        tapa = new TapaPedido();
    }

    private void addComboBoxEvent(JComboBox<String> comboBoxDivision) {
        // Selection changes in every division combo go to COMBO_RUBRO_EVENT.
        comboBoxDivision.addActionListener(new JQActionListener(context, JQActionListener.COMBO_RUBRO_EVENT));
        // Enter typed in the editable part runs the division filter directly; filtrarDatosConCombo
        // can turn this path off.
        comboBoxDivision.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent event) {
                // getKeyChar is compared with VK_ENTER, which matches the newline character
                // produced by Enter.
                if (event.getKeyChar() == KeyEvent.VK_ENTER && filtrarDatosConCombo) {
                    new JQActionListener(context, -1).filtrarDivision();
                }
            }
        });
    }

    /**
     * Lets other code turn off the Enter-key filtering on the division combos, for example while
     * their contents are being changed.
     */
    public boolean filtrarDatosConCombo = true;

    /**
     * Nothing happens for a null client, or when saving the client fails. Otherwise, the view
     * update runs in a Worker behind a loading dialog.
     */
    public void clienteSeleccionado(Cliente cli) {
        if (cli != null) {
            if (Data.saveClient(cli.getId(), cli.getCuit(), cli.getRazonSocial(), cli.getTelefono(), cli.getDireccion(), cli.getIdListaPrecio(), cli.getLocalidad(), cli.getCodigoCatalogo())) {

                Loading dialog = new Loading("Actualizando", "Actualizando Lista de Precios..");
                Runnable doIt = new Runnable() {
                    public void run() {

                        Funciones myF = new Funciones();
                        try {
                            System.out.println("Inicializando vista..");
                            // The article table is reloaded only when no client was selected
                            // before or the price list differs; a client with the same price list
                            // only replaces the selection. Either way, Data.clienteSeleccionado is
                            // the new client afterwards.
                            if (Data.clienteSeleccionado != null && cli != null) {
                                if (Data.clienteSeleccionado.getIdListaPrecio() != cli.getIdListaPrecio()) {
                                    Data.clienteSeleccionado = cli;
                                    myF.initTablaArticulos(context, false, false, false, false);
                                } else {
                                    Data.clienteSeleccionado = cli;
                                }

                            } else {
                                Data.clienteSeleccionado = cli;
                                myF.initTablaArticulos(context, false, false, false, false);
                            }
                            // Only when that setting equals "1" does the client's transport become
                            // the order comment.
                            if (Data.transporteEnComentario != null && Data.transporteEnComentario.equals("1")) {
                                tapa.setComentario(cli.getTransporte());
                            }
                            tapa.setIdCliente(cli.getId());
                            // Uses the catalogue code when it is non-zero, and otherwise the
                            // client id. A client with razon social "xyz", id 42 and catalogue
                            // code 0 gives "- XYZ (Cliente 42)".
                            String cliente = "- " + Data.clienteSeleccionado.getRazonSocial().toUpperCase() + " (Cliente "
                                    + (Data.clienteSeleccionado.getCodigoCatalogo() == 0 ? Data.clienteSeleccionado.getId() : Data.clienteSeleccionado.getCodigoCatalogo()) + ")";

                            // Falls back to the default settings when the Funciones instance
                            // reports no connection.
                            if (!myF.conectado) {
                                Data.initDefaults(context);
                            }
                            if (CASA_LUCHO) {
                                context.setTitle("TIENDA AURORA " + cliente);
                            } else {

                                context.setTitle("NORTEK Pedidos " + cliente);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                };
                Worker wor = new Worker(context, doIt, dialog);
                wor.doIt();

            }

        }
    }

    /**
     * Loads the current order from the database when none is held, and recomputes its total from
     * current catalogue prices. Only the first order in state 2 stays current.
     */
    public void actualizarPedido() {
        double total = 0.0;
        // The surcharge field must hold a number; an empty field counts as no surcharge.
        double recargo = txtPorcentajerecargo.getText().isEmpty() ? 0 : Double.parseDouble(txtPorcentajerecargo.getText());
        TapaPedido[] pedidos = Conexion.getPedidos(Diccionario.TABLA_TAPA_PEDIDO_SIN_TERMINAR, null);
        // The saved order is taken only while none is held; an order in memory keeps its lines.
        if (pedidos != null && pedidos.length > 0 && (listaProductosPedido == null || listaProductosPedido.isEmpty())) {
            // Starts at index 1, so every saved in-progress order except the first is moved to the
            // sent table and only pedidos[0] stays open. The loop assigns tapa only in passing; it
            // is set to pedidos[0] right after.
            for (int index = 1; index < pedidos.length; index++) {
                tapa = pedidos[index]; // Los pedidos en curso adicionales pasan al estado 1
                Conexion.actualizarPedidoEstado(tapa.getId(), Diccionario.TABLA_TAPA_PEDIDO_ENVIADO);
            }
            tapa = pedidos[0];
            listaProductosPedido = Conexion.getCuerpoPedidoItems(tapa.getId());
        }
        // The count restarts from zero, and total is summed afresh, so the result does not depend
        // on earlier incremental updates.
        cantidadDeProductos = 0;
        if (listaProductosPedido != null) {
            for (Articulo artSol : listaProductosPedido) {
                // Lines whose code is not in the catalogue are left in the list as they are but
                // count toward neither the units nor the total.
                if (articulosTodos.containsKey(artSol.getCodigo())) {
                    Articulo articulo = articulosTodos.get(artSol.getCodigo());
                    artSol.setPrecio(articulo.getPrecio());
                    // The line is priced from the catalogue's first price, raised by the current
                    // surcharge field when it is positive.
                    double importe = articulo.getPrecio()[0].getPrecio();
                    if (recargo > 0)
                        importe *= (1 + (recargo / 100.0));
                    double descuento = artSol.getDescuentoItem();
                    double cantidad = artSol.getCant();
                    // Quantity, discount and surcharge are copied onto the catalogue article, which
                    // is what the table shows and edits, and it takes the line's place in the order.
                    articulo.setCant(cantidad);
                    articulo.setDescuentoItem(descuento);
                    articulo.setRecargo(artSol.getRecargo());
                    // set does not change the list structure, so the for-each iteration over the
                    // same list continues normally.
                    listaProductosPedido.set(listaProductosPedido.indexOf(artSol), articulo);
                    // For lines loaded as "B1", the quantity is multiplied by the units per
                    // package, and the multiplied value feeds both the unit count and the amount
                    // below. With quantity 2 and 12 units per package, 24 units are counted and
                    // priced.
                    if (artSol.getTipoCarga() != null && artSol.getTipoCarga().equals("B1")) {
                        cantidad = cantidad * artSol.getUnidadesPorBulto();
                    }
                    cantidadDeProductos += cantidad;
                    // Example: price 100, surcharge field 10, quantity 2 and discount 5 give 100 x
                    // 1.1 x 2 x 0.95 = 209.
                    importe = importe * cantidad * (1 - (descuento / 100));
                    total += importe;
                }
            }

            // The header total is overwritten with the recomputed sum; with no order lines the
            // total stays unchanged.
            tapa.setImporteTotal(total);

            actualizarResumenPedido();
        }
    }

    /**
     * Adjusts the order for one article whose quantity or discount just changed. The old amount is
     * subtracted using cantAnterior and descAnterior, and the new one added, so the total stays
     * correct without a full recount. A quantity of 0 removes an existing line, while a new
     * article is added only when its quantity is not 0.
     */
    public void actualizarPedido(Articulo art, double cantAnterior, double descAnterior) {
        // -1 means the article is not yet in the order.
        int index = Utiles.existeArticulo(listaProductosPedido, art);
        double recargo = txtPorcentajerecargo.getText().isEmpty() ? 0 : Double.parseDouble(txtPorcentajerecargo.getText());
        double importeActual = -1;
        double importeAnterior = -1;
        // When the first price slot is empty, it is filled from the second. This changes the
        // article's price array for every later reader.
        if (art.getPrecio()[0] == null) {
            art.getPrecio()[0] = art.getPrecio()[1];
        }
        importeActual = art.getPrecio()[0].getPrecio();
        if (recargo > 0)
            importeActual *= (1 + (recargo / 100.0));
        if (index != -1) {
            // The previous amount uses the surcharge stored on the article when its line was last
            // set, not the current field value. A changed field therefore does not distort what
            // is subtracted. Example: price 100, stored recargo 10, cantAnterior 2, descAnterior 0
            // subtracts 220. A new quantity of 3 with recargo 10 and discount 5 then adds 330 *
            // 0.95 = 313.5.
            importeAnterior = art.getPrecio()[0].getPrecio() * (1 + (art.getRecargo() / 100.0));
            if (art.getCant() == 0) {
                listaProductosPedido.remove(index);
                // The line's full previous amount, and its previous quantity, are taken off before
                // the line is gone.
                cantidadDeProductos -= cantAnterior;
                double importeTotalTmp = tapa.getImporteTotal();
                importeTotalTmp -= (importeAnterior * cantAnterior) * (1 - (descAnterior / 100));
                tapa.setImporteTotal(importeTotalTmp);
            } else {
                double importeTotalTmp = tapa.getImporteTotal();
                cantidadDeProductos -= cantAnterior;
                cantidadDeProductos += art.getCant();
                importeTotalTmp -= (importeAnterior * cantAnterior) * (1 - (descAnterior / 100));
                importeTotalTmp += ((importeActual * art.getCant())) * (1 - (art.getDescuentoItem() / 100));
                tapa.setImporteTotal(importeTotalTmp);
                // The line now stands at this surcharge; a later change subtracts it at the same.
                art.setRecargo(recargo);
            }
        } else if (art.getCant() != 0) {
            if (listaProductosPedido == null) {
                listaProductosPedido = new LinkedList<>();
            }

            // Records the surcharge in force at insertion; the previous amount above depends on it
            // when this line is later changed or removed.
            art.setRecargo(recargo);
            listaProductosPedido.add(art);
            cantidadDeProductos += art.getCant();
            tapa.setImporteTotal(tapa.getImporteTotal() + (importeActual * art.getCant()) * (1 - (art.getDescuentoItem() / 100)));
        }
        actualizarResumenPedido();
        // Setting the model again makes the table reread quantities changed on the shared article
        // objects.
        jTableArticulos.setModel(modeloTablaArticulos);
        jTableArticulos.repaint();

        VariosUI.updateRowHeights(context);

    }

    public String getInfo() {
        // The status label doubles as the info text store, so getInfo returns whatever was last
        // shown there.
        return lblActualizacion.getText();
    }

    public void setInfo(String info) {
        lblActualizacion.setText(info);
        lblActualizacion.setToolTipText(info);
    }

    private void actualizarResumenPedido() {
        // The total is shown rounded to the configured number of decimals; the stored total keeps
        // full precision.
        String tot = Utiles.redondearStr(tapa.getImporteTotal(), Data.cant_decimales);
        textFieldTotal.setText(tot);
        textFieldCantProductos.setText(String.valueOf(cantidadDeProductos));
    }

    public void eliminarPedido() {
        // The old header's comment, date and client name are cleared before it is replaced, so any
        // other holder of that object sees them empty.
        tapa.setComentario(null);
        tapa.setFechaEmision(null);
        tapa.setRazonSocialCliente(null);
        tapa = new TapaPedido();
        listaProductosPedido = null;
        cantidadDeProductos = 0;
        actualizarResumenPedido();
        Articulo art;
        // Catalogue articles are the same objects that were in the order, so zeroing their
        // quantities clears them in the table too.
        for (String key : articulosTodos.keySet()) {
            art = articulosTodos.get(key);
            art.setCant(0D);
        }
        // Resets every division filter to its first entry; each combo needs at least one item for
        // this call to succeed.
        comboBoxDivision1.setSelectedIndex(0);
        comboBoxDivision2.setSelectedIndex(0);
        comboBoxDivision3.setSelectedIndex(0);
        comboBoxDivision4.setSelectedIndex(0);
        comboBoxDivision5.setSelectedIndex(0);

        // Reloads the table with the whole catalogue and row heights are recomputed for the new
        // rows.
        modeloTablaArticulos.setData(articulosTodos.values().toArray(new Articulo[1]));
        VariosUI.updateRowHeights(context);

    }

}
