/*
 * Lists promoted articles priced on one price list plus a percentage surcharge, and opens any of
 * them in AddArticulo on double-click. The caller may pass the full article array. initPromociones
 * runs inside a Worker and fetches that array from Funciones only when it is absent, then asks
 * Funciones for the promotion subset of it. Each promo price on the chosen list is raised and gets
 * a JQPanelPromocion in a fresh model. After that, the window title comes from
 * Data.promociones_titulo. With no promotions the dialog says so and closes.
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
import jq.client.funciones.Data;
import jq.client.funciones.Funciones;
import jq.client.varios.JQPanelPromocion;
import jq.client.varios.Worker;

public class Promociones extends JDialog {

	private static final long serialVersionUID = 7738095187109136074L;
	private final JPanel contentPanel = new JPanel();
	private Principal parent;
	private JScrollPane scrollPane;
	private JList<JPanel> list;
	private DefaultListModel<JPanel> modelo;
	private Articulo[] articulosTodos;
	/**
	 * Never set before initPromociones runs, so the first load always calls getPromocionesWS.
	 */
	private Articulo[] articulosPromo;
	private Promociones main;
	private double recargo;
	private long idListaPrecio;

	public Promociones(Principal _parent, Articulo[] _artsTodos, final String _recargo, final long _idListaPrecio) {

		this.setTitle("Promociones - Articulos Destacados");
		this.parent = _parent;
		// May be null, empty or a single null; initPromociones then fetches it.
		this.articulosTodos = _artsTodos;
		this.idListaPrecio = _idListaPrecio;
		this.main = this;
		
		try {
			// With recargo 5 a 100.0 price becomes 105.0; null or non-numeric text gives 0.0 and
			// leaves prices as they are.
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
						// The article passed on is the promo entry itself, on whose price for the
						// chosen list setPrecio was already called with the surcharged value.
						Articulo art = ((JQPanelPromocion)list.getSelectedValue()).getArticuloPromo();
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

				if(articulosPromo == null || articulosPromo.length == 0){

					Funciones myF = new Funciones();
					if(articulosTodos == null || articulosTodos.length == 0
							|| (articulosTodos.length == 1 && articulosTodos[0] == null)){
						// getPromocionesWS below receives this full array, so it has to be present
						// first.
						articulosTodos = myF.getArticulosPromocionesWS(parent);
					}
					if(articulosPromo == null || articulosPromo.length == 0
							|| (articulosPromo.length == 1 && articulosPromo[0] == null)){
						articulosPromo = myF.getPromocionesWS(parent, articulosTodos);
					}
				}

				if(articulosPromo != null && articulosPromo.length > 0){

					try {

						for(Articulo art : articulosPromo){

							for(Precio prec : art.getPrecio()){

								// There is no break here, so every price on the chosen list adds
								// its own panel.
								if(prec != null && prec.getIdLista() == Promociones.this.idListaPrecio){ 
									double importe = prec.getPrecio() * (1 + (Promociones.this.recargo / 100));
									prec.setPrecio(importe);
									JPanel panelTmp = new JQPanelPromocion(art, Promociones.this.idListaPrecio);
									modelo.addElement(panelTmp);
								}
							}
						}

					} catch (Exception e) {
						// A failure stops the loop; panels built so far are still shown with the
						// title and model set below.
						e.printStackTrace();
					}
					// The title is replaced only when promotions were found.
					Promociones.this.main.setTitle(Data.promociones_titulo);
					Promociones.this.list.setModel(modelo);

				} else {
					JOptionPane.showMessageDialog(Promociones.this.main, "No existen promociones.", "Mensaje", JOptionPane.ERROR_MESSAGE);
					Promociones.this.dispose();
				}
			}
		};
		Worker wor = new Worker(parent, doIt, "Recuperando Promociones", "Recueperando promociones..");
		wor.doIt();
	}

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
