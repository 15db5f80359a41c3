/*
 * Arranges graph vertices with a force-directed simulation: each iteration pulls the two ends of
 * every edge toward each other, pushes apart every pair of vertices in the same connected group,
 * then moves each free vertex by its damped, clamped force and writes the new bounds straight into
 * the vertex's attribute map. A nested manager keeps a movement record for each vertex in a map
 * and groups those records into linked lists of connected components. That structure must be built
 * through graphContentsChanged or the add/remove callbacks before any iteration runs, since
 * vertices without a record never move. A damper between 0 and 1 scales every move and is lowered
 * step by step while motion stops shrinking, so repeated steps settle; notifyGraphLayoutUpdated
 * raises it back to full.
 */
package tallatec.editor;

import tallatec.appli.ProfileHandler;
import tallatec.editor.jgraph.TallatecEdgeGraphCell;
import tallatec.editor.jgraph.TallatecGraphCell;
import tallatec.editor.jgraph.TallatecJGraph;

import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphConstants;

public class SpringLayout {

    /**
     * Milliseconds during which a vertex that was just added, or touched by an edge change, takes
     * only a tenth of each force; moveNodes checks the deadline against System.currentTimeMillis.
     */
    protected static final long TIME_NODE_REMAINS_CHANGED = 200;
    /**
     * Weakens edge attraction in relaxEdges; it is read once from the editor profile in the
     * constructor, so later profile changes do not reach this instance.
     */
    protected int preferred_length;
    protected TallatecJGraph m_graph;
    protected GraphManager m_graphManager;
    /**
     * Multiplier applied to every accumulated move in moveNodes: 1 moves vertices by the full
     * force and 0 freezes them. It starts at 0, so nothing moves until notifyGraphLayoutUpdated or
     * stopDamper sets it to 1.
     */
    protected double m_damper = 0.0;
    /**
     * Largest unclamped step length of any free vertex in the last moveNodes call; damp and
     * shouldExecuteStep decide from it.
     */
    protected double m_maxMotion = 0.0;
    /**
     * Previous max motion divided by current max motion, minus 1: negative when motion grew and
     * positive when it shrank. damp only lowers the damper while this is at most 0.001.
     */
    protected double m_motionRatio = 0.0;
    /**
     * When false, damp leaves the damper untouched and shouldExecuteStep keeps returning true.
     */
    protected boolean m_damping = true;
    /**
     * Scales both edge attraction and pair repulsion.
     */
    protected double m_rigidity = 1.0;

    /**
     * Optional list of model objects allowed to move; null lets isFixed fall back to the pinned
     * flag and the selection.
     */
    protected Vector<CGObject> vertices2move = null;

    public SpringLayout(TallatecJGraph graph) {
        this(graph, null);
    }

    /**
     * The manager starts empty, so callers must call graphContentsChanged before stepping, and
     * notifyGraphLayoutUpdated or stopDamper so that the damper is above 0.
     */
    public SpringLayout(TallatecJGraph graph, Vector<CGObject> vertices_to_move) {
        this.vertices2move = vertices_to_move;
        m_graph = graph;
        m_graphManager = new GraphManager();
        FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler
                .instance().getProperty("general", "fact_graph_editor");
        this.preferred_length = gep.getPreferredDistance();
    }

    /**
     * Every vertex has the same repulsion of 1, so adjustNodePairs scales all pairs alike.
     */
    protected double getRepulsion(TallatecGraphCell cell) {
        return 1.0;
    }

    protected double getPreferredLength(TallatecEdgeGraphCell edgeCell) {
        return this.preferred_length;
    }

    /**
     * When a move list exists, a vertex is fixed if the list lacks its model object, and pinning
     * and selection are ignored. Otherwise it is fixed when its PINNED property is true or it is
     * selected. Fixed vertices still push and pull others; moveNodes only skips changing their
     * bounds.
     */
    protected boolean isFixed(TallatecGraphCell cell) {
        if (this.vertices2move != null) {
            return !this.vertices2move.contains(cell.getCGObject());
        }
        Boolean pinned = (Boolean) cell.getCGObject().getPropertyValue("PINNED");
        if ((pinned != null && pinned.booleanValue()) || m_graph.isCellSelected(cell)) {
            return true;
        } else {
            return false;
        }
    }

    public TallatecJGraph getGraph() {
        return m_graph;
    }

    public void elementsAdded(Object[] inserted) {
        m_graphManager.elementsAdded(inserted);
    }

    public void elementsRemoved(Object[] removed) {
        m_graphManager.elementsRemoved(removed);
    }

    public void graphContentsChanged() {
        m_graphManager.graphContentsChanged();
    }

    public void notifyGraphLayoutUpdated() {
        m_damping = true;
        m_damper = 1.0;
    }

    /**
     * Forces carry over across iterations because moveNodes keeps half of each damped move.
     * Returns the update table from the last iteration only, or null when nb_iteration is 0 or
     * less.
     */
    public Hashtable executeGraphLayout(int nb_iteration) {
        Hashtable updates = null;
        for (int i = 0; i < nb_iteration; i++) {
            relaxEdges();
            adjustNodePairs();
            updates = moveNodes();
            damp();
        }
        return updates;
    }

    /**
     * A slow step runs 5 iterations and a fast one 20.
     */
    public Hashtable executeGraphLayoutStep(boolean slow) {
        return executeGraphLayout(slow ? 5 : 20);
    }

    /**
     * Reports the layout as settled only when damping is on, the damper has fallen below 0.4 and
     * the last motion was under 0.1. After stopDamper, steps therefore keep coming until something
     * turns damping back on.
     */
    public boolean shouldExecuteStep() {
        if ((m_damper < 0.4) && m_damping && (m_maxMotion < 0.1)) {
			return false;
		} else {
			return true;
		}
    }

    /**
     * Edge attraction. Example with preferred length 100 and rigidity 1: a source corner at (0,0)
     * and a target at (300,400) give length 500 and factor 500/10000 = 0.05, so the source gains
     * (15,20) and the target (-15,-20). The pull grows with the square of the distance and has no
     * rest length; the preferred length only weakens it.
     */
    protected void relaxEdges() {
        Object[] objs = m_graph.getDescendants(m_graph.getRoots());
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] instanceof TallatecEdgeGraphCell) {
                TallatecEdgeGraphCell edge = (TallatecEdgeGraphCell) objs[i];
                // A dangling edge has no second vertex to pull on.
                if ((edge.getSource() == null) || (edge.getTarget() == null)) {
					continue;
				}
                TallatecGraphCell sourceCell = (TallatecGraphCell) ((DefaultPort) edge.getSource()).getParent();
                TallatecGraphCell targetCell = (TallatecGraphCell) ((DefaultPort) edge.getTarget()).getParent();
                // Positions are the top-left corners of the bounds, not their centres.
                Rectangle2D sourceRect = (Rectangle2D) sourceCell.getAttributes().get("bounds");
                Rectangle2D targetRect = (Rectangle2D) targetCell.getAttributes().get("bounds");
                double deltaX = targetRect.getX() - sourceRect.getX();
                double deltaY = targetRect.getY() - sourceRect.getY();
                double currentLength = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                double factor = m_rigidity * currentLength / (getPreferredLength(edge) * 100.0);
                double dx = deltaX * factor;
                double dy = deltaY * factor;
                applyDelta(sourceCell, m_graphManager.getNodeMovement(sourceCell), dx, dy);
                applyDelta(targetCell, m_graphManager.getNodeMovement(targetCell), -dx, -dy);
            }
        }
    }

    /**
     * Repulsion between every ordered pair of vertices in the same connected component, so each
     * unordered pair is handled twice and gets a double push; vertices in different components
     * never repel. Example: two vertices 100 apart on x give 100/10000 = 0.01, times 100 = 1 per
     * visit, so each moves 2 apart in total before damping. Cost grows with the square of the
     * component size.
     */
    private void adjustNodePairs() {
        for (SubGraph currentSubGraph = m_graphManager.getFirstSubGraph(); currentSubGraph != null; currentSubGraph = (SubGraph) currentSubGraph.m_next) {
            for (NodeMovement node1Movement = currentSubGraph.getFirstNodeMovement(); node1Movement != null; node1Movement = (NodeMovement) node1Movement.m_next) {
                TallatecGraphCell node1 = node1Movement.m_node;
                for (NodeMovement node2Movement = currentSubGraph.getFirstNodeMovement(); node2Movement != null; node2Movement = (NodeMovement) node2Movement.m_next) {
                    TallatecGraphCell node2 = node2Movement.m_node;
                    if (node1 == node2) {
						continue;
					}
                    double dx = 0;
                    double dy = 0;
                    Rectangle2D rect1 = (Rectangle2D) node1.getAttributes().get("bounds");
                    Rectangle2D rect2 = (Rectangle2D) node2.getAttributes().get("bounds");
                    double deltaX = rect1.getX() - rect2.getX();
                    double deltaY = rect1.getY() - rect2.getY();
                    double currentLengthSquared = (deltaX * deltaX) + (deltaY * deltaY);
                    // Nearly coincident vertices get a random push in [0,1) on each axis to
                    // separate them, where dividing by the tiny squared distance would blow up.
                    if (Math.abs(currentLengthSquared) < 0.1) {
                        dx = Math.random();
                        dy = Math.random();
                    } else if (currentLengthSquared < 360000.0) {
                        dx = deltaX / currentLengthSquared;
                        dy = deltaY / currentLengthSquared;
                    }
                    double factor = 100.0 * getRepulsion(node1) * getRepulsion(node2) * m_rigidity;
                    dx *= factor;
                    dy *= factor;
                    applyDelta(node1, node1Movement, dx, dy);
                    applyDelta(node2, node2Movement, -dx, -dy);
                }
            }

        }

    }

    /**
     * For each vertex with a record, the force is scaled by the damper, and half of the scaled
     * value stays as carry-over for the next iteration, even for fixed vertices. A free vertex
     * moves at most 30 on each axis and never to a negative coordinate, keeps its width and
     * height, and its attribute map goes into the returned table keyed by the cell. Example: force
     * (80,-10) with damper 0.5 gives (40,-5), a carry-over of (20,-2.5), a move of (30,-5) and a
     * recorded motion of about 40.3.
     */
    protected Hashtable moveNodes() {
        double lastMaxMotion = m_maxMotion;
        m_maxMotion = 0.0;
        Object[] objs = m_graph.getDescendants(m_graph.getRoots());
        Hashtable updates = new Hashtable();
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] instanceof TallatecGraphCell) {
                TallatecGraphCell node = (TallatecGraphCell) objs[i];
                NodeMovement movement = m_graphManager.getNodeMovement(node);
                if (movement != null) {
                    double dx = movement.m_dx;
                    double dy = movement.m_dy;
                    dx *= m_damper;
                    dy *= m_damper;
                    movement.m_dx = dx / 2.0;
                    movement.m_dy = dy / 2.0;
                    if (!isFixed(node)) {
                        double distanceMoved = Math.sqrt(dx * dx + dy * dy);
                        Rectangle2D rect = (Rectangle2D) node.getAttributes().get("bounds");
                        double x = rect.getX() + Math.max(-30, Math.min(30, dx));
                        double y = rect.getY() + Math.max(-30, Math.min(30, dy));
                        AttributeMap vertAttrib = node.getAttributes();
                        if (x < 0) {
                            x = 0;
                        }
                        if (y < 0) {
                            y = 0;
                        }
                        Rectangle2D bounds = GraphConstants.getBounds(node.getAttributes());
                        GraphConstants.setBounds(vertAttrib, new Rectangle2D.Double(x, y, bounds.getWidth(), bounds.getHeight()));
                        updates.put(node, vertAttrib);
                        m_maxMotion = Math.max(distanceMoved, m_maxMotion);
                    }
                    // The reduced-force window ends only here, at the first iteration after its
                    // deadline has passed.
                    if (movement.m_justChanged) {
                        if (System.currentTimeMillis() > movement.m_timeWhenNodeBecomesNormal) {
                            movement.m_justChanged = false;
                        }
                    }
                }
            }
        }
        // With no motion the ratio is 0, which still lets damp lower the damper.
        if (m_maxMotion > 0) {
            m_motionRatio = lastMaxMotion / m_maxMotion - 1;
        } else {
            m_motionRatio = 0;
        }
        return updates;
    }

    /**
     * Adds a force to a vertex's record. Vertices without a record are ignored, and those inside
     * their just-changed window take a tenth, so freshly inserted vertices do not jump.
     */
    protected void applyDelta(TallatecGraphCell node, NodeMovement nodeMovement, double dx, double dy) {
        if (nodeMovement == null) {
			return;
		}
        if (nodeMovement.m_justChanged) {
            nodeMovement.m_dx += dx / 10;
            nodeMovement.m_dy += dy / 10;
        } else {
            nodeMovement.m_dx += dx;
            nodeMovement.m_dy += dy;
        }
    }

    /**
     * Turns damping off at full strength, so steps keep moving vertices and shouldExecuteStep
     * never reports settled until notifyGraphLayoutUpdated or stopMotion turns damping back on.
     */
    public void stopDamper() {
        m_damping = false;
        m_damper = 1.0;
    }

    /**
     * Brakes hard: a damper above 0.3 drops to 0.3 and anything lower drops to 0, which stops all
     * movement in the next moveNodes.
     */
    public void stopMotion() {
        m_damping = true;
        if (m_damper > 0.3) {
			m_damper = 0.3;
		} else {
			m_damper = 0.0;
		}
    }

    /**
     * Lowers the damper only while damping is on and the motion ratio is at most 0.001. The
     * largest decrement applies when motion is tiny (under 0.2), or still large (over 1) with the
     * damper already below 0.9. Example: max motion 0.15 and damper 0.5 give 0.49.
     */
    public void damp() {
        if (m_damping) {
            if (m_motionRatio <= 0.001) {
                if (((m_maxMotion < 0.2) || ((m_maxMotion > 1.0) && (m_damper < 0.9)))
                		&& (m_damper > 0.01)) {
					m_damper -= 0.01;
				} else if ((m_maxMotion < 0.4) && (m_damper > 0.003)) {
					m_damper -= 0.003;
				} else if (m_damper > 0.0001) {
					m_damper -= 0.0001;
				}
            }
        }
        // Near-zero motion with damping on zeroes the damper outright, ending movement.
        if ((m_maxMotion < 0.001) && m_damping) {
			m_damper = 0;
		}
    }

    /**
     * Link cell of a doubly linked list; m_list points back to the owning list, so a movement
     * record can reach its component.
     */
    protected static class ListNode {

        public ListNode m_next;
        public ListNode m_previous;
        public ListOfNodes m_list;

        protected ListNode() {
        }
    }

    /**
     * Doubly linked list with head and tail pointers; m_size is changed only by mergeWith and
     * clear.
     */
    protected static class ListOfNodes {

        public ListNode m_head;
        public ListNode m_tail;
        public int m_size;

        protected ListOfNodes() {
        }

        /**
         * Appends at the tail and claims the node. The node's old links are overwritten, so it
         * must already be out of any other list for that list to stay intact.
         */
        public void add(ListNode node) {
            if (m_head == null) {
                m_head = node;
                m_tail = node;
                node.m_next = null;
                node.m_previous = null;
            } else {
                m_tail.m_next = node;
                node.m_previous = m_tail;
                node.m_next = null;
                m_tail = node;
            }
            node.m_list = this;
        }

        /**
         * The node must belong to this list. Its neighbours, or the head or tail, are patched
         * around it, and its own links are cleared.
         */
        public void remove(ListNode node) {
            if (m_head == node) {
                m_head = node.m_next;
            } else {
                node.m_previous.m_next = node.m_next;
            }
            if (m_tail == node) {
                m_tail = node.m_previous;
            } else {
                node.m_next.m_previous = node.m_previous;
            }
            node.m_previous = null;
            node.m_next = null;
            node.m_list = null;
        }

        /**
         * Forgets the nodes without unlinking them, so they keep their old links and m_list.
         */
        public void clear() {
            m_tail = null;
            m_head = null;
            m_size = 0;
        }

        /**
         * Links other's chain onto the tail in constant time, then walks it to re-point each moved
         * node's m_list, and leaves other empty.
         */
        public void mergeWith(ListOfNodes other) {
            if (m_tail == null) {
                m_head = other.m_head;
                m_tail = other.m_tail;
            } else if (other.m_head != null) {
                m_tail.m_next = other.m_head;
                other.m_head.m_previous = m_tail;
                m_tail = other.m_tail;
            }
            for (ListNode pointer = other.m_head; pointer != null; pointer = pointer.m_next) {
                pointer.m_list = this;
            }

            m_size += other.m_size;
            other.m_tail = null;
            other.m_head = null;
            other.m_size = 0;
        }
    }

    /**
     * Force accumulator for one vertex; GraphManager's map finds it by cell, and its list links
     * place it in a component's node list.
     */
    protected static class NodeMovement extends ListNode {

        public TallatecGraphCell m_node;
        public double m_dx;
        public double m_dy;
        public boolean m_justChanged;
        public long m_timeWhenNodeBecomesNormal;

        public NodeMovement(TallatecGraphCell node) {
            m_dx = 0.0;
            m_dy = 0.0;
            m_justChanged = false;
            m_node = node;
        }

        /**
         * Valid only while the record sits in a SubGraph's list, because m_list is cast to
         * SubGraphList.
         */
        public SubGraph getSubGraph() {
            return ((SubGraphList) m_list).m_subGraph;
        }
    }

    /**
     * The list entries of this class are the SubGraph components themselves. The layout reaches
     * records only through the map from vertex cell to record, so a vertex missing from it is
     * neither pushed, pulled nor moved.
     */
    protected class GraphManager extends ListOfNodes {

        protected Map m_nodeMovement;

        public GraphManager() {
            m_nodeMovement = new HashMap();
        }

        public SubGraph getFirstSubGraph() {
            return (SubGraph) m_head;
        }

        public NodeMovement getNodeMovement(TallatecGraphCell node) {
            return (NodeMovement) m_nodeMovement.get(node);
        }

        /**
         * Starts a 200 ms reduced-force window for a known vertex; unknown vertices are ignored.
         */
        public void nodeChanged(TallatecGraphCell node) {
            NodeMovement nodeMovement = getNodeMovement(node);
            if (nodeMovement != null) {
                nodeMovement.m_justChanged = true;
                nodeMovement.m_timeWhenNodeBecomesNormal = System
                        .currentTimeMillis() + TIME_NODE_REMAINS_CHANGED;
            }
        }

        /**
         * A new vertex gets a record and a singleton component; for a known one, only the window
         * restarts.
         */
        public void addNode(TallatecGraphCell node) {
            if (!m_nodeMovement.containsKey(node)) {
                NodeMovement nodeMovement = new NodeMovement(node);
                m_nodeMovement.put(node, nodeMovement);
                add(new SubGraph(nodeMovement));
            }
            nodeChanged(node);
        }

        /**
         * Joins the components of an edge's two vertices. An edge with a missing end, or an end
         * without a record, changes nothing, so vertices must be added before their edges.
         */
        protected void addEdge(Edge edge) {
            if ((edge.getSource() == null) || (edge.getTarget() == null)) {
				return;
			}

            TallatecGraphCell sourceCell = (TallatecGraphCell) ((DefaultPort) edge.getSource()).getParent();
            TallatecGraphCell targetCell = (TallatecGraphCell) ((DefaultPort) edge.getTarget()).getParent();

            NodeMovement nodeMovement1 = getNodeMovement(sourceCell);
            NodeMovement nodeMovement2 = getNodeMovement(targetCell);

            if ((nodeMovement1 != null) && (nodeMovement2 != null) && (nodeMovement1.getSubGraph() != nodeMovement2.getSubGraph())) {
                mergeSubGraphs(nodeMovement1.getSubGraph(), nodeMovement2.getSubGraph());
            }

        }

        /**
         * Full rebuild: vertices first, then edges, because addEdge needs both endpoint records to
         * merge components. Every vertex ends up inside its reduced-force window.
         */
        public void graphContentsChanged() {
            m_nodeMovement.clear();
            clear();
            Object[] objs = m_graph.getDescendants(m_graph.getRoots());
            for (int i = 0; i < objs.length; i++) {
                if (objs[i] instanceof TallatecGraphCell) {
                    TallatecGraphCell node = (TallatecGraphCell) objs[i];
                    addNode(node);
                }
            }

            for (int i = 0; i < objs.length; i++) {
                if (objs[i] instanceof TallatecEdgeGraphCell) {
                    TallatecEdgeGraphCell edge = (TallatecEdgeGraphCell) objs[i];
                    addEdge(edge);
                }
            }
        }

        /**
         * Within one inserted array, an edge listed before its vertices finds no records and joins
         * nothing.
         */
        public void elementsAdded(Object[] inserted) {
            if ((inserted == null) || (inserted.length <= 0)) {
				return;
			}
            for (int i = 0; i < inserted.length; i++) {
                if (inserted[i] instanceof TallatecGraphCell) {
                    addNode((TallatecGraphCell) inserted[i]);
                }
                if (inserted[i] instanceof TallatecEdgeGraphCell) {
                    addEdge((TallatecEdgeGraphCell) inserted[i]);
                }
            }

        }

        /**
         * Merges cannot be undone, so after the removed vertices are dropped the component list is
         * rebuilt: each remaining record becomes a singleton again, the ends of removed edges are
         * marked changed, and every current edge is replayed. The replay calls addNode on both
         * ends, which creates records for unknown vertices and restarts the reduced-force window
         * for every vertex on an edge.
         */
        public void elementsRemoved(Object[] removed) {
            if ((removed == null) || (removed.length <= 0)) {
				return;
			}
            for (int i = 0; i < removed.length; i++) {
                if (removed[i] instanceof TallatecGraphCell) {
                    m_nodeMovement.remove(removed[i]);
                }
            }

            m_tail = null;
            m_head = null;
            for (Iterator iterator = m_nodeMovement.values().iterator(); iterator.hasNext();) {
                NodeMovement nodeMovement = (NodeMovement) iterator.next();
                add(new SubGraph(nodeMovement));
            }

            for (int i = 0; i < removed.length; i++) {
                if (removed[i] instanceof TallatecEdgeGraphCell) {
                    TallatecEdgeGraphCell edge = (TallatecEdgeGraphCell) removed[i];
                    if (edge.getSource() != null) {
                        TallatecGraphCell sourceCell = (TallatecGraphCell) ((DefaultPort) edge.getSource()).getParent();
                        nodeChanged(sourceCell);
                    }
                    if (edge.getTarget() != null) {
                        TallatecGraphCell targetCell = (TallatecGraphCell) ((DefaultPort) edge.getTarget()).getParent();
                        nodeChanged(targetCell);
                    }
                }
            }

            Object[] objs = m_graph.getDescendants(m_graph.getRoots());
            for (int i = 0; i < objs.length; i++) {
                if (objs[i] instanceof TallatecEdgeGraphCell) {
                    TallatecEdgeGraphCell edge = (TallatecEdgeGraphCell) objs[i];
                    if ((edge.getSource() == null) || (edge.getTarget() == null)) {
						continue;
					}
                    TallatecGraphCell sourceCell = (TallatecGraphCell) ((DefaultPort) edge.getSource()).getParent();
                    addNode(sourceCell);
                    TallatecGraphCell targetCell = (TallatecGraphCell) ((DefaultPort) edge.getTarget()).getParent();
                    addNode(targetCell);
                    addEdge(edge);
                }
            }

        }

        /**
         * The smaller component by getSize is merged into the larger, which stays in the list; on
         * a tie the first argument absorbs the second.
         */
        public void mergeSubGraphs(SubGraph subGraph1, SubGraph subGraph2) {
            if (subGraph1.getSize() < subGraph2.getSize()) {
                subGraph2.mergeWith(subGraph1);
                remove(subGraph1);
            } else {
                subGraph1.mergeWith(subGraph2);
                remove(subGraph2);
            }
        }
    }

    /**
     * One connected component: an entry in GraphManager's list that owns its own list of movement
     * records.
     */
    protected static class SubGraph extends ListNode {

        protected SubGraphList m_nodes;

        public SubGraph(NodeMovement nodeMovement) {
            m_nodes = new SubGraphList(this);
            m_nodes.add(nodeMovement);
            nodeMovement.m_list = m_nodes;
        }

        public NodeMovement getFirstNodeMovement() {
            return (NodeMovement) m_nodes.m_head;
        }

        public void mergeWith(SubGraph subGraph) {
            m_nodes.mergeWith(subGraph.m_nodes);
        }

        public void removeNodeMovement(NodeMovement nodeMovement) {
            m_nodes.remove(nodeMovement);
        }

        public int getSize() {
            return m_nodes.m_size;
        }
    }

    /**
     * Node list that knows its component, which lets NodeMovement.getSubGraph go from a record to
     * its component.
     */
    protected static class SubGraphList extends ListOfNodes {

        public SubGraph m_subGraph;

        public SubGraphList(SubGraph subGraph) {
            m_subGraph = subGraph;
        }
    }

}
