/*
 * Acts as the top-level container of a box tree: it sums the sizes of the BaseBox entries in the
 * inherited collection g, writes them one after another to a channel, and renders them as text.
 * stringToFourCC builds four-byte type codes from strings.
 */
package com.zallarix.record.mp4.iso;

import com.zallarix.record.googlecode.mp4parser.annotations.DoNotParseDetail;
import com.zallarix.record.googlecode.mp4parser.b_2;
import com.zallarix.record.mp4.iso.boxes.BaseBox;

import java.io.Closeable;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

@DoNotParseDetail
public class IsoFile extends b_2 implements Closeable {
    protected Box freeBox = new FreeBox();

    /**
     * the source of this iso file.
     */
    ReadableByteChannel channel;

    public IsoFile() {
        super("");
    }

    /**
     * {@inheritDoc}
     */
    @DoNotParseDetail
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("IsoFile[");
        // A null g is shown as "unparsed" rather than as an empty list.
        if (g == null) {
            sb.append("unparsed");
        } else {
            for (int i = 0; i < g.size(); i++) {
                if (i > 0) {
                    sb.append(";");
                }
                sb.append(g.get(i).toString());
            }
        }
        sb.append("]");
        return sb.toString();
    }

    @DoNotParseDetail
    public static byte[] stringToFourCC(String fcc) {
        byte[] lcc = new byte[4];
        // Uses at most four characters, keeps only the low byte of each and leaves the rest zero:
        // "ab" gives 'a','b',0,0, and null gives four zero bytes.
        if (fcc != null) {
            for (int i = 0; i < Math.min(4, fcc.length()); i++) {
                lcc[i] = (byte) fcc.charAt(i);
            }
        }
        return lcc;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getContainerSize() {
        long size = 0;
        for (BaseBox box : g) {
            size += box.getSize();
        }
        return size;
    }


    @Override
    public void writeContainer(WritableByteChannel writableByteChannel) throws IOException {
        for (BaseBox box : g) {
            // Only a FileChannel exposes its position, so only then can the bytes written be
            // checked against box.getSize(); the assert runs only when assertions are enabled.
            if (writableByteChannel instanceof FileChannel) {
                long startPos = ((FileChannel) writableByteChannel).position();
                box.write(writableByteChannel);
                long endPos = ((FileChannel) writableByteChannel).position();
                assert endPos - startPos == box.getSize();

            } else {
                box.write(writableByteChannel);
            }
        }
    }


    public void close() throws IOException {
        this.channel.close();
    }
}
