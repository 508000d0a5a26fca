/*
 * Lists the articles returned by the novelties service, priced on one price list plus a percentage
 * surcharge, and opens the catalogue entry of any of them on double-click. The constructor parses
 * the surcharge, builds the layout and calls initPromociones. That method runs inside a Worker and
 * fetches through Funciones. It raises each article's price on the chosen list, loads the
 * article's photo through Conexion and adds a JQPanelPromocion to a new model. When nothing comes
 * back, the dialog reports the Funciones error or that there are no entries, then closes.
 */
package jq.client.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import jq.catalogo.entities.Articulo;
import jq.catalogo.entities.Precio;
import jq.client.db.Conexion;
import jq.client.funciones.Funciones;
import jq.client.varios.JQPanelPromocion;
import jq.client.varios.Worker;

public class Novedades extends JDialog {

	private static final long serialVersionUID = 7738095187109136074L;
	private final JPanel contentPanel = new JPanel();
	private Principal parent;
	private JScrollPane scrollPane;
	private JList<JPanel> list;
	private DefaultListModel<JPanel> modelo;
	private Articulo[] articulosTodos;
	private Novedades main;
	/**
	 * A percentage: 0.0 keeps prices unchanged.
	 */
	private double recargo;
	/**
	 * Only prices whose list id equals this are raised, and only articles that have one are
	 * listed.
	 */
	private long idListaPrecio;

	public Novedades(Principal _parent, final String _recargo, final long _idListaPrecio) {
		
		super(_parent);
		this.setTitle("Novedades - Ultimos Articulos Ingresados");
		this.parent = _parent;
		this.idListaPrecio = _idListaPrecio;
		this.main = this;
		
		try {
			// A null or non-numeric string throws and falls back to 0.0; "12.5" gives 12.5.
			this.recargo = Double.parseDouble(_recargo);
		} catch (Exception e){
			this.recargo = 0.0;
		}

		setBounds(100, 100, 500, 400);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		contentPanel.setBackground(new Color(22, 79, 148));
		
		scrollPane = new JScrollPane();
		scrollPane.setOpaque(false);
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		{
			list = new JList<JPanel>();
			list.setOpaque(false);
			list.setCellRenderer(new PromocionCellRenderer());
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
					if(e.getClickCount() == 2){
						// The cast holds because the model only ever receives JQPanelPromocion
						// entries. AddArticulo opens for the catalogue's article of that code, priced
						// on the client's list without surcharge, as from the catalogue.
						Articulo art = parent.articulosTodos.get(((JQPanelPromocion)list.getSelectedValue()).getArticuloPromo().getCodigo().trim());
						AddArticulo dialogAddArticulo = new AddArticulo(parent, art);
						dialogAddArticulo.setLocationRelativeTo(main);
						dialogAddArticulo.setModal(true);
						dialogAddArticulo.setVisible(true);
						dialogAddArticulo.pack();
					}
				}
			});
			scrollPane.setViewportView(list);
		}

		initPromociones();
	}

	private void initPromociones(){
		Runnable doIt = new Runnable() {
			public void run() {

				modelo = new DefaultListModel<JPanel>();

				Funciones myF = new Funciones();
				articulosTodos = myF.getNovedadesWS(parent);

				// Marks that the current article had a price on the chosen list; it is reset after
				// each add, so the next article starts false.
				boolean toAdd = false;
				
				if(articulosTodos != null && articulosTodos.length > 0){

					for(Articulo art : articulosTodos){
						
						if(art != null){

							for(Precio prec : art.getPrecio()){

								// The break leaves any later matching price untouched. With
								// recargo 10, a price of 200.0 becomes 200 * 1.1 = 220.0, written
								// back with setPrecio.
								if(prec != null && prec.getIdLista() == Novedades.this.idListaPrecio){ 
									double importe = prec.getPrecio() * (1 + (Novedades.this.recargo / 100));
									prec.setPrecio(importe);
									toAdd = true;
									break;
								}
							}
							if(toAdd){
								// A photo is fetched, one Conexion call each, only for an article
								// that will be listed, and is set on it before its panel is
								// created.
								byte[] foto = Conexion.getFotoArticulo(art.getCodigo());
								art.setImagen(foto);
								JPanel panelTmp = new JQPanelPromocion(art, Novedades.this.idListaPrecio);
								modelo.addElement(panelTmp);
								toAdd = false;
							}

						}
					}

					// Set even when no article had a price on the list; the list is then empty and
					// no message appears.
					Novedades.this.list.setModel(modelo);

				} else {
					// A non-null msj_error means the Funciones call reported a failure; otherwise
					// the null or empty result is shown as no promotions. Both paths close the
					// dialog.
					if(myF.msj_error != null){
						JOptionPane.showMessageDialog(Novedades.this.main, "Error recuperando las novedades. " + myF.msj_error, "Mensaje", JOptionPane.ERROR_MESSAGE);
						Novedades.this.dispose();
					} else {
						JOptionPane.showMessageDialog(Novedades.this.main, "No existen promociones.", "Mensaje", JOptionPane.ERROR_MESSAGE);
						Novedades.this.dispose();
					}
				}
			}
		};
		Worker wor = new Worker(parent, doIt, "Recuperando Promociones", "Recueperando promociones..");
		wor.doIt();
	}

	/**
	 * Casts each value to JQPanelPromocion, so any other kind of entry would throw; selected rows
	 * are blue with white foreground, the rest the reverse.
	 */
	class PromocionCellRenderer extends JPanel implements ListCellRenderer<Object> {

		private static final long serialVersionUID = 655639468578827340L;

		private Color HIGHLIGHT_COLOR = new Color(22, 79, 148);
		private Color HIGHLIGHT_COLOR_TEXT = Color.WHITE;

		public PromocionCellRenderer() {
			setOpaque(true);
		}

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {		
			JQPanelPromocion entry = (JQPanelPromocion)value;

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
