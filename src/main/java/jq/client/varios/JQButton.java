/*
 * A JButton with a light gray background and plain 11-point Tahoma font; both constructors set
 * this same look, and one also sets the text.
 */
package jq.client.varios;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;

public class JQButton extends JButton {

	private static final long serialVersionUID = -5619391176472407483L;

	public JQButton(){
		super();
		setBackground(Color.LIGHT_GRAY);
		setFont(new Font("Tahoma", Font.PLAIN, 11));
	}
	
	public JQButton(String txt){
		super(txt);
		setBackground(Color.LIGHT_GRAY);
		setFont(new Font("Tahoma", Font.PLAIN, 11));
	}
	
}
