/*
 * A non-resizable progress dialog with a blue background, a logo read from the classpath resource
 * /logo.png, an indeterminate progress bar and a centred italic status line. setDescripcion can
 * change that line while work is running. Worker creates or receives one of these dialogs and
 * disposes it when its task ends.
 */
package jq.client.varios;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class Loading extends JDialog
{
	private static final long serialVersionUID = 1115450315740874738L;
	private JLabel lblWorkingInfo;

	/**
	 * Replaces the status line text; Worker.setTitleDescription reaches the dialog through this
	 * method.
	 */
	public void setDescripcion(String workingOn)
	{
		lblWorkingInfo.setText(workingOn);
	}

	public Loading(String titulo, String descripcion)
	{
		setResizable(false);
		setBounds(100, 100, 450, 325);
		getContentPane().setBackground(new Color(22, 79, 148));

		setTitle(titulo);
		getContentPane().setLayout(null);

		// The window's close button does nothing, so the dialog disappears only when code disposes
		// it.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		lblWorkingInfo = new JLabel(descripcion);
		lblWorkingInfo.setBounds(0, 255, 444, 15);
		lblWorkingInfo.setForeground(Color.WHITE);
		lblWorkingInfo.setFont(new Font("Tahoma", Font.ITALIC, 12));
		lblWorkingInfo.setHorizontalAlignment(SwingConstants.CENTER);
		getContentPane().add(lblWorkingInfo);

		BufferedImage wPic = null;
		try
		{
			wPic = ImageIO.read(getClass().getResource("/logo.png"));
		} catch (IOException e1)
		{
			e1.printStackTrace();
			wPic = null;
		}
		JLabel lblLogo = new JLabel(new ImageIcon(wPic));
		lblLogo.setBounds(0, 0, 444, 223);
		lblLogo.setForeground(Color.WHITE);
		getContentPane().add(lblLogo);

		wPic = null;
		try
		{
			wPic = ImageIO.read(getClass().getResource("/loading.gif"));
		} catch (IOException e1)
		{
			e1.printStackTrace();
			wPic = null;
		}
		JProgressBar progressBar = new JProgressBar();
		// An indeterminate bar animates without a value, since the work it stands for reports no
		// progress amount.
		progressBar.setIndeterminate(true);
		progressBar.setBounds(0, 194, 444, 41);
		getContentPane().add(progressBar);
	}

}
