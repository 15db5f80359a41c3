/*
 * Defines the common contract for graph-model objects, each giving an id, a display text and an
 * integer kind chosen from the constants declared here.
 */
package fr.prineno.rcr.tallatec.pub;

public interface ICGObject {
	int UNKNOWN= -1;
	int CONCEPT= 1;
	int CONCEPT_TYPE= 2;
	int RELATION= 3;
	int RELATION_TYPE= 4;
	int NESTEDGRAPH= 5;
	int NESTEDGRAPH_TYPE= 6;
	int GRAPH= 7;
	int RULE= 8;
	int VOCABULARY= 9;
	int GRAPH_SET= 10;
	int EDGE_KINDOF= 11;
	int EDGE_CONCEPT_RELATION= 12;
	int EDGE_COREF= 13;
	int EDGE_FRONTIER= 14;
	int EDGE_DISJUNCTION= 15;
	int EDGE_BINARY_RELATION= 16;
	int MARKER= 17;
	int MODULE= 18;
	int BAN= 19;
	int EDGE_BAN= 20;
		
	public String getId();
	public String displayText();
	/**
	 * Returns one of the kind constants above: UNKNOWN is -1, and the other kinds run from 1 to
	 * 20.
	 */
	public int getNature();
}
