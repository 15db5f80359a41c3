/*
 * Creates and looks up markers: CGObjects carrying an ID made of "_m" and a number, plus a label,
 * kept in two maps supplied by the caller. The constructor scans the existing IDs for the highest
 * number so that createMarker continues numbering after it. Lookups are exact map gets, and labels
 * are not lower-cased.
 */
package tallatec.model;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

/**
 * used to manage particular objects called markers
 */
public class MarkerProperty extends CGObjectProperty {
  protected String key;
  protected int num_max_id = 0;
  protected Map markersById = null;
  protected Map markersByLabel = null;
  
  public MarkerProperty(String key,Map markersById,Map markersByLabel) {
    this.markersById = markersById;
    this.markersByLabel = markersByLabel;
    this.key = key;
    Iterator i = markersById.keySet().iterator();
    while (i.hasNext()) {
      String idmarker = (String)i.next();
      // "_m17" raises the maximum to 17; "_m" alone fails the length test, and a non-numeric
      // suffix such as "_mx" fails to parse and is ignored.
      if (idmarker.startsWith("_m") && idmarker.length()>2) {
		try {
		  int new_num = Integer.parseInt(idmarker.substring(2));
		  if (new_num>num_max_id)
            num_max_id = new_num;
        } catch (Exception e) {}
      }
    }
  }

  public Object getValue() {
    return("markers with "+markersByLabel.size()+" elements ("+
           markersById.size()+" by id)");
  }

  public String getKey() { return(key); }
  protected boolean verify() { return(true); }
  public boolean isEditable() { return(false); }
  public JComponent createRendererComponent() { return(null); }
  public String getEditString() { return("markers"); }
  public Iterator getIterator() { return(markersByLabel.values().iterator()); }

  /**
   * The argument is used as a label key and matched exactly as given.
   */
  public CGObject searchByLabel(String id) {
    return((CGObject)markersByLabel.get(id));
  }

  public CGObject searchById(String id) {
    return((CGObject)markersById.get(id));
  }

  /**
   * An existing marker with the same label is returned as is and uses no new ID; otherwise, with a
   * maximum of 17, the new marker gets "_m18".
   */
  public CGObject createMarker(String label) {
    CGObject marker = searchByLabel(label);
    if (marker == null) {
      marker = new CGObject();
      String id = "_m"+(++num_max_id);
      marker.addProperty(new StringProperty("ID",id,"id"));
      marker.addProperty(new StringProperty("LABEL",label,"label"));
      markersById.put(id,marker);
      markersByLabel.put(label,marker);
    }
    return(marker);
  }
}
