/*
 * Shows a photo in a scrollable Zoom panel with a spinner below it. Each spinner change passes the
 * value, from 1.0 to 5.0 in steps of 0.01 and starting at 1.0, to that panel as its scale. The
 * same panel also receives the mouse wheel events made over the spinner.
 */
package jq.client.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ZoomPanel extends JPanel {

	private static final long serialVersionUID = -2602613534860870115L;
	private double step = .01;
	private double minumun = 1.0;
	private double maximun = 5.0;
	public JSpinner spinner;
	private Zoom panelZoom;

	public ZoomPanel(byte[] _foto) {

		panelZoom = new Zoom(this, _foto);

		// The initial scale will be 100%
		SpinnerNumberModel model = new SpinnerNumberModel(1.0, minumun,
				maximun, step);

		this.setBackground(Color.WHITE);
		spinner = new JSpinner(model);
		spinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Get the spinner's value and set it as the scale of the panel
				float scale = ((Double) spinner.getValue()).floatValue();
				panelZoom.setScale(scale);
			}
		});

		spinner.addMouseWheelListener(panelZoom);
		setLayout(new BorderLayout(0, 0));
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		panel.add(spinner);
		add(panel, BorderLayout.SOUTH);

		JScrollPane scrollPane = new JScrollPane(panelZoom);
		add(scrollPane, BorderLayout.CENTER);

	}

}
