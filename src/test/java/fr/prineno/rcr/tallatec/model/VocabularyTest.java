/*
 * Loads /sample.cogxml into a fresh ProjectEnvironment before each test and runs the control pass
 * of the concept type hierarchy. The tests then ask kind-of questions, read a relation signature
 * back and look up markers. The last test builds a small hierarchy with banned types by hand, the
 * way the hierarchy editor hands its vertices over.
 */
package fr.prineno.rcr.tallatec.model;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import tallatec.appli.ProjectEnvironment;
import tallatec.appli.TallatecApplication;

import fr.prineno.rcr.tallatec.model.properties.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.properties.NatureProperty;
import fr.prineno.rcr.tallatec.model.properties.SignatureProperty;
import fr.prineno.rcr.tallatec.model.properties.StringProperty;
import fr.prineno.rcr.tallatec.model.properties.TypeProperty;

/**
 * The vocabulary of the sample project: type hierarchies, signatures, markers, banned types.
 */
public class VocabularyTest {

	private ProjectEnvironment pEnv;
	private HierarchyProperty ct;
	private CGObject top, person, city;

	@Before
	public void load() throws Exception {
		pEnv = new ProjectEnvironment(null, null);
		// The new environment is made current before load is called.
		TallatecApplication.setCurrentProjectEnvironment(pEnv);
		pEnv.load(getClass().getResourceAsStream("/sample.cogxml"));
		ct = pEnv.getConceptTypeHierarchy();
		// the control pass that follows an opening checks each hierarchy
		ct.run();
		// top and person are found by id and city by label, so both lookups are covered.
		top = ct.searchById("ct0");
		person = ct.searchById("ct1");
		city = ct.searchByLabel("city");
	}

	@Test
	public void kindOfQuestions() {
		assertTrue(ct.isPrimitiveKindOf(person, top));
		// isPrimitiveKindOf counts a type as a kind of itself, but not a supertype as a kind of
		// its subtype.
		assertTrue(ct.isPrimitiveKindOf(person, person));
		assertFalse(ct.isPrimitiveKindOf(top, person));
		assertFalse(ct.isPrimitiveKindOf(person, city));
		assertEquals(Arrays.asList(top), ct.getRoots());
		// conjunctive types: each type of the second needs a subtype in the first
		assertTrue(ct.isKindOf(Arrays.asList(person, city), Arrays.asList(top)));
		// The order of the lists does not matter: city and person each find themselves in the
		// first list.
		assertTrue(ct.isKindOf(Arrays.asList(person, city), Arrays.asList(city, person)));
		// city in the second list has no subtype among the types of the first, so the check fails.
		assertFalse(ct.isKindOf(Arrays.asList(person), Arrays.asList(person, city)));
	}

	@Test
	public void relationSignatureIsReadBack() {
		CGObject livesIn = pEnv.getRelationTypeHierarchy().searchByLabel("livesIn");
		SignatureProperty sign = (SignatureProperty) livesIn.getProperty("signature");
		assertEquals(2, sign.getArity());
		// Signature positions count from 1: argument 1 has type ct1 (person) and argument 2 has
		// type ct2.
		assertEquals("ct1", sign.getTypeIdAt(1));
		assertEquals("ct2", sign.getTypeIdAt(2));
		assertTrue(pEnv.getRelationTypeHierarchy().isPrimitiveKindOf(livesIn,
				pEnv.getRelationTypeHierarchy().searchById("rt0")));
	}

	@Test
	public void markersOfAConceptType() {
		CGObject paris = pEnv.getMarkers().searchByLabel("Paris");
		// Of the sample's markers, only Paris fits city, and none fits person.
		assertEquals(Arrays.asList(paris), pEnv.getMarkers().getCompatibleMarkersForType(new TypeProperty(city)));
		assertTrue(pEnv.getMarkers().getCompatibleMarkersForType(new TypeProperty(person)).isEmpty());
		// the list is a copy: the editor adds the local markers to it
		Collection<CGObject> all = pEnv.getMarkers().getAllMarkers();
		all.add(new CGObject());
		// Adding to the returned collection leaves the store with its single marker.
		assertEquals(1, pEnv.getMarkers().getAllMarkers().size());
	}

	@Test
	public void bannedTypesAreRecognised() {
		// as the concept type hierarchy editor hands them over: a ban vertex linked to its types
		CGObject ban = new CGObject();
		ban.addProperty(new NatureProperty(19));
		ban.addProperty(new StringProperty("ID", "_ban1", null));
		CGObject student = new CGObject();
		student.addProperty(new NatureProperty(2));
		student.addProperty(new StringProperty("ID", "ct3", null));
		Vector v = new Vector();
		v.addAll(Arrays.asList(top, person, city, student, ban, edge(person, top), edge(city, top), edge(student, person),
				ban(ban, person), ban(ban, city)));
		// Starts from empty maps, so update fills the hierarchy and run must come before available
		// and getBannedTypes.
		HierarchyProperty h = new HierarchyProperty("CONCEPT_TYPE_HIERARCHY", new Hashtable(), new Vector(), true, true);
		h.update(v);
		h.run();
		assertTrue(h.available());
		assertTrue(h.getBannedTypes().isBanned(Arrays.asList(person, city)));
		// The ban also covers {city, student}, because student is a subtype of person.
		assertTrue(h.getBannedTypes().isBanned(Arrays.asList(city, student)));
		assertFalse(h.getBannedTypes().isBanned(Arrays.asList(student)));
		// top is a supertype of person, not a subtype, so {top, city} is not banned.
		assertFalse(h.getBannedTypes().isBanned(Arrays.asList(top, city)));
	}

	private static CGObjectConnection edge(CGObject sub, CGObject sup) {
		// The supertype is passed to the constructor first; the link then gets nature 11.
		CGObjectConnection cnx = new CGObjectConnection(sup, sub);
		cnx.addProperty(new NatureProperty(11));
		return cnx;
	}

	private static CGObjectConnection ban(CGObject ban, CGObject type) {
		CGObjectConnection cnx = new CGObjectConnection(ban, type);
		cnx.addProperty(new NatureProperty(20));
		return cnx;
	}
}
