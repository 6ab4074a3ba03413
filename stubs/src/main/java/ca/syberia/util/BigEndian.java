// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.util;

/** Writes values into a buffer, most significant byte first. */
public final class BigEndian {
    private BigEndian() {
    }

    public static void writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte)(value >>> 24);
        buffer[offset + 1] = (byte)(value >>> 16);
        buffer[offset + 2] = (byte)(value >>> 8);
        buffer[offset + 3] = (byte)value;
    }

    public static void writeShort(byte[] buffer, int offset, short value) {
        buffer[offset] = (byte)(value >>> 8);
        buffer[offset + 1] = (byte)value;
    }

    public static void writeFloat(byte[] buffer, int offset, float value) {
        writeInt(buffer, offset, Float.floatToIntBits(value));
    }
}
