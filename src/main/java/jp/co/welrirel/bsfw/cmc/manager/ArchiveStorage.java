/*
 * Contract for an extracted archive: extract by key, check status, list entries by extension, read
 * whole files or byte ranges as ContentData, discard entries, and close. Several of the methods
 * return ints.
 */
package jp.co.welrirel.bsfw.cmc.manager;

import java.util.ArrayList;

/**
 * An extracted archive whose entries can be listed and read.
 */
public interface ArchiveStorage {
    int extract(String key);

    int getStatus();

    ArrayList<String> list(String extension);

    int close();

    ContentData getLatest();

    ContentData readFile(String path);

    ContentData readRange(String name, int from, int to);

    void discard(String name);
}
