/*
 * Builds a fixed-size row for one order header: a status icon on the left, then the customer name,
 * the issue date and the rounded total, all placed at absolute coordinates. The constructor gives
 * the image label its bounds before calling setImagen, because setImagen scales the icon to that
 * label's size. setForeground recolours only the text labels and creates any that are still null,
 * because the JPanel constructor can call it through the look-and-feel before these fields are
 * assigned.
 */
package jq.client.varios;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import jq.catalogo.entities.TapaPedido;
import jq.client.db.Diccionario;
import jq.client.funciones.Data;
import jq.client.funciones.Utiles;

public class JQPanelHistorial extends JPanel
{
	/**
	 * Order header shown in this row; getTapa returns it so a caller can tell which order a row
	 * stands for.
	 */
	private TapaPedido tapa;

	public TapaPedido getTapa()
	{
		return tapa;
	}

	private JLabel lblImagen;
	private JLabel lblCliente;
	private JLabel lblPrecio;
	private JLabel lblFecha; // Fecha de emision del pedido
	private JLabel lblT;
	private static final long serialVersionUID = -7011468173486568040L;

	/**
	 * Applies the colour to the text labels only. Each null check creates a placeholder label when
	 * this runs from the superclass constructor, and the constructor below later replaces those
	 * placeholders.
	 */
	@Override
	public void setForeground(Color col)
	{
		if (lblCliente == null)
			lblCliente = new JLabel();
		lblCliente.setForeground(col);

		if (lblPrecio == null)
			lblPrecio = new JLabel();
		lblPrecio.setForeground(col);

		if (lblFecha == null)
			lblFecha = new JLabel();
		lblFecha.setForeground(col);

		if (lblT == null)
			lblT = new JLabel();
		lblT.setForeground(col);

	}

	public JQPanelHistorial(TapaPedido _tapa)
	{
		this.setBorder(new LineBorder(Color.DARK_GRAY));

		tapa = _tapa;

		// With a null layout every child is positioned by setBounds, so resizing anything means
		// editing the coordinates below.
		setLayout(null);
		setSize(450, 110);

		// Parent layouts use this 95-pixel height rather than the 110 set above; it still covers
		// the lowest labels, which end at y 65 + 20 = 85.
		setPreferredSize(new Dimension(450, 95));

		lblImagen = new JLabel();
		lblImagen.setBorder(new LineBorder(new Color(0, 0, 0)));
		lblImagen.setBounds(10, 10, 87, 75);
		add(lblImagen);

		// This call must follow setBounds on lblImagen: before that the label is 0 by 0 and the
		// scaled icon would have no size.
		setImagen();

		lblCliente = new JLabel(tapa.getRazonSocialCliente());
		lblCliente.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblCliente.setToolTipText(tapa.getRazonSocialCliente());
		lblCliente.setBounds(110, 34, 330, 20);
		add(lblCliente);

		lblFecha = new JLabel(tapa.getFechaEmision());
		lblFecha.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblFecha.setBounds(340, 3, 100, 20);
		add(lblFecha);

		lblT = new JLabel("Importe Total:");
		lblT.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblT.setBounds(240, 65, 100, 20);
		add(lblT);

		// The total is formatted to Data.cant_decimales decimals before display.
		String tot = Utiles.redondearStr(tapa.getImporteTotal(), Data.cant_decimales);
		lblPrecio = new JLabel(tot);
		lblPrecio.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblPrecio.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPrecio.setBounds(340, 65, 100, 20);
		add(lblPrecio);
	}

	/**
	 * The order's estado is compared with four Diccionario constants to pick the icon path and
	 * tooltip. A null estado or any other value leaves the path null and the tooltip empty, and
	 * the default image from Data.path_loguito is shown instead. Whichever image is chosen is
	 * scaled smoothly to the label's 87 by 75 bounds.
	 */
	private void setImagen()
	{
		// Obtener imagen.
		String toolTip = "";
		String pathImagen = null;

		if (tapa.getEstado() != null)
		{
			if (tapa.getEstado().longValue() == Diccionario.TABLA_TAPA_PEDIDO_BORRADO)
			{ // Eliminado
				toolTip = "Pedido eliminado";
				pathImagen = Data.path_pedido_eliminado;
			} else if (tapa.getEstado().longValue() == Diccionario.TABLA_TAPA_PEDIDO_ENVIADO)
			{ // Realizado y transmitido al Servidor
				toolTip = "Pedido realizado, enviado al servidor";
				pathImagen = Data.path_pedido_enviado;
			} else if (tapa.getEstado().longValue() == Diccionario.TABLA_TAPA_PEDIDO_SIN_ENVIAR)
			{ // Realizado
				toolTip = "Pedido realizado, sin enviar al servidor";
				pathImagen = Data.path_pedido_sin_enviar;
			} else if (tapa.getEstado().longValue() == Diccionario.TABLA_TAPA_PEDIDO_SIN_TERMINAR)
			{ // Sin Terminar
				toolTip = "Pedido en proceso, sin terminar";
				pathImagen = Data.path_pedido_sin_terminar;
			}
		}

		ImageIcon fot;
		if (pathImagen != null)
			fot = new ImageIcon(pathImagen);
		else
			fot = new ImageIcon(Data.path_loguito);
		Icon icono = new ImageIcon(fot.getImage().getScaledInstance(lblImagen.getWidth(), lblImagen.getHeight(), Image.SCALE_SMOOTH));
		lblImagen.setIcon(icono);
		lblImagen.setToolTipText(toolTip);
	}

}
