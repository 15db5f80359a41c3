/*
 * Provides a modal dialog where the user picks a type from a HierarchyProperty, either by typing a
 * name prefix or by choosing a node in a tree. Each insertion into the name field asks hprop for
 * matching labels and shows them in the list. The tree tab is built from hprop's root and can
 * start with the initial type's paths selected. Pressing OK reads only the visible tab, stores the
 * chosen node's cog in found_obj and sets type_avail. The dialog closes only when that succeeds,
 * or when Cancel is pressed. After the modal dialog returns, callers read the outcome through isOK
 * and getType_2.
 */
package tallatec.dialog;

import tallatec.appli.ProjectEnvironment;
import tallatec.util.HierarchyJTree;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.SignatureProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.tree.TreePath;

public class ChooseTypeDialog2 extends JDialog {

  /**
   * These are the tab indexes that setCurrentMode passes straight to the tabbed pane: 0 is the
   * name search tab and 1 the tree tab, in the order getJTabbedPane adds them.
   */
  public static final int MODE_SEARCH_BY_NAME = 0;
  public static final int MODE_ONTO_TREE = 1;

  private JPanel jContentPane = null;

  protected HierarchyProperty hprop = null;

  private CGObject initialType = null;

  /**
   * Outcome flag: every OK or Cancel press first resets it to false. It becomes true only when OK
   * resolves a node whose cog is non-null.
   */
  protected boolean type_avail = false;

  /**
   * This can keep a cog from an earlier OK press, but getType_2 returns it only while type_avail
   * is true.
   */
  protected CGObject found_obj = null;

  /**
   * The same Vector serves every search: it is cleared, refilled by hprop on each insertion, and
   * then handed to the list as its data.
   */
  protected Vector labels = new Vector();

  private JPanel jPanel = null;

  private JButton jButton = null;

  private JButton jButton1 = null;

  private JTabbedPane jTabbedPane = null;

  private JScrollPane jScrollPane = null;

  private JTree jTree = null;

  private JPanel jPanel1 = null;

  private JPanel jPanel2 = null;

  private JLabel jLabel = null;

  private JTextField jTextField = null;

  private JList jList = null;

  private JScrollPane jScrollPane2 = null;

  private ProjectEnvironment pEnv;

  /**
   * getJTree uses initial_type's id to preselect every tree path that hprop returns for it.
   */
  public ChooseTypeDialog2(ProjectEnvironment pEnv, HierarchyProperty hprop,
      CGObject initial_type) {
    super(pEnv.getFrame(), "Type definition", true);
    this.pEnv = pEnv;
    this.initialType = initial_type;
    this.hprop = hprop;
    initialize();
  }

  /**
   * initialType stays null here, so the tree opens with nothing selected.
   */
  public ChooseTypeDialog2(ProjectEnvironment pEnv, HierarchyProperty hprop) {
    super(pEnv.getFrame(), "Type definition", true);
    this.pEnv = pEnv;
    this.hprop = hprop;
    initialize();
  }

  /**
   * This method initializes this
   */
  private void initialize() {
    this.setSize(341, 330);
    this.setContentPane(getJContentPane());
    getJContentPane().add(getJPanel(), BorderLayout.SOUTH);
    getJContentPane().add(getJTabbedPane(), BorderLayout.CENTER);
  }

  /**
   * This method initializes jContentPane
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    if (jContentPane == null) {
      jContentPane = new JPanel();
      jContentPane.setLayout(new BorderLayout());
      jContentPane.add(getJPanel(), BorderLayout.SOUTH);
      jContentPane.add(getJTabbedPane(), BorderLayout.CENTER);
    }
    return jContentPane;
  }

  /**
   * This method initializes jPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel() {
    if (jPanel == null) {
      jPanel = new JPanel();
      jPanel.add(getJButton(), null);
      jPanel.add(getJButton1(), null);
    }
    return jPanel;
  }

  /**
   * This method initializes jButton
   *
   * @return javax.swing.JButton
   */
  private JButton getJButton() {
    if (jButton == null) {
      jButton = new JButton();
      jButton.setText("OK");
      jButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          type_avail = false;
          // Only the tab currently shown is read, so a selection left in the other tab is ignored.
          switch (jTabbedPane.getSelectedIndex()) {
            case 0:
              int index = -1;
              // If the list holds exactly one match, that match counts as chosen even when the
              // user never clicked it. Otherwise the explicit selection is used, and -1 (nothing
              // selected) leaves type_avail false.
              if (jList.getModel().getSize() == 1) {
                index = 0;
              }
              else {
                index = jList.getSelectedIndex();
              }
              if (index >= 0) {
                HierarchyProperty.HNode node =
                    (HierarchyProperty.HNode) jList.getModel().getElementAt(
                    index);
                found_obj = node.cog;
                type_avail = (found_obj != null);
              }
              break;

            case 1:
              // A null path means no tree node is selected, which leaves type_avail false.
              TreePath selPath = jTree.getSelectionPath();
              if (selPath != null) {
                HierarchyProperty.HNode node =
                    (HierarchyProperty.HNode) selPath.getLastPathComponent();
                found_obj = node.cog;
                type_avail = (found_obj != null);
              }
              break;
          }
          // When nothing usable was picked, the dialog stays open so the user can choose again.
          if (type_avail) {
            dispose();
          }
        }
      });
    }
    return jButton;
  }

  /**
   * This method initializes jButton1
   *
   * @return javax.swing.JButton
   */
  private JButton getJButton1() {
    if (jButton1 == null) {
      jButton1 = new JButton();
      jButton1.setText("Cancel");
      jButton1.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Clearing the flag makes getType_2 return null even if an earlier OK press had stored a
          // type.
          type_avail = false;
          dispose();
        }
      });
    }
    return jButton1;
  }

  /**
   * This method initializes jTabbedPane
   *
   * @return javax.swing.JTabbedPane
   */
  private JTabbedPane getJTabbedPane() {
    if (jTabbedPane == null) {
      jTabbedPane = new JTabbedPane();
      jTabbedPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
      jTabbedPane.addTab("Search by name", null, getJPanel1(),
          "Retrieve type by name");
      jTabbedPane.addTab("Select in type tree", null, getJScrollPane(),
          "Choose type onto the tree representation");
    }
    return jTabbedPane;
  }

  /**
   * This method initializes jScrollPane
   *
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getJScrollPane() {
    if (jScrollPane == null) {
      jScrollPane = new JScrollPane();
      jScrollPane.setViewportView(getJTree());
    }
    return jScrollPane;
  }

  /**
   * This method initializes jTree
   *
   * @return javax.swing.JTree
   */
  private JTree getJTree() {
    if (jTree == null) {
      // The tree is built from hprop's root, so hprop must be non-null by the time initialize
      // runs.
      jTree = new HierarchyJTree(pEnv, hprop.getRoot());
      if (initialType != null) {
        jTree.setSelectionPaths(hprop.getPaths(jTree, initialType.getId()));
      }
    }
    return jTree;
  }

  /**
   * This method initializes jScrollPane2
   *
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getJScrollPane2() {
    if (jScrollPane2 == null) {
      jScrollPane2 = new JScrollPane(getJList());
    }
    return jScrollPane2;
  }

  /**
   * This method initializes jPanel1
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel1() {
    if (jPanel1 == null) {
      jPanel1 = new JPanel();
      jPanel1.setLayout(new BorderLayout());
      jPanel1.setName("");
      // The text field is built before the list. Its document refers to jList only when text is
      // inserted, and by then both exist.
      jPanel1.add(getJPanel2(), BorderLayout.NORTH);
      jPanel1.add(getJScrollPane2(), BorderLayout.CENTER);
    }
    return jPanel1;
  }

  /**
   * This method initializes jPanel2
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel2() {
    if (jPanel2 == null) {
      jLabel = new JLabel();
      jLabel.setText("type name: ");
      jPanel2 = new JPanel();
      jPanel2.setLayout(new BorderLayout());
      jPanel2.add(jLabel, BorderLayout.WEST);
      jPanel2.add(getJTextField(), BorderLayout.CENTER);
    }
    return jPanel2;
  }

  /**
   * This method initializes jTextField
   *
   * @return javax.swing.JTextField
   */
  private JTextField getJTextField() {
    if (jTextField == null) {
      jTextField = new JTextField() {
        protected Document createDefaultModel() {
          return new TextDocument();
        }

        // Only insertString is overridden, so deleting characters leaves the previous matches in
        // the list.
        class TextDocument
            extends PlainDocument {
          public
              void insertString(int iOffset, String text, AttributeSet attrSet) throws
              BadLocationException {
            // A null insertion is dropped without changing the field.
            if (text == null) {
              return;
            }
            // This rebuilds the text as it will be once the insertion is done. For example,
            // inserting "s" at offset 3 into "Per" gives "Pers", which is then the prefix passed
            // to hprop.
            String oldString = getText(0, getLength());
            String newString = oldString.substring(0, iOffset) + text +
                oldString.substring(iOffset);

            // An empty insertion into an empty field skips the search.
            if (newString.length() > 0) {
              labels.clear();
              hprop.getLabelsBeginingWith(newString, labels);
              jList.removeAll();
              jList.setListData(labels);
            }
            // The superclass call comes last, so the list is refilled before the field's own
            // content changes.
            super.insertString(iOffset, text, attrSet);
          }
        }
      };
      jTextField.addKeyListener(new java.awt.event.KeyAdapter() {
        public void keyTyped(java.awt.event.KeyEvent e) {
        }
      });
    }
    return jTextField;
  }

  /**
   * This method initializes jList
   *
   * @return javax.swing.JList
   */
  private JList getJList() {
    if (jList == null) {
      jList = new JList();
      jList.setCellRenderer(new MyCellRenderer());
    }
    return jList;
  }

  /**
   * The result is true only after an OK press that found a node with a non-null cog.
   */
  public boolean isOK() {
    return type_avail;
  }

  /**
   * Returns null unless the last button press was an OK that found a type.
   */
  public CGObject getType_2() {
    if (type_avail) {
      return found_obj;
    }
    return null;
  }

  class MyCellRenderer
      extends JLabel
      implements ListCellRenderer {
    protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);

    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus) {
      // For values that are not HNode, the label keeps whatever text and colours the previous call
      // set.
      if (value instanceof HierarchyProperty.HNode) {
        /* formettage */
        /* texte a afficher */
        CGObject cog = ( (HierarchyProperty.HNode) value).cog;
        String txt = (String) cog.getPropertyValue("LABEL");
        // For nodes whose nature is 4, the signature string is appended in parentheses. For
        // example, label "foo" with signature string "A,B" becomes "foo (A,B)".
        if (cog.getNature() == 4) { 
    		// append the type's current signature
    		SignatureProperty signProp = (SignatureProperty)cog.getProperty("signature") ;
    		txt += " ("+signProp.getSignatureString(",")+")" ;
    	}
        setText(txt);
        setToolTipText(cog.toString());
        Color bg_color = null;
        Color fg_color = null;

        // Selected rows get white text on a blue background.
        if (isSelected) {
          bg_color = new Color(0.29f, 0.349f, 0.643f);
          fg_color = Color.white;
        }
        else {
          // Unselected rows alternate: white on even indexes and light grey on odd ones, with
          // black text.
          if (index % 2 == 0) {
            bg_color = Color.white;
          }
          else {
            bg_color = new Color(0.933f, 0.933f, 0.933f);
          }
          fg_color = Color.black;
        }
        setForeground(fg_color);
        setBackground(bg_color);
        // A JLabel paints its background colour only when it is opaque.
        setOpaque(true);
        setFont(defaultFont);
      }
      return this;
    }
  }
  
  /**
   * mode should be MODE_SEARCH_BY_NAME or MODE_ONTO_TREE. JTabbedPane throws
   * IndexOutOfBoundsException for any other index. The tabbed pane is created during construction,
   * so this can be called once the constructor returns.
   */
  public void setCurrentMode(int mode) {
	  jTabbedPane.setSelectedIndex(mode) ;
  }

}
