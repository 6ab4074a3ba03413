// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.rdf;

import ca.syberia.field.NmxField;

import java.util.List;

/** The triples of a description, each a (subject, predicate, object) array of three fields. */
public class MetaBundle {
    private static final int SUBJECT = 0;
    private static final int PREDICATE = 1;
    private static final int OBJECT = 2;

    private final List<NmxField[]> m_triples;

    public MetaBundle(List<NmxField[]> triples) {
        m_triples = triples;
    }

    /** The subject of the one triple with this predicate and object, null when none has them. */
    public NmxField getSubject(NmxField predicate, NmxField object) throws MultipleValuesException {
        return find(PREDICATE, predicate, OBJECT, object, SUBJECT);
    }

    /** The object of the one triple with this subject and predicate, null when none has them. */
    public NmxField getObjectWithSubjectPredicate(NmxField subject, NmxField predicate) throws MultipleValuesException {
        return find(SUBJECT, subject, PREDICATE, predicate, OBJECT);
    }

    private NmxField find(int firstPart, NmxField first, int secondPart, NmxField second, int wanted)
        throws MultipleValuesException {
        NmxField found = null;
        for (NmxField[] triple : m_triples) {
            if (triple[firstPart].equals(first) && triple[secondPart].equals(second)) {
                if (found != null) {
                    throw new MultipleValuesException("Several values for " + first + " " + second);
                }
                found = triple[wanted];
            }
        }
        return found;
    }
}
