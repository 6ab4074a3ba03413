// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.rdf;

import ca.syberia.field.NmxField;
import ca.syberia.field.PositionField;
import ca.syberia.field.PredefinedTokens;
import ca.syberia.geographic.Position;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the triples of a version 1 binary RDF block: "BRDF", the version byte, the number of
 * triples as an unsigned 16-bit number, then three fields a triple, big-endian.
 */
public class RdfReader {
    private static final int TRIPLES_POSITION = 5;

    public List<NmxField[]> read(byte[] block) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(block);
        buffer.position(TRIPLES_POSITION);
        try {
            int count = buffer.getShort() & 0xffff;
            List<NmxField[]> triples = new ArrayList<NmxField[]>(count);
            for (int i = 0; i < count; i++) {
                triples.add(new NmxField[] {readField(buffer), readField(buffer), readField(buffer)});
            }
            return triples;
        }
        catch (BufferUnderflowException e) {
            throw new IOException("A binary RDF field runs past the end of the block", e);
        }
    }

    private NmxField readField(ByteBuffer buffer) throws IOException {
        int kind = buffer.get();
        switch (kind) {
            case NmxField.TOKEN:
                int token = buffer.getShort() & 0xffff;
                if (token < 1 || token > PredefinedTokens.NUMBER_OF_TOKENS) {
                    throw new IOException("Unknown binary RDF token: " + token);
                }
                return new NmxField(NmxField.TOKEN, token);
            case NmxField.TEXT:
                byte[] text = new byte[buffer.getShort() & 0xffff];
                buffer.get(text);
                return new NmxField(new String(text, StandardCharsets.UTF_8));
            case NmxField.POSITION:
                return new PositionField(new Position(buffer.getInt(), buffer.getInt(), buffer.getDouble()));
            default:
                throw new IOException("Unknown binary RDF field kind: " + kind);
        }
    }
}
