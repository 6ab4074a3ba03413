// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/** A product's name and version, read from a properties file on the classpath. */
public class Version {
    private final Properties m_properties = new Properties();

    public Version(String versionFile) {
        String resource = versionFile.startsWith("/") ? versionFile.substring(1) : versionFile;
        InputStream input = Version.class.getClassLoader().getResourceAsStream(resource);
        if (input == null) {
            throw new IllegalArgumentException("Version file not found on the classpath: " + versionFile);
        }
        try {
            try {
                m_properties.load(input);
            }
            finally {
                input.close();
            }
        }
        catch (IOException e) {
            throw new UncheckedIOException("Cannot read version file: " + versionFile, e);
        }
    }

    public String getProduct() {
        return m_properties.getProperty("product");
    }

    public String getVersion() {
        return m_properties.getProperty("version");
    }
}
