/*
 * Holds one or more type objects for a graph element and lets the user replace the first one by
 * choosing from a type hierarchy. The types vector is the property's value. filter_nature, set
 * only by the int constructor, picks the hierarchy and the error message when no type is present.
 * createEditorComponent takes the nature from the first type if there is one, otherwise from
 * filter_nature, fetches the matching hierarchy from the editor vocabulary and ties a choose
 * dialog to a button. A confirmed choice replaces element 0 and marks the property dirty, and
 * verify fails while the vector is empty.
 */
package tallatec.model;

import tallatec.appli.EditorManager;
import tallatec.util.ChooseTypeDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;

public class TypeProperty extends CGObjectProperty {

  /**
   * getValue hands out this vector itself, and the Vector constructor stores the caller's vector,
   * so dialog edits show up in the caller's list.
   */
  protected Vector types=new Vector();
  /**
   * -1 matches no case in verify or createEditorComponent, so it falls to the generic message and
   * to a button with no dialog.
   */
  protected int filter_nature=-1;
  protected boolean isConjunctive;
  protected String edit_string=null;

  public TypeProperty (CGObject type, boolean isConjunctive, String edit_string)
      {if (type!=null)
	types.addElement(type);
      this.isConjunctive= isConjunctive;
      this.edit_string=edit_string;
      }

      public TypeProperty (int nature, String edit_string)
      {
       this.edit_string=edit_string;
       filter_nature=nature;
      }

      public TypeProperty (CGObject type, String edit_string)
      {this (type, false, edit_string);
      }

      public TypeProperty (Vector types, boolean isConjunctive, String edit_string)
      {this.types= types;
      this.isConjunctive= isConjunctive;
      this.edit_string=edit_string;
      }

      public Object getValue() { return types;}

      /**
       * If edit_string is null, StringBuffer.append turns it into the text "null".
       */
      public String getEditString() { return new StringBuffer().append(edit_string).toString();}

      public void setEditString(String s) {edit_string=s;}

      public boolean verify()
      { if (types.size()==0)
        {switch (filter_nature)
	  {case 2:
	    setMessage(0,"Untyped concept");
	    break;
	    case 4:
	    setMessage(0,"Untyped relation");
	    break;
	    case 6:
	    setMessage(0,"Untyped nesting");
	    break;

	    default:
	    setMessage(0,"Untyped object");
	    break;
          }
         return false;
        }
        return true;
      }


      public String getKey() {return "type";}

      public boolean isEditable() {return true;}

     public String getIdType()
      {if (types.size()==0) return null;
          CGObject type= (CGObject)types.elementAt(0);
          return (String)type.getPropertyValue("ID");
       };
          public CGObject getDemoType()
       {if (types.size()==0) return null;
          return (CGObject)types.elementAt(0);
       };

      public JComponent createRendererComponent () {

       JButton button = new JButton(types.toString());
         return button;
	  }

  public JComponent createEditorComponent ()

   {  final JButton button = new JButton(types.toString());
      HierarchyProperty hprop= null;
      int nature= filter_nature;
      CGObject type=null;
      // The first type's own nature overrides filter_nature.
      if (types.size()>0)
      {type= (CGObject)types.elementAt(0);
       nature= type.getNature();
      }
       switch (nature) {
			case 2:
			hprop= (HierarchyProperty)EditorManager.instance().getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
		        break;
		        case 4:
			hprop= (HierarchyProperty)EditorManager.instance().getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
		       	break;
                        case 6:
			hprop= (HierarchyProperty)EditorManager.instance().getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");
		        break;
                       }
      // With no hierarchy (a nature other than 2, 4 or 6, or no such vocabulary property), the
      // button is returned with no listener, so clicking it does nothing.
      if (hprop==null)
         return button;

      // One dialog per editor component, reused on every click and seeded with the first type or
      // null.
      final ChooseTypeDialog dialog =new ChooseTypeDialog(hprop, type);

       button.addActionListener(
        new ActionListener()
	  {public void actionPerformed(ActionEvent e)
	    {
	          dialog.setLocationRelativeTo(button);
	          dialog.show();
               // Only element 0 is replaced and any later types stay. On an empty vector the
               // chosen type becomes the only entry, and dirty() flags the change.
               if (dialog.isOK())
	      { if (types.size()>0)
                    types.remove(0);
                 types.insertElementAt(dialog.getType_2(),0);
                 button.setText(types.toString());
                 dirty();
                } 
             }});

        return button;
   }

      /**
       * Accepts any component, because the button listener has already applied the change.
       */
      public boolean validComponent(JComponent component)
       {
         return true;
       }

   }
