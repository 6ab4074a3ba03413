// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.util.logging;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/** A log file named after the application, name + ".log" in the working directory, appended to. */
public class AppLog {
    private final PrintWriter m_writer;

    public AppLog(String name) throws IOException {
        m_writer = new PrintWriter(new FileWriter(name + ".log", true), true);
    }

    public void write(String line) {
        m_writer.println(line);
    }

    public void close() {
        m_writer.close();
    }
}
