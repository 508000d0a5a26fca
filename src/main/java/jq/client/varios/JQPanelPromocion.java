/*
 * Builds a row for one article in a promotion list: an image, a three-line HTML description, a
 * hidden stock figure and the article's price from a chosen price list. The constructor places
 * everything with absolute bounds and calls setImagen once the image label has its bounds, so the
 * icon can be scaled to them. setImagen writes the article's image bytes to a file and stores that
 * file's path on the article, so later calls reuse the same name instead of creating another.
 * setForeground recolours the text labels and creates any that are still null when it is called
 * during construction.
 */
package jq.client.varios;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import jq.catalogo.entities.Articulo;
import jq.catalogo.entities.Precio;
import jq.client.funciones.Data;
import jq.client.funciones.Utiles;

public class JQPanelPromocion extends JPanel
{
	private Articulo art;
	private JLabel lblImagen;
	private JLabel lblDescripcion;
	private JLabel lblPrecio;
	private JLabel lblStock;
	private JLabel lblS;
	private JLabel lblP;
	private static final long serialVersionUID = -7011468173486568040L;

	public Articulo getArticuloPromo()
	{
		return art;
	}

	@Override
	public void setForeground(Color col)
	{
		if (lblDescripcion == null)
			lblDescripcion = new JLabel();
		lblDescripcion.setForeground(col);

		if (lblStock == null)
			lblStock = new JLabel();
		lblStock.setForeground(col);

		if (lblPrecio == null)
			lblPrecio = new JLabel();
		lblPrecio.setForeground(col);

		if (lblS == null)
			lblS = new JLabel();
		lblS.setForeground(col);

		if (lblP == null)
			lblP = new JLabel();
		lblP.setForeground(col);
	}

	/**
	 * idListaPrecio selects which of the article's Precio entries is displayed.
	 */
	public JQPanelPromocion(Articulo _art, long idListaPrecio)
	{
		this.setBorder(new LineBorder(Color.DARK_GRAY));

		art = _art;

		setLayout(null);
		setSize(450, 110);

		setPreferredSize(new Dimension(450, 95));

		lblImagen = new JLabel();
		lblImagen.setBorder(new LineBorder(new Color(0, 0, 0)));
		lblImagen.setBounds(10, 10, 87, 75);
		add(lblImagen);

		setImagen();

		// The HTML breaks the description, getDivision2 and getDivision4 onto three lines inside
		// the label's 44-pixel height.
		String tmp = "<html>" + art.getDescripcion() + "<br>" + art.getDivision2() + "<br>" + art.getDivision4() + "</html>";

		lblDescripcion = new JLabel(tmp);
		lblDescripcion.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblDescripcion.setToolTipText(art.getDescripcion());
		lblDescripcion.setBounds(110, 10, 330, 44);
		add(lblDescripcion);

		// The stock caption and its value are added but hidden; they keep their place at y 65 and
		// appear when made visible.
		lblS = new JLabel("Stock: ");
		lblS.setVisible(false);
		lblS.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblS.setBounds(115, 65, 50, 20);
		add(lblS);

		lblStock = new JLabel(String.valueOf(art.getStock()));
		lblStock.setVisible(false);
		lblStock.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblStock.setHorizontalAlignment(SwingConstants.LEFT);
		lblStock.setBounds(175, 65, 100, 20);
		add(lblStock);

		lblP = new JLabel("Precio: ");
		lblP.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblP.setBounds(290, 65, 50, 20);
		add(lblP);

		// The first non-null entry whose list id equals idListaPrecio wins. If none matches, the
		// price stays 0 and is shown as zero. For example, with entries for lists 1 and 3 and
		// idListaPrecio 3, the second entry's value is shown.
		double precio = 0;
		for (Precio prec : art.getPrecio())
		{
			if (prec != null && prec.getIdLista().longValue() == idListaPrecio)
			{
				precio = prec.getPrecio();
				break;
			}
		}
		String precioRedondeado = Utiles.redondearStr(precio, Data.cant_decimales);

		lblPrecio = new JLabel(precioRedondeado);
		lblPrecio.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblPrecio.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPrecio.setBounds(340, 65, 100, 20);
		add(lblPrecio);

		// The panel's tooltip repeats the three description lines and adds the rounded price in
		// bold.
		tmp = "<html>" + art.getDescripcion() + "<br>" + art.getDivision2() + "<br>" + art.getDivision4() + "<br><b>PRECIO: " + precioRedondeado + "</b></html>";
		this.setToolTipText(tmp);
	}

	/**
	 * If the article carries image bytes, they are written to its path. When it has no path yet,
	 * one is built from Data.pathImagenes, then the code with slashes and backslashes removed and
	 * trimmed, an underscore, and the current milliseconds; code "A/12" at time 1700 gives
	 * A12_1700 after the folder prefix. Exceptions are printed, and the icon still loads from
	 * whatever path is set, falling back to Data.path_loguito when none is.
	 */
	private void setImagen()
	{
		byte[] imagen = art.getImagen();
		String pathImagen = art.getPathImagen();
		try
		{
			if (imagen != null)
			{
				if (pathImagen == null)
				{
					File theDir = new File(Data.pathImagenes);
					// mkdir creates only the last folder level of Data.pathImagenes.
					theDir.mkdir();

					pathImagen = Data.pathImagenes + art.getCodigo().replace("/", "").replace("\\", "").trim() + "_"
							+ Calendar.getInstance().getTimeInMillis();
					art.setPathImagen(pathImagen);
				}
				try (FileOutputStream fos = new FileOutputStream(pathImagen)) {
					fos.write(imagen);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		ImageIcon fot;
		if (pathImagen != null)
			fot = new ImageIcon(pathImagen);
		else
			fot = new ImageIcon(Data.path_loguito);
		Icon icono = new ImageIcon(fot.getImage().getScaledInstance(lblImagen.getWidth(), lblImagen.getHeight(), Image.SCALE_SMOOTH));
		lblImagen.setIcon(icono);

	}

}
