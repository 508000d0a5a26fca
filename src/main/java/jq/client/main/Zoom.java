package jq.client.main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Draws the photo at the scale chosen in ZoomPanel; the mouse wheel moves that spinner.
 */
public class Zoom extends JPanel implements MouseWheelListener {

	private static final long serialVersionUID = 1L;
	private ZoomPanel zoomPanel;
	private Image foto;
	private float scale = 1f;

	public Zoom(ZoomPanel _zoomPanel, byte[] _foto) {
		zoomPanel = _zoomPanel;
		foto = new ImageIcon(_foto).getImage();
		setBackground(Color.WHITE);
	}

	public void setScale(float _scale) {
		scale = _scale;
		revalidate();
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(Math.round(foto.getWidth(null) * scale), Math.round(foto.getHeight(null) * scale));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Dimension tamanio = getPreferredSize();
		g.drawImage(foto, 0, 0, tamanio.width, tamanio.height, this);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Rueda hacia arriba acerca; fuera de los limites del modelo el valor no cambia.
		Object valor = e.getWheelRotation() < 0 ? zoomPanel.spinner.getNextValue() : zoomPanel.spinner.getPreviousValue();
		if (valor != null)
			zoomPanel.spinner.setValue(valor);
	}
}
