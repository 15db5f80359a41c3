package tallatec.editor.jgraph;

import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.VertexView;

class TallatecVertexView extends VertexView
{

    public TallatecVertexView()
    {
        super();
    }


    /**
     * Constructs a vertex view for the specified object.
     *
     * @param cell the cell object to be represented.
     */
    public TallatecVertexView(Object cell)
    {
        super(cell);
    }

    /**
     * Returns the cell editor responsible for editing the vertex represented by this view.
     */
    public GraphCellEditor getEditor()
    {
        // Returns a new editor on every call. Natures other than 1, 3 and 5, and cells that are
        // not TallatecGraphCell, get the default editor.
        if ( getCell() instanceof TallatecGraphCell) {
            // natures: 1 concept, 3 relation, 5 nested graph
            switch ( ( (TallatecGraphCell)getCell()).getCGObject().getNature()) {
            case 1: return new ConceptCellEditor();
            case 3: return new RelationCellEditor();
            case 5: return new NestedGraphCellEditor();
            }
        }
        return new DefaultGraphCellEditor();
    }

}
