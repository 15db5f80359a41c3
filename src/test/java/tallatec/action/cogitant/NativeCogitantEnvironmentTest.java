/*
 * Runs query graphs against the sample fact through the native environment's shared instance.
 * Before each test the project is loaded, then connect, vocabulary commit and graph commit run in
 * that order, and after each test the environment disconnects. Each search commits its query graph
 * first and then asks for projections into the fact graph F1.
 */
package tallatec.action.cogitant;

import static org.junit.Assert.assertEquals;

import tallatec.appli.ProjectEnvironment;
import tallatec.appli.TallatecApplication;
import tallatec.io.TallatecReader;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.Projection;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.ReferentProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Queries of the Tasks view on the sample project: connect, commit, then search a query graph.
 */
public class NativeCogitantEnvironmentTest {

	/**
	 * Two concepts, q1 of type ct1 and q2 of type ct2 with individual marker m1, joined by
	 * relation qr of type rt1 through edges labelled 1 and 2.
	 */
	private static final String LIVES_IN_PARIS = "<concept id='q1' idType='ct1'/>"
			+ "<concept id='q2' idType='ct2' referent='individual' idMarker='m1'/><relation id='qr' idType='rt1'/>"
			+ "<edge label='1' rid='qr' cid='q1'/><edge label='2' rid='qr' cid='q2'/>";

	private ProjectEnvironment pEnv;
	private NativeCogitantEnvironment env = NativeCogitantEnvironment.instance();
	private CGObject fact;

	@Before
	public void connect() throws Exception {
		// The environment is made current before loading the sample, and F1 is then taken from its
		// graph hierarchy.
		pEnv = new ProjectEnvironment(null, null);
		TallatecApplication.setCurrentProjectEnvironment(pEnv);
		pEnv.load(getClass().getResourceAsStream("/sample.cogxml"));
		fact = pEnv.getGraphHierarchy().searchByLabel("F1");
		env.connect();
		env.commitVocabulary(pEnv.getVocabulary());
		env.commitGraphs(pEnv.getGraphSet());
	}

	@After
	public void disconnect() {
		env.disconnect();
	}

	/** the query graph the Tasks view builds, read here from its concepts, relations and edges */
	private CGObject query(String content) throws Exception {
		// The content is wrapped in a graph labelled #REQUEST#, and the built set is then searched
		// by that label to get the query back.
		String doc = "<cogxml><graph id='query' label='#REQUEST#'>" + content + "</graph></cogxml>";
		CGObject set = TallatecReader.buildGraphSet(TallatecReader.read(new ByteArrayInputStream(doc.getBytes("UTF-8"))),
				pEnv.getVocabulary(), "en", "fact");
		return ((HierarchyProperty) set.getProperty("GRAPH_HIERARCHY")).searchByLabel("#REQUEST#");
	}

	/** as the Tasks view's search button does */
	private Vector<Projection> search(CGObject query) throws Exception {
		// The query is committed before each search, so the environment holds its current form.
		env.commitGraph(query);
		return env.getProjections(query, fact, false);
	}

	@Test
	public void projectionsAndImagesOfTheQuery() throws Exception {
		Vector<Projection> found = search(query(LIVES_IN_PARIS));
		assertEquals(1, found.size());
		// The single projection maps q1 to c1 and q2 to c2, while one concept of type ct0 alone
		// has two images.
		assertEquals("c1", found.get(0).getTarget("q1").getId());
		assertEquals("c2", found.get(0).getTarget("q2").getId());
		assertEquals(2, search(query("<concept id='q1' idType='ct0'/>")).size());
	}

	@Test
	public void typesAndMarkersRestrictTheImages() throws Exception {
		// no concept of the fact is both a Person and a City
		assertEquals(0, search(query("<concept id='q1'><type id='ct1'/><type id='ct2'/></concept>")).size());
		// the relation is livesIn(Person, City), not livesIn(City, Person)
		assertEquals(0, search(query("<concept id='q1' idType='ct2'/><concept id='q2' idType='ct1'/>"
				+ "<relation id='qr' idType='rt0'/><edge label='1' rid='qr' cid='q1'/><edge label='2' rid='qr' cid='q2'/>"))
				.size());
		// a livesIn is a link
		assertEquals(1, search(query("<concept id='q1' idType='ct0'/><concept id='q2' idType='ct0'/>"
				+ "<relation id='qr' idType='rt0'/><edge label='1' rid='qr' cid='q1'/><edge label='2' rid='qr' cid='q2'/>"))
				.size());
	}

	@Test
	public void aChangedFactIsSearchedInItsNewForm() throws Exception {
		SGGraphProperty gp = (SGGraphProperty) fact.getProperty("GRAPH_PROPERTY");
		((ReferentProperty) gp.searchConceptById("c2").getProperty("referent")).setGeneric();
		env.commitGraph(fact);
		assertEquals(0, search(query(LIVES_IN_PARIS)).size());
		assertEquals(2, search(query("<concept id='q1' idType='ct0'/>")).size());
	}
}
