/*
 * Builds a promotion-article row laid out with MigLayout rather than absolute bounds. The image
 * spans three rows in column 0, the description runs along the first row, and the stock and price
 * captions with their values sit in the third row. The grid sizes the image label only at layout
 * time, so the constructor gives it a size by hand before setImagen scales the icon to it.
 * setImagen saves the article's image bytes under a generated name when the article has no path,
 * and it records that path on the article.
 */
package jq.client.varios;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.io.FileOutputStream;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import jq.catalogo.entities.Articulo;
import jq.client.funciones.Data;

import net.miginfocom.swing.MigLayout;

public class JQPanelPromocion2 extends JPanel
{
	private Articulo art;
	private JLabel lblImagen;
	private JLabel lblDescripcion;
	private JLabel lblPrecio;
	private JLabel lblStock;
	private JLabel lblS;
	private JLabel lblP;
	private static final long serialVersionUID = -7011468173486568040L;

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

	public JQPanelPromocion2(Articulo _art)
	{
		this.setBorder(new LineBorder(Color.DARK_GRAY));

		art = _art;

		setSize(450, 110);
		setPreferredSize(new Dimension(450, 95));

		// The grid has seven columns of fixed widths and three rows; the 11px middle row leaves a
		// gap between the description and the figures.
		setLayout(new MigLayout("", "[87px][55px][10px][100px][15px][50px][100px]", "[44px][11px][20px]"));

		lblImagen = new JLabel();
		lblImagen.setBorder(new LineBorder(new Color(0, 0, 0)));
		// "cell 0 0 1 3" means column 0, row 0, one column wide and three rows tall.
		add(lblImagen, "cell 0 0 1 3,grow");
		// The icon is scaled to the label's size before any layout: column 0 across the three
		// rows, 87 x (44+11+20).
		lblImagen.setSize(87, 75);

		setImagen();

		lblDescripcion = new JLabel(art.getDescripcion());
		lblDescripcion.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblDescripcion.setToolTipText(art.getDescripcion());
		// The description starts at column 1 and spans the six remaining columns of the first row.
		add(lblDescripcion, "cell 1 0 6 1,alignx left,growy");

		lblS = new JLabel("Stock: ");
		lblS.setFont(new Font("Tahoma", Font.PLAIN, 13));
		add(lblS, "cell 1 2,grow");

		lblStock = new JLabel(String.valueOf(art.getStock()));
		lblStock.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblStock.setHorizontalAlignment(SwingConstants.LEFT);
		add(lblStock, "cell 3 2,grow");

		lblP = new JLabel("Precio: ");
		lblP.setFont(new Font("Tahoma", Font.PLAIN, 13));
		add(lblP, "cell 5 2,grow");

		// This shows the first price entry whatever its list, as a plain double string (for
		// example 12.5) without decimal rounding.
		lblPrecio = new JLabel(String.valueOf(art.getPrecio()[0].getPrecio()));
		lblPrecio.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblPrecio.setHorizontalAlignment(SwingConstants.RIGHT);
		add(lblPrecio, "cell 6 2,grow");
	}

	/**
	 * The article's bytes are written to its path, and a new name is built from Data.pathImagenes,
	 * the code without slashes and the current milliseconds when the article has none. The icon is
	 * then loaded and scaled. Exceptions are printed, and the default logo is used only when no
	 * path exists.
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
