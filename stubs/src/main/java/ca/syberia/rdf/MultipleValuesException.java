// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.rdf;

/** Several values match where one is expected. */
public class MultipleValuesException extends Exception {
    public MultipleValuesException(String message) {
        super(message);
    }
}
