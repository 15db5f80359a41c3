/*
 * Swing text field that filters each insertion through a NumericDocument, installed by
 * createDefaultModel, and converts its text to a number on request. The isFloat and canBeNegative
 * flags are read at insertion time, so the setters affect only later input.
 */
package tallatec.util;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text field meant for integer or float input.
 */
public class NumericTextField extends JTextField {

    private boolean isFloat = true;
    private boolean canBeNegative = false;
    
    public NumericTextField (int nb) {
        this(nb,true,false);
    }
    
    public NumericTextField (String txt,int nb) {
        this(txt,nb,true,false);
    }
    
    public NumericTextField (int nb, boolean isF, boolean isNeg) {
        super(nb);
        isFloat = isF;
        canBeNegative = isNeg;
    }
    
    /**
     * The initial text is inserted inside super, before both flags are assigned, so it is filtered
     * with both still false and is kept only if it contains a digit.
     */
    public NumericTextField (String txt,int nb, boolean isF, boolean isNeg) {
        super(txt,nb);
        isFloat = isF;
        canBeNegative = isNeg;
    }
    
    /**
     * Return the NumericDocument
     */
    protected Document createDefaultModel() {
        return new NumericDocument();
    }

    
    public boolean getFloat() {
        return isFloat;
    }
    
    public void setFloat(boolean isF) {
        isFloat = isF;
    }
    
    public boolean getNegative() {
        return canBeNegative;
    }
    
    public void setNegative(boolean isNeg) {
        canBeNegative = isNeg;
    }
    
    public double getFloatValue() {
        return getDoubleValue();
    }
    
    public double getDoubleValue() {
        // Double.valueOf throws NumberFormatException on empty text or on input such as "1,5".
        return Double.valueOf(getText()).doubleValue();
    }

    public int getIntValue() {
        int n = 0;
        try {
            // Falls back to 0 on any parse failure, e.g. empty text or "3.5".
            n = Integer.parseInt(getText());
        } catch(Exception ex) {
        }
        return n;
    }

    
    // -- Inner Class ---------------------
    
    /**
     * Inserts the whole text as soon as one of its characters is accepted
     * by the field's settings; each rejected character before it beeps.
     */
    class NumericDocument extends PlainDocument {

        
        // Insert String
        public void insertString (int offs, String input, AttributeSet attributes) throws BadLocationException {
            // Null or whitespace-only input is dropped silently, without a beep.
            if ( input == null || input.trim().equals(""))
                return;
            
            char []text = input.toCharArray();
            
            // Scans up to the first accepted character, then inserts the whole input once,
            // rejected characters included; in integer mode "a1b" beeps once for 'a' and inserts
            // "a1b". If no character is accepted, nothing is inserted.
            for ( int i=0; i < text.length; i++ ) {
                
                char ch = text[i];
                if ( ch == '-' && canBeNegative) {// negative value
                    super.insertString (offs,new String(text), attributes );
                    break;
                } else if ( (ch == '.' || ch == ',' || Character.isDigit (ch)) && isFloat) { //is a float
                    super.insertString(offs, new String(text), attributes);
                    break;
                } else if ( Character.isDigit (ch)) { // is an integer
                    super.insertString(offs, new String(text), attributes);
                    break;
                } else {
                    Toolkit.getDefaultToolkit().beep();
                }
            }

        }
        
        
    } // End NumericDocument
}
