package tallatec.appli;

import tallatec.util.MarkerComparator;
import tallatec.util.TallatecUtils;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.IndividualTransferable;
import fr.prineno.rcr.tallatec.model.properties.MarkerProperty;
import fr.prineno.rcr.tallatec.model.properties.ReferentProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.util.TreeSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;

/**
 * The individuals of a project: the markers of its vocabulary and its local markers. They are
 * listed in the Individuals view, from where they are dragged into the graph editors.
 */
public class Individuals {

	protected ProjectEnvironment pEnv;

	public Individuals(ProjectEnvironment pEnv) {
		this.pEnv = pEnv;
	}

	/**
	 * The markers and local markers of the project, sorted by label.
	 */
	protected TreeSet<CGObject> getMarkers() {
		// Markers that the MarkerComparator ranks as equal are kept once. Because the vocabulary
		// markers are added first, a vocabulary marker wins over a local marker that compares
		// equal to it.
		TreeSet<CGObject> markers = new TreeSet<CGObject>(new MarkerComparator());
		markers.addAll(pEnv.getMarkers().getAllMarkers());
		// A project may have no local markers, and then only the vocabulary markers are listed.
		if (pEnv.getLocaleMarkers() != null)
			markers.addAll(pEnv.getLocaleMarkers().getAllMarkers());
		return markers;
	}

	/**
	 * Returns the panel listing the markers; each one is dragged as an IndividualTransferable.
	 */
	public JPanel getPanel() {
		// The list holds a copy of the markers taken when the panel is built. Markers added later
		// only show in a panel built afterwards.
		final JList list = new JList(getMarkers().toArray());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList l, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				CGObject marker = (CGObject) value;
				// The cell shows the marker's label rather than its toString(), and the tooltip
				// shows its type.
				super.getListCellRendererComponent(l, marker.getPropertyValue("LABEL"), index,
						isSelected, cellHasFocus);
				setToolTipText(String.valueOf(marker.getType()));
				return this;
			}
		});
		list.setDragEnabled(true);
		list.setTransferHandler(new TransferHandler() {
			public int getSourceActions(JComponent c) {
				// Copy only, so a drop never removes the marker from the list.
				return COPY;
			}

			protected Transferable createTransferable(JComponent c) {
				Object marker = list.getSelectedValue();
				// With nothing selected, no transferable is made and no drag starts.
				return marker == null ? null : new IndividualTransferable(marker);
			}
		});
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Sets the referent of a concept from its text "types : referent": a blank referent or "*"
	 * makes it generic, the label of a marker (or local marker) makes it individual; an unknown
	 * label leaves the referent as it was. The displayed text of the concept is then updated.
	 */
	public void updateReferent(CGObject concept, String text) {
		String referent = "";
		String s = text.trim();
		// A colon at index 0 is ignored, so ":x" keeps an empty referent and the concept becomes
		// generic. For example, "Person : %John" gives the referent "John".
		if (s.indexOf(':') > 0)
			referent = s.substring(s.indexOf(':') + 1).trim();
		// markers found by their label are shown with a leading "%"
		if (referent.startsWith("%"))
			referent = referent.substring(1);

		if (referent.length() == 0 || referent.equals("*")) {
			concept.addProperty(new ReferentProperty("generic"));
		} else {
			// Vocabulary markers are searched before local ones, so a label found in both resolves
			// to the vocabulary marker.
			CGObject marker = pEnv.getMarkers().searchByLabel(referent);
			MarkerProperty locale = pEnv.getLocaleMarkers();
			if (marker == null && locale != null)
				marker = locale.searchByLabel(referent);
			if (marker != null)
				concept.addProperty(new ReferentProperty(marker));
			else if (concept.getProperty("referent") == null)
				concept.addProperty(new ReferentProperty("generic"));
		}
		TallatecUtils.updateDisplayedText(concept);
	}
}
