package fr.prineno.rcr.tallatec.model.properties;

import tallatec.appli.TallatecApplication;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This class represents the signature of a relation type.
 */
public class SignatureProperty extends CGObjectProperty 
{
	protected Vector<CGObject> signature = new Vector<CGObject>();

    /**
     * Constructor
     * @param signature
     */
    public SignatureProperty(Vector signature)
    {
    	// The caller's vector is stored as is, not copied, so later changes to that vector also
    	// change this signature.
    	this.signature = signature;
    }

    /**
     * Get the value
     * @return 
     */
    public Object getValue()
    {
    	return signature;
    }

    /**
     * Verify the value
     * @return
     */
    public boolean verify()
    {
    	// the signature's arity must be greater than zero
    	if(signature.size() < 1)
        {
        	// An empty signature fails verification. Any non-empty signature passes without
        	// checking its types.
        	setMessage(0, "Relation type arity must be >= 1");
            return false;
        }
        else
      	return true;
    }

    /**
     * Gets the name of the propety
     * @return
     */
    public String getKey()
    {
    	return "signature";
    }

    /**
     * Create the component that render the value
     * 
     * @return
     */
    public JComponent createRendererComponent()
    {
        return new JLabel(getSignatureString(","));
    }

    /**
     * Edit
     */  
    public String getEditString()
    {
    	return "relation type signature";
    }

    /**
     * Gets the arity of the signature.
     * 
     * 
     * return
     */
    public int getArity()
    {
    	return signature.size();
    }

    /**
     * Gets the identifier of the type at the given position (starting at 1).
     * 
     * @param num_order
     * @return
     */
    public Object getTypeIdAt(int num_order)
    {
		// Positions are 1-based: position 1 reads element 0. A position of 0, a negative one or
		// one past the arity returns null.
		if((num_order > 0) && (num_order <= (signature.size())))
		{
	    	CGObject cgo = (CGObject) signature.elementAt(num_order-1);
	    	return cgo.getId();
		}
		else
	    	return null;
    }

	/**
     * 	Gets the signature as an HTML ordered list.
     * @return
     */
    public String getHtmlSignatureString() {
        String txt = "<ol><font size=\"2\">";
        for (int i = 0; i < signature.size(); i++) {
            txt += "<li> " + signature.elementAt(i) + "</li>";
        }
        return txt += "</font></ol>";
    }

    /**
     * Gets the string that represent the signature, using the
     * identifiers of the elements of the signature.
     *
     * The separator can be any string as " " ou ",". 
     *
     * @param separator
     * @return 
     */
    public String getSignatureIdString(String separator)
    {
		String txt = null;
		for(Enumeration e = signature.elements() ; e.hasMoreElements() ;) 
		{
	    	// txt starts as null, so no separator is put before the first id. For example, ids a,
	    	// b, c with "," give "a,b,c". An empty signature returns null, not "".
	    	if(txt == null)
			txt = "";
	    	else
		    	txt += separator;
	    	txt += ((CGObject)e.nextElement()).getId();
		}
		return txt;
    }


    /**
     * Gets the string that represent the signature, using the
     * labels of the elements of the signature.
     * @param separator
     * @return 
     */
    public String getSignatureString(String separator)
    {
		String txt = null;
		for(Enumeration e = signature.elements() ; e.hasMoreElements() ;) 
		{
	    	if(txt == null)
				txt = "";
	    	else
				txt += separator;
	    	// Each element is written with its own toString. An empty signature returns null.
	    	txt += e.nextElement();
		}
		return txt;
    }

    /**
     * Specify that the property is editable
     * 
     * @return
     */
    public boolean isEditable()
    {
    	return true;
    }

    /**
     * Create the component that edit the value
     * 
     * @return
     */
    public JComponent createEditorComponent()
    {
		JTextField textField = new JTextField(""+getSignatureString(","));
		return textField;
    }
	
    /**
     * Check the validity of the component
     * 
     * @param jTextField
     * @return
     */
    public boolean validComponent(JComponent jTextField) 
    {
		StringTokenizer st =
	    new StringTokenizer(((JTextField) jTextField).getText(),",",true);
		Vector new_signature = new Vector();
		
		HierarchyProperty hprop =
	    	TallatecApplication.getCurrentProjectEnvironment().getConceptTypeHierarchy();
	
		while(st.hasMoreTokens()) 
		{
	    	String label = st.nextToken();
	    	if(label.equals(","))
				continue;
	    	CGObject ctype = hprop.searchByLabel(label);
	    	// One unknown label rejects the whole text and leaves the current signature untouched.
	    	if(ctype == null)
				return false;
	    	else
				new_signature.addElement(ctype);
		}
		
		// The signature is replaced only after every label has resolved. Empty text gives an empty
		// signature, which verify() then rejects.
		signature = new_signature;
		return true;
    }

}
