package fr.prineno.rcr.tallatec.model.properties;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 *   This property contains a list of conjunct or single type that cannot appears in the ontology
 * as labels of graph nodes. When a set of   <br>
 * B  =  {t<sub>B1</sub>,t<sub>B2</sub>, ... , t <sub>Bp</sub> <br>
 * is defined as being a banned type, then no node labeled with    <br>
 * T= { t<sub>A1</sub>, ..., t<sub>An</sub>}
 * with 0 to n boxes identified with t <sub>B1</sub> to t <sub>Bp</sub> at the same level will be created.
 *   <p><br>
 * As banned conjunct types can be defined or undefined as primitive types of the hierarchy while
 * new types are added, adding/removing primitive types in the hierarchy may affect last created
 * banned types. That's why there is a method clean() which deletes incoherent or inconsistent
 * banned conjunct types. This clean operation removes
 * specialization type of types which are in the bannedtype set  <br>
 *      T<sub>A1</sub> &and; T<sub>A2</sub> &and; ... &and; T<sub>An</sub>    <br>
 * and reject types which becomes incoherent because they specialize types belonging to the bannedtype set.
 *
 * @see HierarchyProperty
 */
public class BannedTypesProperty extends CGObjectProperty {

    // The banned types, indexed by the key built from their types
    private HashMap<String, TreeSet<CGObject>> bannedTypes;
    /**
     * Stays null when the no-argument constructor is used; addTypeInBannedType, verify, isBanned
     * and clean all call it, so it must be set (through setHierarchy) before any of them runs.
     */
    private HierarchyProperty hprop;


    /**
     * Leaves the hierarchy unset, so a hierarchy has to be given with setHierarchy before any
     * subsumption test.
     */
    public BannedTypesProperty() {
        bannedTypes = new HashMap<String, TreeSet<CGObject>>();
    }

    /**
     * Creates a new instance of this class.
     * @param prop the hierarchy property that is linked to this banned type list
     */
    public BannedTypesProperty(HierarchyProperty prop) {
        this();
        hprop = prop;
    }

    /**
     * Copy constructor.
     * @param bt The BannedTypesProperty to clone.
     */

    public BannedTypesProperty(BannedTypesProperty bt) {
        // This starts by sharing bt's map, but clean() below builds a new map of new sets and
        // assigns it, so after construction the two properties no longer share storage. clean()
        // needs bt's hierarchy whenever bt has banned types.
        bannedTypes = bt.bannedTypes;
        hprop = bt.hprop;
        clean();
    }

    /**
     * Inhibits to create in the ontology the conjunct type given as parameter : the creation of
     * a graph node labeled with this conjunct type is not allowed.
     * @param bannedType the conjunct type that will be inhibited
     */
    public void addBannedType(Collection<CGObject> bannedType) {
        // Sorting through a TreeSet makes the key independent of the caller's order and merges
        // duplicates. The types therefore need a natural ordering.
        TreeSet<CGObject> orderedBannedType = new TreeSet<CGObject>(bannedType);
        String key = makeKey(orderedBannedType);
        // When the same conjunction is already banned, the stored set is kept and the new one is
        // dropped.
        if (!bannedTypes.containsKey(key)) {
            bannedTypes.put(key, orderedBannedType);
        }
    }/*addBannedType*/

    /**
     * Removes a banned conjunct type, using the key which allows to find it.
     * Goal: removes forbiddings
     * @param bannedTypeId The key used to identify the banned type
     */

    public void removeBannedType(String bannedTypeId) {
        if (bannedTypes.containsKey(bannedTypeId)) {
            bannedTypes.remove(bannedTypeId);
        }
    }/*removeBannedType*/

    /**
     * * Removes a banned conjunct type.
     * Goal: removes forbiddings
     * @param bannedType the conjunct type to be removed
     */

    public void removeBannedType(Collection<CGObject> bannedType) {
        TreeSet<CGObject> orderedBannedType = new TreeSet<CGObject>(bannedType);
        String key = makeKey(orderedBannedType);
        removeBannedType(key);
    }/*removeBannedType*/

    /**
     * Adds a type into a conjunct banned type.
     * Goal: to build new forbiddings
     * @param type the type to be added to the banned type
     * @param bannedTypeId the key used to identify the banned type
     */

    public void addTypeInBannedType(CGObject type, String bannedTypeId) {
        // The key must exist: an unknown key yields null here and the copy fails. Working on a
        // copy leaves the stored set untouched until it is replaced below.
        TreeSet<CGObject> bannedType = new TreeSet<CGObject>(bannedTypes.get(bannedTypeId));

        // Iterates over a snapshot because members are removed from bannedType inside the loop.
        for (CGObject t: new ArrayList<CGObject>(bannedType)) {
            // The type is a kind of a type already banned in this conjunction, so the conjunction
            // already keeps the more general type and is left unchanged.
            if (hprop.isPrimitiveKindOf(type, t)) {
                return ;}

            // A member that is a kind of the new type is replaced by it, so only the most general
            // types stay.
            if (hprop.isPrimitiveKindOf(t, type)) {
                bannedType.remove(t);
            }
        }/*for*/

        bannedType.add(type);
        this.makeKey(bannedType);

        // The old entry goes first because the edited set has a new key. If that key equals
        // another banned type, addBannedType keeps that entry and the edited conjunction merges
        // into it.
        removeBannedType(bannedTypeId);

        addBannedType(bannedType);
    }/*addTypeInBannedType*/

    /**
     * Removes a specified type from the conjunct banned type denoted by the key.
     * Goal: to edit banned past banned type for correction purpose
     * @param type the type to be removed from the type
     * @param bannedTypeId the key used to identify the banned type
     */

    public void removeTypeInBannedType(CGObject type, String bannedTypeId) {
        if (bannedTypes.containsKey(bannedTypeId)) {

            // This edits the stored set in place. Removing the last member leaves an empty banned
            // type in the map.
            TreeSet<CGObject> bannedType = bannedTypes.get(bannedTypeId);

            if (bannedType.contains(type)) {
                bannedType.remove(type);
                // Adding under the new key before dropping the old one. Because the key has
                // changed, the old key then refers only to the stale entry.
                addBannedType(bannedType);
                removeBannedType(bannedTypeId);
            }/*if*/
        }/*if*/
    }/*removeTypeInBannedType*/

    /**
     * Adds a type into a conjunct banned type.
     * Goal: to build new forbiddings
     * @param type the type to be added to the banned type
     * @param bannedType the conjunct used to identify the banned type
     */

    public void addTypeInBannedType(CGObject type, Collection<CGObject> bannedType) {
        // makeKey sorts, so the collection may be given in any order.
        addTypeInBannedType(type, makeKey(bannedType));
    }/*addTypeInBannedType*/

    /**
     * Returns the label of the editable property.
     * @return the label of the editable property
     */
    public String getEditString() {
        return "banned conjunctive types";
    }

    /**
     * Returns the key associated to this property.
     * @return the key associated to this property
     */
    public String getKey() {
        return "banned";
    }

    /**
     * Returns the value associated to this property.
     * @return the value associated to this property
     */
    public Object getValue() {
        // This is the live map, not a copy: changes made through it change this property.
        return bannedTypes;
    }

    /**
     * Checks if a property value is correctly specified. This implementation
     * checks that no banned type contains a type which is a kind of another
     * type of the same banned type.
     * @return true in case of success, false otherwise.
     */
    protected boolean verify() {
        // Every ordered pair is tested, so two types that are each a kind of the other produce two
        // warnings. Any warning makes run() end in FAILED.
        boolean touvabien = true;

        for (TreeSet<CGObject> bannedType: bannedTypes.values()) {
            for (CGObject type1: bannedType) {
                String label_type1 = (String)type1.getPropertyValue("LABEL");

                for (CGObject type2: bannedType) {
                    String label_type2 = (String)type2.getPropertyValue("LABEL");

                    // Compares by identity; clean() compares by id.
                    if (type1 != type2) {
                        if (hprop.isPrimitiveKindOf(type1, type2)) {
                            Vector<CGObject> concerned_cog = new Vector<CGObject>();
                            concerned_cog.addElement(type1);
                            concerned_cog.addElement(type2);
                            setMessage(CGObjectProperty.WARN, "Banned types definition problem: " + label_type1 + " is a kind of " + label_type2 + " so they can't belong to the same banned type", concerned_cog);
                            touvabien = false;
                        }/*if*/
                    }/*if*/
                }/*for*/
            }/*for*/
        }/*for*/

        return touvabien;
    }

    /**
     * Returns true if the given set of types contains the banned type according to type subsumption.
     * @param type the set of type which is tested to know whether it is banned.
     * @return true if the given set of types belongs to the banned type list, false otherwise.
     */
    public boolean isBanned(Collection<CGObject> type) {
        // Returns at the first banned type that the given types are a kind of. With no banned
        // types the result is always false.
        TreeSet<CGObject> sortedTypes = new TreeSet<CGObject>(type);
        for (TreeSet<CGObject> bannedType: bannedTypes.values()) {
            if (hprop.isKindOf(sortedTypes, bannedType)) {
                return true;
            }/*if*/
        }/*for*/

        return false;
    }/*isBanned*/

    /**
     * Returns true if the given (conjunction of) type(s) which is represented
     * as a TypeProperty contains a banned type according to type subsumption.
     * @param type the set of type which is tested to know whether it is banned.
     * @return true if the given set of types belongs to the banned type list, false otherwise.
     */
    public boolean isBanned(TypeProperty type) {
        return isBanned(type.getTypes());
    }/*isBanned*/

    /**
     * Generates a key which is a conjunction of types identifiers, each followed by a '>' symbol,
     * from its conjunct of types. Creation of the hierarchy, creation of
     * forbiddings: all these operations require the use of a key which allows
     * the selection of an item in a list.
     * @param types the collection of type from which is generated the key.
     * @return the key built from the sorted types.
     */
    public String makeKey(Collection<CGObject> types) {
        // Example: two types whose IDs are "a" and "b" and which sort in that order give the key
        // "a>b>". The order follows the types' natural ordering, not the IDs, so the same set
        // always gives the same key whatever the input order.
        TreeSet<CGObject> sortedTypes = new TreeSet<CGObject>(types);
        StringBuffer key = new StringBuffer();

        for (CGObject object: sortedTypes) {
            key.append((String)object.getPropertyValue("ID"));
            key.append(">");
        }/*for*/

        return key.toString();
    }/*makeKey*/

    /**
     * Deletes incoherent or inconsistent banned conjunct types. This clean operation removes
     * specialization type of types which are in the bannedtype set  <br>
     *      T<sub>A1</sub> &and; T<sub>A2</sub> &and; ... &and; T<sub>An</sub>    <br>
     * and rejects types which becomes incoherent because they specialize types belonging
     * to the bannedtype set.
     */
    public void clean() {
        // A new map is filled rather than editing during iteration, because removing types changes
        // a set's key. Two banned types that reduce to the same set end up as one entry.
        HashMap<String, TreeSet<CGObject>> newBannedTypes = new HashMap<String, TreeSet<CGObject>>();

        for (String key: bannedTypes.keySet()) {
            TreeSet<CGObject> bannedtype = new TreeSet<CGObject>(bannedTypes.get(key));

            // Both loops use snapshots because bannedtype shrinks while they run.
            for (CGObject type1: new ArrayList<CGObject>(bannedtype)) {

                for (CGObject type2: new ArrayList<CGObject>(bannedtype)) {

                    if (!type1.getId().equals(type2.getId())) {

                        // The more specific type1 is dropped and the general type2 kept, as
                        // addTypeInBannedType does.
                        if (hprop.isPrimitiveKindOf(type1, type2)) {
                            bannedtype.remove(type1);
                        }/*if*/
                    }/*if*/
                }/*for*/
            }/*for*/

            newBannedTypes.put(makeKey(bannedtype), bannedtype);
        }/*for*/

        bannedTypes = newBannedTypes;
    }

    /**
     * Changes the hierarchy property managed by the banned conjunct type list,
     * and cleans it because the new hierarchy may affect the coherence of all
     * banned types.
     * @param hprop the new hierarchy property that will be managed by this banned type list
     */

    public void setHierarchy(HierarchyProperty hprop) {
        // Assigned before clean(), which tests subsumption against this hierarchy.
        this.hprop = hprop;
        clean();
    }

    public int bannedTypeSize() {
        return bannedTypes.size();
    }

    public Iterator getBannedTypesIterator() {
        // iterates over a copy of the banned types
        Iterator it = new ArrayList(bannedTypes.values()).iterator();
        return it;
    }/*getBannedTypesIterator*/

    /**
     * Removes all the banned types from the property.
     */

    public void clear() {
        bannedTypes.clear();
    }

    /**
     * Returns the set of redundant banned types, i.e. banned types which are
     * a conjunctive kind of every type of another banned type.
     * @return the set of redundant banned types.
     */
    public HashMap<String, TreeSet<CGObject>> getRedundantBannedTypes() {
        HashMap<String, TreeSet<CGObject>> redundants = new HashMap<String, TreeSet<CGObject>>();
        boolean isRedundant;

        // For every ordered pair of distinct banned types, set2 is recorded when it is a
        // conjunctive kind of each type of set1, which makes the more general set1 enough on its
        // own. Two sets that are kinds of each other are both recorded.
        for (TreeSet<CGObject> set1: bannedTypes.values()) {
            for (TreeSet<CGObject> set2: bannedTypes.values()) {
                if (set1 == set2) {
                    continue;
                }

                // An empty set1 leaves this true, so every other banned type would be recorded
                // against it.
                isRedundant = true;

                for (CGObject type: set1) {
                    Vector<CGObject> v = new Vector<CGObject>();
                    v.addElement(type);

                    if (!hprop.isConjunctiveKindOf(set2, v)) {
                        isRedundant = false;
                        break;
                    }/*if*/
                }/*for*/

                if (isRedundant) {
                    redundants.put(makeKey(set2), set2);
                }/*if*/
            }/*for*/
        }/*for*/

        return redundants;
    }/*getRedundantBannedTypes*/
}
