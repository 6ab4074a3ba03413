/*
 * Keeps one shared Version, built from a version file, behind static methods; product and version
 * lookups delegate to it, so createInstance must run before them, and deleteInstance clears it
 * again.
 */
package ca.syberia.dataConverter;

import ca.syberia.util.Version;

public class DataConverterVersion {
    protected static final String COPYRIGHT = "Copyright (C) Example Instruments Ltd. 2005-2010";
    private static Version s_instance = null;

    private DataConverterVersion() {

    }

    /**
     * Each call replaces any instance made before.
     */
    public static void createInstance(String versionFile) {
        s_instance = new Version(versionFile);

    }

    protected static void deleteInstance() {
        s_instance = null;
    }

    /**
     * Throws IllegalStateException until createInstance has run or after deleteInstance.
     */
    protected static Version getInstance() {
        if (s_instance == null) {
            throw new IllegalStateException("Must create an instance first.");
        }
        return (s_instance);
    }

    public static String getProduct() {
        return getInstance().getProduct();
    }

    public static String getVersion() {
        return getInstance().getVersion();
    }

    /**
     * Unlike the product and version, this needs no instance.
     */
    public static String getCopyright() {
        return COPYRIGHT;
    }

}
