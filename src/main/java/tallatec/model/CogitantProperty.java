/*
 * Keeps the Cogitant server name and port as strings in the options table under
 * cogitant_server_name and cogitant_server_port. The constructor reads them from a given table,
 * falling back to localhost and port 4246. createEditorComponent fills two text fields. verify,
 * run through the parent's run, reads those fields back, stores them in the options and pushes
 * them to the shared CogitantClient. If the fields were never filled, verify stores localhost and
 * keeps the current port.
 */
package tallatec.model;

import tallatec.appli.VerticalFlowLayout;
import tallatec.xml.CogitantClient;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CogitantProperty extends CGOptionProperty {


	protected String key;
  protected String cogitant_server_name = null;
  protected int cogitant_port = 4246;
	

	public CogitantProperty(String key, String section_title) {
		this(key, null, section_title);
	}
	// the options hashtable could be null
	public CogitantProperty(String key, Hashtable values, String section_title) {
		// The parent replaces a null table with an empty one, so the lookups below always have a
		// table.
		super(key, values, section_title);
      this.cogitant_server_name=(String)this.values.get("cogitant_server_name");
    if (cogitant_server_name==null){
      this.cogitant_server_name="localhost";
    }
      String scogitant_port=(String)this.values.get("cogitant_server_port");
      if (scogitant_port!=null){
        try{
          // Integer.decode accepts decimal, 0x hex or leading-zero octal, so "010" gives port 8. A
          // bad string such as "abc" leaves 4246 in place.
          this.cogitant_port=Integer.decode(scogitant_port).intValue();
        }
        catch (Exception e){
          System.out.println("cogitant port value is not correct. replaced by default value:"+cogitant_port);
        }
      }
	}


  /**
    Stores the edited server name and port into the options
    and applies them to the Cogitant client.
    If nothing to do, return true;
   */
  protected boolean verify() {
    // verif that property values are coherent
    String cogitant_name=jTextField1.getText().trim();
    // A blank field, such as spaces only, is stored as localhost.
    if(cogitant_name==null || cogitant_name.length()==0) cogitant_name="localhost";
    this.values.put("cogitant_server_name", cogitant_name);
    String scogitant_port=jTextField2.getText().trim();
    if (scogitant_port!=null){
      try{
        this.cogitant_port=Integer.decode(scogitant_port).intValue();
      }
      catch (Exception e){
        // keep old value as the string is badly decoded
      }
    }
    // The port is written back in decimal, so an entry of 0x1F is saved as "31".
    this.values.put("cogitant_server_port", this.cogitant_port+"");
    CogitantClient.getInstance().setIp(cogitant_name);
    CogitantClient.getInstance().setPort(cogitant_port);

    return true;
  }



  public String getServerName(){
    return (String)this.values.get("cogitant_server_name");
  }
  public int getPort(){
    try {
      // A missing key makes decode fail on null, and this also returns 4246.
      return Integer.decode((String)this.values.get("cogitant_server_port")).intValue();
    }
    catch (Exception e){
       return 4246;
    }
  }

	public JComponent createEditorComponent() {
		JPanel jPanel1 = new JPanel();
		JPanel jPanel2 = new JPanel();
		JLabel jLabel1 = new JLabel();
		JLabel jLabel2 = new JLabel();
		JLabel jLabel3 = new JLabel();
		FlowLayout flowLayout1 = new FlowLayout();
		FlowLayout flowLayout2 = new FlowLayout();
		Font font = new Font("SansSerif", Font.PLAIN, 11);

		JPanel panel = new JPanel(new VerticalFlowLayout());
    panel.setLayout(new VerticalFlowLayout());
		jLabel1.setPreferredSize(new Dimension(80, 17));
		jLabel1.setText("Server name :");
		jLabel1.setFont(font);
		// The fields start from the CogitantClient constants, not from the stored options.
		jTextField1.setText(CogitantClient.COGITANT_IP);
		jTextField1.setPreferredSize(new Dimension(150, 17));
		jTextField1.setFont(font);
		jLabel2.setPreferredSize(new Dimension(80, 17));
		jLabel2.setText("Server port :");
		jLabel2.setFont(font);
    jLabel3.setText("(or IP number)");
    jLabel3.setFont(font);
		jTextField2.setText(""+CogitantClient.COGITANT_PORT);
		jTextField2.setPreferredSize(new Dimension(40, 17));
		jTextField2.setFont(font);
		jPanel1.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.LEFT);
		jPanel2.setLayout(flowLayout2);
		flowLayout2.setAlignment(FlowLayout.LEFT);

		panel.add(jPanel1, null);
		jPanel1.add(jLabel1, null);
    jPanel1.add(jTextField1, null);
		jPanel1.add(jLabel3, null);
		panel.add(jPanel2, null);
		jPanel2.add(jLabel2, null);
		jPanel2.add(jTextField2, null);

		return panel;
	}



  /**
   * Both the editor panel and verify use these fields, so verify reads exactly what the user
   * typed. Each new editor panel takes the same two fields away from any earlier panel.
   */
  JTextField	jTextField1 = new JTextField();
  JTextField	jTextField2 = new JTextField();
}
