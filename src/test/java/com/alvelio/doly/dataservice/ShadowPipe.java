/*
 * Replaces ParcelFileDescriptor.createPipe with a named FIFO made by the host's mkfifo in
 * Robolectric's temp directory, so the read end waits for data as the readers expect. Both ends
 * are opened, the name is removed, and the pair is returned read first, write second.
 */
package com.alvelio.doly.dataservice;

import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * The host's pipe (robolectric.properties names it for every test): Android's createPipe gives a
 * pipe whose reader waits for the writer, as RemoteServiceImpl.openBook and the readers of
 * sendFile expect; Robolectric's is a plain file, read empty when the reader comes first. This one
 * is a FIFO.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowPipe extends ShadowParcelFileDescriptor {

    @Implementation
    protected static ParcelFileDescriptor[] createPipe() throws IOException {
        File fifo = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("pipes").toFile(),
                UUID.randomUUID().toString());
        try {
            // A non-zero exit from mkfifo, or an interrupted wait, is reported as IOException.
            if (new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor() != 0) {
                throw new IOException("mkfifo failed: " + fifo);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // the write side first: opened for reading and writing, a FIFO opens at once; the read side
        // then finds a writer and opens at once too
        ParcelFileDescriptor write = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_WRITE);
        ParcelFileDescriptor read = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY);
        // Removing the name leaves both open descriptors working and keeps the pipes folder from
        // filling up.
        fifo.delete();
        // Index 0 is the read end and index 1 the write end, the order callers of createPipe index
        // by.
        return new ParcelFileDescriptor[]{read, write};
    }
}
