/*
 * Shows a concept, relation or nesting type hierarchy as a graph and writes the layout back.
 * initEditor chooses the editor's factories and connection handlers from the hierarchy's key and
 * reads display settings from the profile. displayHierarchy then loads the types, the kind-of
 * edges and one vertex per banned-type group, and the graph may be laid out automatically. On
 * save, each vertex's position is written onto its object, then the hierarchy property is
 * refreshed from all editor objects and run. displayHierarchy and save use the editor that
 * initEditor builds.
 */
package tallatec.edition;

import tallatec.appli.ProfileHandler;
import tallatec.appli.ProjectEnvironment;
import tallatec.editor.TallatecEditor;
import tallatec.editor.jgraph.TallatecGraphCell;
import tallatec.editor.jgraph.TallatecJGraph;

import fr.prineno.rcr.tallatec.appli.pref.HierarchyEditorProperty;
import fr.prineno.rcr.tallatec.editor.factory.BanConnection;
import fr.prineno.rcr.tallatec.editor.factory.BannedTypeFactory;
import fr.prineno.rcr.tallatec.editor.factory.ConceptTypeFactory;
import fr.prineno.rcr.tallatec.editor.factory.KindOfConnection;
import fr.prineno.rcr.tallatec.editor.factory.NestedGraphTypeFactory;
import fr.prineno.rcr.tallatec.editor.factory.RelationTypeFactory;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.BannedTypesProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.PositionProperty;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;

/**
 * The base class for hierarchies' edition
 */

public class HEdition extends GraphEdition {

    /**
     * The hierarchy shown in the editor; when it is null, save only clears the dirty flag.
     */
    protected HierarchyProperty edited_property;

    protected HEdition(ProjectEnvironment pEnv, CGObject container, HierarchyProperty edited_property) {
        super(pEnv, container, container);
        this.edited_property = edited_property;
    }

    /**
     * Only the position of vertices are updated in this implementation :
     * kind-of edges are in the hierarchy and ban-edges are in the ban-property
     */

    public void save() throws Exception {
        // Nothing is written when nothing changed since the last save.
        if (!isDirty())
            return;

        if (edited_property != null) {
            MutableTreeNode[] roots = editor.getTreeNodes();
            for (int i = 0; i < roots.length; i++) {
                MutableTreeNode cell = roots[i];
                // Only graph cells carry an object and bounds; other tree nodes are skipped.
                if (cell instanceof TallatecGraphCell) {
                    Map cellAttr = ((TallatecGraphCell) cell).getAttributes();
                    // The cell's bounds give the stored position; once saved, these positions make
                    // initEditor skip automatic layout the next time the hierarchy is opened.
                    Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
                    // update the position in positionProperty
                    ((TallatecGraphCell) cell).getCGObject()
                            .addProperty(new PositionProperty(rect.getX(), rect.getY()));
                }
            }
            // The property is refreshed from every object in the editor before it is run.
            edited_property.update(editor.getAll());
            edited_property.run();
            // The type trees show the saved hierarchy.
            pEnv.updateTypeViews();
        }
        // The flag is cleared even when there was no property to write to.
        dirty = false;
    }

    // Auxiliary methods
    protected TallatecEditor initEditor() {
        // Settings index 2 serves the concept editor, 4 the relation editor and 6 the nesting
        // editor, for grid, selectability and layout alike.
        HierarchyEditorProperty hep = (HierarchyEditorProperty) ProfileHandler.instance().getProperty("general",
                "vocabulary_editors");
        boolean arrange;
        // Keys are matched ignoring case; any other key returns null without building an editor.
        if (edited_property.getKey().equalsIgnoreCase("CONCEPT_TYPE_HIERARCHY")) {
            editor = new TallatecEditor("concept type hierarchy");
            editor.addFactory(new ConceptTypeFactory(pEnv));
            // Only the concept hierarchy can create banned-type vertices and ban edges.
            editor.addFactory(new BannedTypeFactory());
            editor.addConnectionHandler(new KindOfConnection());
            editor.addConnectionHandler(new BanConnection());
            editor.setGrid(hep.showGrid(2));
            editor.setSelectable(hep.selectable(2));
            arrange = hep.arrange(2);
        } else if (edited_property.getKey().equalsIgnoreCase("RELATION_TYPE_HIERARCHY")) {
            editor = new TallatecEditor("relation type hierarchy");
            editor.addFactory(new RelationTypeFactory(pEnv));
            editor.addConnectionHandler(new KindOfConnection());
            editor.setGrid(hep.showGrid(4));
            editor.setSelectable(hep.selectable(4));
            arrange = hep.arrange(4);
        } else if (edited_property.getKey().equalsIgnoreCase("NESTING_TYPE_HIERARCHY")) {
            editor = new TallatecEditor("nesting type hierarchy");
            editor.addFactory(new NestedGraphTypeFactory(pEnv));
            editor.addConnectionHandler(new KindOfConnection());
            editor.setGrid(hep.showGrid(6));
            editor.setSelectable(hep.selectable(6));
            arrange = hep.arrange(6);
        } else
            return null;

        // Graphical part
        new TallatecJGraph(pEnv, editor, false);
        displayHierarchy();

        if (arrange) {
            // skip arranging when there are no vertices or they already have a position
            Vector vertices = editor.getAllVertices();
            // Only the first vertex is checked: if it has a position, the whole graph is taken as
            // already placed and keeps its saved layout.
            if (vertices.size() == 0 || ((CGObject) vertices.elementAt(0)).getProperty("position") != null)
                arrange = false;
        }

        if (arrange) {
            // A layout failure is printed and the editor is still returned, unarranged.
            try {
                editor.arrange("sugiyama_horizontal");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return editor;
    }

    protected void displayHierarchy() {

        Vector vertices = new Vector();
        Iterator vertexIter = edited_property.getIterator();
        while (vertexIter.hasNext()) {
            CGObject cgo = (CGObject) vertexIter.next();
            // Each object is passed to the editor before the batch insertion below.
            editor.updateCGObject(cgo);
            vertices.addElement(cgo);
        }
        editor.insertVertices(vertices);

        Vector edges = new Vector();
        Iterator edgeIter = edited_property.getEdgeIterator();
        while (edgeIter.hasNext()) {
            CGObjectConnection cgo = (CGObjectConnection) edgeIter.next();
            editor.updateCGObjectConnection(cgo);
            edges.addElement(cgo);
        }
        // Kind-of edges are inserted after all vertices are in place.
        editor.insertEdges(edges, null);

        BannedTypesProperty bannedTypesProp = edited_property.getBannedTypes();

        Iterator banIter = bannedTypesProp.getBannedTypesIterator();
        BannedTypeFactory btfactory = new BannedTypeFactory();
        BanConnection bCnxHandler = new BanConnection();
        while (banIter.hasNext()) {
            // Each entry is a set of types banned together; it gets one new vertex joined by a ban
            // edge to each type in the set.
            TreeSet types = (TreeSet) banIter.next();
            CGObject ban_vertex = btfactory.createCGObject();
            Vector b_edges = new Vector();
            // the position of the ban_vertex
            int x = 0;
            int y = 0;
            Iterator typeIter = types.iterator();
            while (typeIter.hasNext()) {
                CGObject type = (CGObject) typeIter.next();
                // A type without a position adds nothing to the sums but still counts in the
                // divisor, pulling the ban vertex toward the origin.
                PositionProperty pos = (PositionProperty) type.getProperty("position");
                if (pos != null) {
                    x += pos.getX();
                    y += pos.getY();
                }
                b_edges.addElement(bCnxHandler.createCGObjectConnection(ban_vertex, type));
            }
            // we put the banned types vertex near the other vertex.
            ban_vertex.addProperty(new PositionProperty(x / types.size(), y / types.size()));
            // Each ban vertex is inserted before its own edges, one group at a time.
            editor.insertVertex(ban_vertex);
            editor.insertEdges(b_edges, null);
        }
    }
}
