// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.field;

/**
 * A field of an RDF triple: a predefined token, a text or a position. Two fields are equal when
 * they are of the same kind and hold the same value.
 */
public class NmxField {
    public static final int TOKEN = 1;
    public static final int TEXT = 2;
    public static final int POSITION = 3;

    private final int m_kind;
    private final Object m_value;

    public NmxField(int kind, Object value) {
        m_kind = kind;
        m_value = value;
    }

    /** A text field. */
    public NmxField(String text) {
        this(TEXT, text);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NmxField)) {
            return false;
        }
        NmxField that = (NmxField)other;
        return m_kind == that.m_kind && m_value.equals(that.m_value);
    }

    @Override
    public int hashCode() {
        return 31 * m_kind + m_value.hashCode();
    }

    /** A text field's text; the value of any other field. */
    @Override
    public String toString() {
        return String.valueOf(m_value);
    }

    protected Object getValue() {
        return m_value;
    }
}
