// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.util.logging;

import ca.syberia.util.Log;

/** Logs the first report, then at most one report a period. */
public class LogMessageThrottle {
    private final long m_periodMillis;
    private long m_lastReportMillis;
    private boolean m_reported = false;

    public LogMessageThrottle(long periodMillis) {
        m_periodMillis = periodMillis;
    }

    public synchronized void report(Object source, int id, int level, String message) {
        long now = System.currentTimeMillis();
        if (m_reported && now - m_lastReportMillis < m_periodMillis) {
            return;
        }
        m_reported = true;
        m_lastReportMillis = now;
        Log.log(level, source, id, message, null);
    }
}
