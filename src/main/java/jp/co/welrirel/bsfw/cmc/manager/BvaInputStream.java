/*
 * Presents one named entry of a CmcSession as an InputStream by keeping its own byte offset and
 * sending each read to source.readBytes at that offset. skip only moves the offset, available
 * fetches the entry size once and caches it, and close leaves the session untouched.
 */
package jp.co.welrirel.bsfw.cmc.manager;

import java.io.IOException;
import java.io.InputStream;

public class BvaInputStream extends InputStream {

    private static final String TAG = "BVAFileInputStream";
    private CmcSession source;
    private String path;
    private int size;
    private long position;
    private byte[] singleByte = new byte[1];

    public BvaInputStream(CmcSession src, String path) {
        source = src;
        this.path = path;
        size = -1;
        position = 0;
    }

    @Override
    public int available() throws IOException {
        super.available();
        if (source == null) {
            throw new IOException();
        }
        if (size < 0) {
            size = source.sizeOf(path);
        }
        // This is the size of the whole entry, not the bytes left after position.
        if (size >= 0) {
            return size;
        }
        throw new IOException();
    }

    @Override
    public void close() throws IOException {
    }

    @Override
    public int read() throws IOException {
        if (read(singleByte, 0, 1) <= 0) {
            return -1;
        }
        // The mask maps a byte such as 0xFF to 255, so it cannot be mistaken for the -1 end
        // marker.
        return singleByte[0] & 0xFF;
    }

    @Override
    public long skip(long n) throws IOException {
        if (source == null) {
            throw new IOException();
        }
        // Moves the offset by n without checking it against the size, and returns the new offset.
        position += n;
        return position;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int pos, int count) throws IOException {
        if (source == null) {
            throw new IOException();
        }
        if (pos < 0 || count < 0 || (pos + count) > buffer.length) {
            throw new IndexOutOfBoundsException();
        }
        // A non-zero pos reads into a temporary array of count bytes, which is then copied into
        // buffer at pos. A negative result from the session, including ERROR when it is busy or
        // has no engine, becomes -1.
        byte[] target = pos == 0 ? buffer : new byte[count];
        int read = source.readBytes(path, (int) position, count, target);
        if (read < 0) {
            return -1;
        }
        if (target != buffer) {
            System.arraycopy(target, 0, buffer, pos, read);
        }
        position += read;
        return read;
    }
}
