// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.field;

import ca.syberia.geographic.Position;

public class PositionField extends NmxField {
    public PositionField(Position position) {
        super(POSITION, position);
    }

    public Position getPosition() {
        return (Position)getValue();
    }
}
