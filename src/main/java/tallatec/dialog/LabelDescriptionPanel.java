/*
 * Builds a form panel for editing a label and a description: a one-line text field sits above a
 * word-wrapped text area, and the two getters read back whatever the user has typed. The
 * two-argument constructor builds the widgets first and then fills them, so the placeholder texts
 * set in initGUI are shown only when the no-argument constructor is used. main shows the panel
 * alone in a frame.
 */
package tallatec.dialog;

import tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class LabelDescriptionPanel extends javax.swing.JPanel {
	private JPanel jPanel1;
	private JTextField jTextFieldLabel;
	private JPanel jPanel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JTextArea jTextArea1;
	private JPanel jPanel2;
	private Font font=new Font("SansSerif",Font.PLAIN,11);

	public static void main(String[] args) {
		JFrame frame = new javax.swing.JFrame();
		LabelDescriptionPanel panel = new LabelDescriptionPanel();
		frame.getContentPane().add(panel);
		frame.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	
	public LabelDescriptionPanel() {
		super();
		initGUI();
	}
	
	/**
	 * initGUI must run first because it creates jTextFieldLabel and jTextArea1; setting their text
	 * earlier would hit null fields.
	 */
	public LabelDescriptionPanel(String label,String description){
		super();
		initGUI();
		jTextFieldLabel.setText(label);
		jTextArea1.setText(description);
	}
	
	private void initGUI() {
		try {
			{
				jPanel1 = new JPanel();
				VerticalFlowLayout jPanel1Layout = new VerticalFlowLayout();
				jPanel1Layout.setVgap(0);
				add(jPanel1);
				jPanel1.setLayout(jPanel1Layout);
				{
					jLabel2 = new JLabel();
					jLabel2.setFont(font);
					jPanel1.add(jLabel2);
					jLabel2.setText("Label");
				}
				{
					jTextFieldLabel = new JTextField();
					jTextFieldLabel.setFont(font);
					jPanel1.add(jTextFieldLabel);
					jTextFieldLabel.setText("jTextField1");
					// Fixes the field's size so the vertical flow layout gives it a 150 by 20
					// pixel box.
					jTextFieldLabel.setPreferredSize(new Dimension(150, 20));
				}
			}
			{
				jPanel2 = new JPanel();
				BorderLayout jPanel2Layout = new BorderLayout();
				add(jPanel2);
				jPanel2.setLayout(jPanel2Layout);
				{
					jTextArea1 = new JTextArea();
					jTextArea1.setText("jTextArea1");
					jTextArea1.setFont(font);
					jTextArea1.setWrapStyleWord(true);
					jTextArea1.setLineWrap(true);
					// The horizontal scrollbar is turned off and line wrapping is on, so long
					// descriptions wrap at the 200-pixel width and scroll only vertically.
					JScrollPane scrollPane=new JScrollPane(jTextArea1 ,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
					scrollPane.setPreferredSize(new Dimension(200, 55));
					jPanel2.add(scrollPane, BorderLayout.CENTER);
				}
				{
					jLabel1 = new JLabel();
					// BorderLayout puts the caption above the scroll pane, which takes the
					// remaining CENTER space.
					jPanel2.add(jLabel1, BorderLayout.NORTH);
					jLabel1.setText("Description");
					jLabel1.setFont(font);
				}
			}
			{
				jPanel3 = new JPanel();
				add(jPanel3);
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Returns the field's current text, which may differ from the value given to the constructor
	 * after the user edits it.
	 */
	public String getLabel(){
		return jTextFieldLabel.getText();
	}

	public String getDescription(){
		return jTextArea1.getText();
	}

}
