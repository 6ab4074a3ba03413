// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.geographic;

/** Latitude and longitude in microdegrees, altitude in metres (NaN when unknown). */
public class Position {
    private final int m_latitudeMicrodegrees;
    private final int m_longitudeMicrodegrees;
    private final double m_altitude;

    public Position(int latitudeMicrodegrees, int longitudeMicrodegrees, double altitude) {
        m_latitudeMicrodegrees = latitudeMicrodegrees;
        m_longitudeMicrodegrees = longitudeMicrodegrees;
        m_altitude = altitude;
    }

    public int getLatitudeMicrodegrees() {
        return m_latitudeMicrodegrees;
    }

    public int getLongitudeMicrodegrees() {
        return m_longitudeMicrodegrees;
    }

    public double getAltitude() {
        return m_altitude;
    }

    public boolean hasKnownAltitude() {
        return !Double.isNaN(m_altitude);
    }
}
