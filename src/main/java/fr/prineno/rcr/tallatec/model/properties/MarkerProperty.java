/*
 * Keeps a project's markers in two caller-supplied maps, one keyed by id and one keyed by the
 * "LABEL" property value, and answers lookups, renames and type-based filtering over them. Both
 * maps are written together by addMarker, renameMarker and changeTypeOfMarker, so callers are
 * expected to change markers through these methods to keep the two indexes in step. As a property
 * it only reports a size summary and cannot be edited or rendered.
 */
package fr.prineno.rcr.tallatec.model.properties;

import tallatec.appli.TallatecApplication;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

/**
 * MarkerProperty holds the markers (CGObjects) of a project, indexed both
 * by id and by label.
 * The MarkerProperty is not editable.
 */
public class MarkerProperty extends CGObjectProperty {

    protected String key;
    /**
     * Both maps are stored as given, not copied, so changes made here are visible to whoever
     * passed them in, and the reverse.
     */
    protected Map<String, CGObject> markersById = null;
    protected Map<String, CGObject> markersByLabel = null;

    public MarkerProperty(String key,             	// key principal associe a la propriete
            Map markersById, Map markersByLabel) 
    {
        super();
        this.markersById = markersById;
        this.markersByLabel = markersByLabel;
        this.key = key;
    }

    public Object getValue() {
        // For example, 4 labels and 5 ids give "markers with 4 elements (5 by id)".
        return "markers with " + markersByLabel.size() + " elements (" + markersById.size() + " by id)";
    }

    public String getKey() {
        return this.key;
    }

    protected boolean verify() {
        return true;
    }

    public boolean isEditable() {
        return false;
    }

    public JComponent createRendererComponent() {
        return null;
    }

    public String getEditString() {
        return "markers";
    }

    /**
     * Walks the label-indexed map, so a marker missing from that map is not visited even if it has
     * an id entry.
     */
    public Iterator getIterator() {
        return this.markersByLabel.values().iterator();
    }

    public CGObject searchByLabel(String id) {
        return this.markersByLabel.get(id);
    }

    public CGObject searchById(String id) {
        return this.markersById.get(id);
    }

    /**
     * Renaming to a label already in use fails, including the marker's own current label, since
     * that label is already a key.
     */
    public boolean renameMarker(String id, String new_label) {
        if (this.markersByLabel.get(new_label) != null) {
            return false;
        }
        CGObject marker = this.markersById.get(id);
        if (marker != null) {
            // The old label entry must be removed first, otherwise the marker would stay reachable
            // under both labels.
            this.markersByLabel.remove(marker.getPropertyValue("LABEL"));
            // Replaces the marker's "LABEL" property in place before re-indexing it under the new
            // key.
            marker.addProperty(new StringProperty("LABEL", new_label, ""));
            this.markersByLabel.put(new_label, marker);
            return true;
        }
        return false;
    }

    public Collection<CGObject> getAllMarkers() {
        // Returns a new list holding the id map's values, so adding or removing items in it does
        // not affect the map.
        return new ArrayList<CGObject>(this.markersById.values());
    }

    public Collection<CGObject> getCompatibleMarkersForType(TypeProperty type) {
        ArrayList<CGObject> result = new ArrayList<CGObject>();
        // A null type yields an empty list rather than an error.
        if (type == null) {
            return result;
        }

        // The hierarchy comes from the current project environment, so this needs a project to be
        // open when it is called.
        HierarchyProperty hprop =
                TallatecApplication.getCurrentProjectEnvironment().getConceptTypeHierarchy();
        TypeProperty mType;
        for (CGObject marker : this.markersById.values()) {
            mType = marker.getType();
            // Markers without a type are skipped; the rest are kept when the hierarchy's isKindOf
            // accepts the pair (type, marker type).
            if (mType != null && hprop.isKindOf(type, mType)) {
                result.add(marker);
            }
        }

        return result;
    }

    public void changeTypeOfMarker(CGObject marker, TypeProperty newType) {
        // Adds the new type as a property of the marker, then re-puts it in both maps under its
        // current id and label.
        marker.addProperty(newType);
        this.markersById.put(marker.getId(), marker);
        this.markersByLabel.put((String) marker.getPropertyValue("LABEL"), marker);
    }

    public void addMarker(CGObject marker) {
        this.markersById.put(marker.getId(), marker);
        // The label is read from the marker's "LABEL" property, so that property should be set
        // before the marker is added.
        this.markersByLabel.put((String) marker.getPropertyValue("LABEL"), marker);
    }
}
