// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.field;

/** The predefined terms of a binary RDF block, by their token number. */
public final class PredefinedTokens {
    public static final NmxField RDF_TYPE = new NmxField(NmxField.TOKEN, 1);
    public static final NmxField NMX_TYPE_DATA_CONVERSION_INPUT = new NmxField(NmxField.TOKEN, 2);
    public static final NmxField NMX_TYPE_DATA_CONVERSION_OUTPUT = new NmxField(NmxField.TOKEN, 3);
    public static final NmxField NMX_TERMS_LOCATION = new NmxField(NmxField.TOKEN, 4);
    public static final NmxField NMX_TERMS_FILENAME = new NmxField(NmxField.TOKEN, 5);
    public static final NmxField NMX_TERMS_FORMAT = new NmxField(NmxField.TOKEN, 6);

    public static final int NUMBER_OF_TOKENS = 6;

    private PredefinedTokens() {
    }
}
