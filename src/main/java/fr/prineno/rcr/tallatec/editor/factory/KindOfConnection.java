/*
 * Decides and builds links between two objects. Drag, drop, paste and delete are all refused or do
 * nothing. A link is accepted only between two distinct objects of equal nature. A new link is
 * stamped with nature 11, an edge-begin style of 4 and a black line color. canUpdate picks out
 * links carrying that same nature value, and updateCGObjectConnection adds the two display
 * properties to such a link again.
 */
package fr.prineno.rcr.tallatec.editor.factory;

import fr.prineno.rcr.tallatec.model.CGConnectionHandler;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.ColorProperty;
import fr.prineno.rcr.tallatec.model.properties.IntegerProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;

import java.awt.Color;

/**
 * used to manage a connection between two objects
 * and especially to build the connection: particular property
 * added
 */
public class KindOfConnection extends CGConnectionHandler {

  public boolean acceptDragAction() { return(false); }
  public boolean acceptDropAction() { return(false); }
  public boolean canDrop(CGObject cog) { return(false); }
  public CGObjectConnection drop(CGObjectConnection cog) { return(null); }
  public boolean canPaste(CGObjectConnection cog) { return(false); }
  public CGObjectConnection paste(CGObjectConnection cog) { return(null); }
  public void delete(CGObjectConnection cog) {}

  /**
   * The identity check rejects linking an object to itself, even though its nature trivially
   * matches its own.
   */
  public boolean acceptConnection(CGObject cog1, CGObject cog2) {
    if (cog1 != cog2 &&
        cog1.getNature() == cog2.getNature()) {
      return(true);
    } else {
      return(false);
    }
  }

  /**
   * Only links with the nature value that createCGObjectConnection stores qualify for
   * updateCGObjectConnection.
   */
  public boolean canUpdate(CGObjectConnection cnx) {
    if (cnx.getNature() == 11)
      return(true);
    return(false);
  }

  public CGObjectConnection createCGObjectConnection(CGObject cog1, CGObject cog2) {
    CGObjectConnection cnx = new CGObjectConnection(cog2,cog1);
    cnx.addProperty(new NatureProperty(11));
    cnx.addProperty(new IntegerProperty(
        "DISPLAY_EDGE_BEGIN_STYLE",
        4,
        "endline style"));
    cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",Color.black,
        "foreground"));
    return(cnx);
  }

  /**
   * The nature property is not added here, so the link keeps whatever nature it already had.
   */
  public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
    cnx.addProperty(new IntegerProperty(
        "DISPLAY_EDGE_BEGIN_STYLE",
        4,
        "endline style"));
    cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",Color.black,
        "foreground"));
    return(cnx);
  }
}
