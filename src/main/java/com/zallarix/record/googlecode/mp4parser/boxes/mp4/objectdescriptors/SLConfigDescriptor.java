/*
 * Represents a descriptor marked with tag 0x06 that carries one predefined byte and writes it as a
 * fixed three-byte record. Equality and hashing depend only on that byte.
 */
package com.zallarix.record.googlecode.mp4parser.boxes.mp4.objectdescriptors;

import com.zallarix.record.mp4.iso.Mp4Writer;

import java.nio.ByteBuffer;

@Descriptor(tags = {0x06})
public class SLConfigDescriptor extends BaseDescriptor {
    int predefined;

    public void setPredefined(int predefined) {
        this.predefined = predefined;
    }


    public int getSize() {
        // One tag byte, one length byte and the single predefined byte; serialize writes exactly
        // this many bytes.
        return 1 + 1 + 1;
    }

    public ByteBuffer serialize() {
        ByteBuffer out = ByteBuffer.allocate(1 + 1 + 1);
        // Writes tag 6 and then length 1, which counts the one payload byte that follows.
        Mp4Writer.writeUInt8(out, 6);
        Mp4Writer.writeUInt8(out, 1);
        Mp4Writer.writeUInt8(out, predefined);
        return out;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SLConfigDescriptor");
        sb.append("{predefined=").append(predefined);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SLConfigDescriptor that = (SLConfigDescriptor) o;

        if (predefined != that.predefined) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return predefined;
    }
}
