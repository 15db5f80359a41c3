/*
 * Shared integer codes used across the editor: end styles for drawn edges, two split-pane
 * orientations, and the "nature" codes that tell what kind of object a CGObject is, which other
 * code compares against getNature().
 */
package tallatec.util;

public class TallatecConstants 
{			
	
	/* TALLATEC version */
	public static final String TALLATEC_VERSION = "TallaTec 0.6.0";
	
	/** Edge end style constants */
	public static final int EDGE_END_STYLE_NONE = 1;
	public static final int EDGE_END_STYLE_LINE = 2;
	public static final int EDGE_END_STYLE_SIMPLE1 = 3;
	public static final int EDGE_END_STYLE_SIMPLE2 = 4;
	public static final int EDGE_END_STYLE_DIAMOND = 5;
	public static final int EDGE_END_STYLE_CIRCLE = 6;
	public static final int EDGE_END_STYLE_DOUBLELINE = 7;
	
	/** Split pane orientation */
	public static final int SPLIT_HORIZ = 0;
	/**
	 * Orientation codes start at 0, unlike the other groups here, which start at 1.
	 */
	public static final int SPLIT_VERTIC = 1;
	
	/** Belief generic "nature" values */
	public static final int UNKNOWN = -1;
	/**
	 * CONCEPT and RELATION are the codes TallatecUtils branches on to pick a clone factory and to
	 * build display text; every other nature takes its default paths.
	 */
	public static final int CONCEPT = 1;
	public static final int CONCEPT_TYPE = 2;
	public static final int RELATION = 3;
	public static final int RELATION_TYPE = 4;
	public static final int NESTEDGRAPH = 5;
	public static final int NESTEDGRAPH_TYPE = 6;
	public static final int GRAPH = 7;
	public static final int RULE = 8;
	public static final int VOCABULARY = 9;
    public static final int GRAPH_SET = 10;
	public static final int EDGE_KINDOF = 11;
	public static final int EDGE_CONCEPT_RELATION = 12;
	public static final int EDGE_COREF = 13;
	public static final int EDGE_FRONTIER = 14;
	public static final int EDGE_DISJUNCTION = 15;	
	public static final int EDGE_BINARY_RELATION = 16;	
	public static final int MARKER = 17;	
	public static final int MODULE = 18;	
	public static final int BAN = 19;	
	public static final int EDGE_BAN = 20;
	

}
