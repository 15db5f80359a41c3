/*
 * Checks that projects survive a save and reload. assertReloads saves to a temporary file, reloads
 * it and compares describe's sorted text lines from before and after. describe flattens the six
 * type hierarchies (labels, signatures, dimensions, translations, order edges), then banned type
 * sets, markers and modules. It then covers the five graph hierarchies down to concepts,
 * relations, edges and frontiers. The tests cover the full and sample resources, a project made by
 * TallatecWriter.writeNew, and opening and saving through the File menu.
 */
package tallatec.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import tallatec.action.ProgramFixture;
import tallatec.appli.PatternManager;
import tallatec.appli.ProjectEnvironment;
import tallatec.appli.Prototypics;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.properties.BannedTypesProperty;
import fr.prineno.rcr.tallatec.model.properties.FrontierProperty;
import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.MarkerProperty;
import fr.prineno.rcr.tallatec.model.properties.ModuleProperty;
import fr.prineno.rcr.tallatec.model.properties.ReferentProperty;
import fr.prineno.rcr.tallatec.model.properties.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.properties.SignatureProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TranslationProperty;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Projects saved with ProjectEnvironment.save read back the same.
 */
public class TallatecWriterTest {
	/**
	 * describe reads the first three keys from the vocabulary and the last three from the graph
	 * set, so the order of this array matters.
	 */
	private static final String[] HIERARCHIES = { "CONCEPT_TYPE_HIERARCHY", "RELATION_TYPE_HIERARCHY",
			"NESTING_TYPE_HIERARCHY", "UNDEF_CT_HIERARCHY", "UNDEF_RT_HIERARCHY", "UNDEF_NT_HIERARCHY" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ProgramFixture p;
	private ProjectEnvironment pEnv;

	@Before
	public void setUp() throws Exception {
		p = new ProgramFixture();
		pEnv = p.pEnv;
	}

	@After
	public void tearDown() throws Exception {
		p.dispose();
	}

	@Test
	public void fullProjectAndSampleSaveAndReload() throws Exception {
		load("/full.cogxml");
		// a label edited in the current language
		CGObject person = pEnv.getConceptTypeHierarchy().searchById("ct1");
		// only LABEL changes; after the reload the French translation must still be there beside
		// it.
		person.addProperty(new StringProperty("LABEL", "Human", null));
		assertReloads();

		// ct1 is looked up again in the reloaded hierarchy, not read from the object held before
		// the save.
		person = pEnv.getConceptTypeHierarchy().searchById("ct1");
		assertEquals("Human", person.getPropertyValue("LABEL"));
		assertEquals("Personne", ((TranslationProperty) person.getProperty("TRANSLATION")).getLabel("fr"));
		CGObject top = pEnv.getConceptTypeHierarchy().searchById("ct0");
		assertEquals("Entité", ((TranslationProperty) top.getProperty("TRANSLATION")).getLabel("fr"));
		// local types in use stay, the others go
		assertNotNull(pEnv.getUndefRelationTypeHierarchy().searchById("lrt1"));
		assertNull(pEnv.getUndefRelationTypeHierarchy().searchById("lrt2"));
		assertNotNull(pEnv.getUndefConceptTypeHierarchy().searchById("lct1"));
		assertNull(pEnv.getUndefConceptTypeHierarchy().searchById("lct2"));
		assertNotNull(pEnv.getIndividualGraphHierarchy().searchById("i1"));
		// Prototypics and PatternManager hold static maps filled from the loaded file: ct1 maps to
		// prototypical p1 and nt0 to pattern pat1.
		assertEquals(Arrays.asList("p1"), Prototypics.prototypicsByConcept.get("ct1"));
		assertEquals(Arrays.asList("pat1"), PatternManager.patterns.get("nt0"));

		load("/sample.cogxml");
		// loading another project empties those static maps instead of adding to them.
		assertTrue(Prototypics.prototypicsByConcept.isEmpty());
		assertTrue(PatternManager.patterns.isEmpty());
		assertReloads();
	}

	@Test
	public void newProjectSavesCleanAndReloads() throws Exception {
		// the new project is loaded from its bytes in memory, with no file behind it.
		pEnv.load(new ByteArrayInputStream(TallatecWriter.writeNew("en")));
		// the dirty mark set here must be gone once the project is saved and read back.
		pEnv.dirtyGraphSet();
		assertReloads();
		assertFalse(pEnv.isDirty());
		pEnv.closeProject();
		assertNull(pEnv.getCurrentFile());
	}

	@Test
	public void openAndSaveFromFileMenu() throws Exception {
		File file = copy("/full.cogxml");
		// the file is passed as the argument of the Open... command, and the environment must then
		// take it as its current file.
		p.run(new Object[] { file }, "File", "Open...");
		assertEquals(file, pEnv.getCurrentFile());
		assertNotNull(pEnv.getGraphHierarchy().searchById("g1"));

		// Save writes back to the opened file, which is then reloaded and compared with what was
		// saved.
		p.run("File", "Save");
		List<String> saved = describe(pEnv);
		pEnv.load(file);
		assertEquals(saved, describe(pEnv));
	}

	private void load(String resource) throws Exception {
		try (InputStream in = getClass().getResourceAsStream(resource)) {
			pEnv.load(in);
		}
	}

	private File copy(String resource) throws Exception {
		// Files.copy fails when the target already exists, so each test copies into a fresh
		// temporary folder at most once under this name.
		File file = new File(tmp.getRoot(), "hand.cogxml");
		try (InputStream in = getClass().getResourceAsStream(resource)) {
			Files.copy(in, file.toPath());
		}
		return file;
	}

	/** Saves the project, reloads the file and finds the same project */
	private void assertReloads() throws Exception {
		// the description is taken after save, so it compares the environment as saved with the
		// environment as read back.
		File file = new File(tmp.getRoot(), "saved.cogxml");
		pEnv.save(file);
		List<String> saved = describe(pEnv);
		pEnv.load(file);
		assertEquals(saved, describe(pEnv));
	}

	/** What a project file holds, one sorted line per item */
	private static List<String> describe(ProjectEnvironment pEnv) {
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < HIERARCHIES.length; i++) {
			HierarchyProperty h = (HierarchyProperty) (i < 3 ? pEnv.getVocabulary() : pEnv.getGraphSet()).getProperty(HIERARCHIES[i]);
			// each type gives one line, and the order edges of its hierarchy follow below.
			for (Object o : h.getVertices().values()) {
				CGObject t = (CGObject) o;
				SignatureProperty sig = (SignatureProperty) t.getProperty("signature");
				TranslationProperty tr = (TranslationProperty) t.getProperty("TRANSLATION");
				TreeMap<String, String> labels = new TreeMap<String, String>();
				// the label of the current language is the LABEL
				for (Iterator<String> l = tr == null ? Collections.emptyIterator() : tr.getLanguageIterator(); l.hasNext();) {
					String lang = l.next();
					// a TreeMap keys the entries by language, so their order never depends on the
					// iterator; each value reads label/description.
					labels.put(lang, (lang.equals(pEnv.getLanguage()) ? "" : tr.getLabel(lang)) + "/" + tr.getDescription(lang));
				}
				// a type with no signature gives an empty field, and a missing LABEL or DIMENSION
				// prints as null through string concatenation.
				lines.add(HIERARCHIES[i] + " " + t.getId() + " " + t.getPropertyValue("LABEL") + " "
						+ (sig == null ? "" : sig.getSignatureIdString(" ")) + " " + t.getPropertyValue("DIMENSION") + " " + labels);
			}
			// each order edge is written target < source, the reverse of the connection's
			// direction.
			for (Object o : h.getEdges())
				lines.add(HIERARCHIES[i] + " order " + ((CGObjectConnection) o).getTarget().getId() + " < "
						+ ((CGObjectConnection) o).getSource().getId());
		}
		BannedTypesProperty banned = pEnv.getConceptTypeHierarchy().getBannedTypes();
		// the iterator is raw; each element is a collection of types that makeKey turns into one
		// key.
		for (Iterator b = banned.getBannedTypesIterator(); b.hasNext();)
			lines.add("banned " + banned.makeKey((Collection<CGObject>) b.next()));
		MarkerProperty[] markers = { pEnv.getMarkers(), pEnv.getLocaleMarkers() };
		// the locale markers may be null; m is dereferenced for getKey only inside the loop, which
		// an empty iterator skips.
		for (MarkerProperty m : markers)
			for (Iterator it = m == null ? Collections.emptyIterator() : m.getIterator(); it.hasNext();) {
				CGObject marker = (CGObject) it.next();
				lines.add(m.getKey() + " " + marker.getId() + " " + marker.getPropertyValue("LABEL") + " " + ids(marker));
			}
		ModuleProperty modules = pEnv.getModules();
		for (Iterator it = modules.getIterator(); it.hasNext();) {
			CGObject module = (CGObject) it.next();
			// Arrays.toString compares the contents of the type arrays, not their identities, and
			// prints a null array as null.
			lines.add("module " + module.getId() + " " + module.getPropertyValue("LABEL") + " "
					+ Arrays.toString((Object[]) module.getPropertyValue("CONCEPT_TYPE"))
					+ Arrays.toString((Object[]) module.getPropertyValue("RELATION_TYPE"))
					+ Arrays.toString((Object[]) module.getPropertyValue("NESTING_TYPE")));
		}
		HierarchyProperty[] graphs = { pEnv.getGraphHierarchy(), pEnv.getRuleHierarchy(), pEnv.getIndividualGraphHierarchy(),
				pEnv.getProtoGraphHierarchy(), pEnv.getPatternGraphHierarchy() };
		for (HierarchyProperty h : graphs)
			for (Object o : h.getVertices().values()) {
				CGObject g = (CGObject) o;
				// the individual set also reads the graphs of no nature and those of the rules
				if (h == graphs[2] && !"individual".equals(g.getPropertyValue("graph_type")))
					continue;
				// the prefix ties each line to its hierarchy key and graph id, so lines of
				// different graphs stay apart after sorting.
				String prefix = h.getKey() + " " + g.getId();
				lines.add(prefix + " " + g.getPropertyValue("LABEL") + " " + g.getPropertyValue("graph_type") + " " + g.getPropertyValue("set")
						+ " " + g.getPropertyValue("pointer") + " " + g.getPropertyValue("pointerType") + " " + g.getPropertyValue("pattern"));
				SGGraphProperty gp = (SGGraphProperty) g.getProperty("GRAPH_PROPERTY");
				for (Object c : gp.getConcepts().values()) {
					ReferentProperty ref = (ReferentProperty) ((CGObject) c).getProperty("referent");
					// a concept line adds its referent value, marker id and the number of its
					// nested graphs, not their contents.
					lines.add(prefix + " " + node((CGObject) c) + " " + ref.getValue() + " " + ref.getMarkerId() + " "
							+ gp.getNestedGraphVector((CGObject) c).size());
				}
				for (Object r : gp.getRelations().values())
					lines.add(prefix + " " + node((CGObject) r));
				for (Object e : gp.getEdges())
					lines.add(prefix + " edge " + ((CGObjectConnection) e).getSource().getId() + " "
							+ ((CGObjectConnection) e).getTarget().getId() + " " + ((CGObject) e).getPropertyValue("NUMORDER"));
				// only graphs that carry a FRONTIER property give frontier lines.
				if (g.getProperty("FRONTIER") != null)
					for (Iterator f = ((FrontierProperty) g.getProperty("FRONTIER")).getEdgeIterator(); f.hasNext();) {
						CGObjectConnection cnx = (CGObjectConnection) f.next();
						lines.add(prefix + " frontier " + cnx.getSource().getId() + " " + cnx.getTarget().getId());
					}
			}
		// sorting makes the comparison independent of the iteration order of maps and hierarchies,
		// while duplicate lines are kept.
		Collections.sort(lines);
		return lines;
	}

	private static String node(CGObject cog) {
		// concepts and relations share this form: id, type ids, CONCLUSION and position.
		return cog.getId() + " " + ids(cog) + " " + cog.getPropertyValue("CONCLUSION") + " " + cog.getPropertyValue("position");
	}

	private static String ids(CGObject cog) {
		List<String> ids = new ArrayList<String>();
		// an object with no type, or a type with no type list, gives [].
		if (cog.getType() != null && cog.getType().getTypes() != null)
			for (CGObject t : cog.getType().getTypes())
				ids.add(t.getId());
		return ids.toString();
	}
}
