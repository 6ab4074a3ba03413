// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.miniSeed.blockettes;

/** The network, station, location and channel codes of a record, without their space padding. */
public class ComponentId {
    private final String m_network;
    private final String m_station;
    private final String m_location;
    private final String m_channel;

    public ComponentId(String network, String station, String location, String channel) {
        m_network = network.trim();
        m_station = station.trim();
        m_location = location.trim();
        m_channel = channel.trim();
    }

    public String getNetwork() {
        return m_network;
    }

    public String getStation() {
        return m_station;
    }

    public String getLocation() {
        return m_location;
    }

    public String getChannel() {
        return m_channel;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ComponentId)) {
            return false;
        }
        ComponentId that = (ComponentId)other;
        return m_network.equals(that.m_network) && m_station.equals(that.m_station)
            && m_location.equals(that.m_location) && m_channel.equals(that.m_channel);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return m_network + "." + m_station + "." + m_location + "." + m_channel;
    }
}
