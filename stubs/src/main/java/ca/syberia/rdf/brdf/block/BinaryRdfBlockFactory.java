// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.rdf.brdf.block;

import ca.syberia.rdf.RdfReader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class BinaryRdfBlockFactory {
    private static final byte[] MAGIC = "BRDF".getBytes(StandardCharsets.US_ASCII);
    private static final int VERSION_POSITION = 4;
    private static final int VERSION_1 = 1;

    private BinaryRdfBlockFactory() {
    }

    /** True when the block starts with "BRDF". */
    public static boolean isBinaryRdfBlock(byte[] block) {
        if (block.length < MAGIC.length) {
            return false;
        }
        for (int i = 0; i < MAGIC.length; i++) {
            if (block[i] != MAGIC[i]) {
                return false;
            }
        }
        return true;
    }

    /** The reader for the block's version. */
    public static RdfReader getReader(byte[] block) throws IOException {
        if (block.length <= VERSION_POSITION || block[VERSION_POSITION] != VERSION_1) {
            throw new IOException("Unknown binary RDF block version");
        }
        return new RdfReader();
    }
}
