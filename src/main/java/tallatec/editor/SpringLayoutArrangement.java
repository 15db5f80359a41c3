package tallatec.editor;

import tallatec.editor.jgraph.TallatecJGraph;

import java.awt.Component;
import java.util.Hashtable;

import org.jgraph.JGraph;

/**
 * One-shot arrangement: runs 500 layout iterations synchronously and applies the final bounds in
 * one edit.
 */
public class SpringLayoutArrangement extends GraphArrangement {

    public SpringLayoutArrangement() {
        super("spring_layout");
    }

    @Override
    public void arrange(Component c) {
        // The cast below requires the component to be a TallatecJGraph; any other JGraph would fail
        // there.
        if (!(c instanceof JGraph)) {
			return;
		}
        TallatecJGraph graph = (TallatecJGraph) c;
        SpringLayout springLayout = new SpringLayout(graph);
        springLayout.graphContentsChanged();
        springLayout.notifyGraphLayoutUpdated();
        Hashtable updates = springLayout.executeGraphLayout(500);
        graph.getGraphLayoutCache().edit(updates, null, null, null);
    }
}
