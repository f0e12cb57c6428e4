/*
 * Unpacks zip archives into EXTRACT_DIR and keeps a static, ordered list of archive keys shared by
 * every instance. extract records the key as this instance's current archive and unpacks the
 * archive only if the key is not yet listed. It then places the key at index 1, or at index 0
 * after setInsertAtFront, clamped to the list size. list and readFile walk EXTRACT_DIR plus each
 * listed key in list order, and close removes the instance's current key from the list.
 */
package jp.co.welrirel.bsfw.cmc.manager;

import android.util.Log;

import app.context.ExternalStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArchiveStore implements ArchiveStorage {
    private static final String TAG = "e";

    public static final String EXTRACT_DIR = ExternalStorage.getStorageDirectory()
            + "/exdatas/";

    /**
     * Because the list is static, its order and membership are shared by all ArchiveStore
     * instances in the process.
     */
    private static ArrayList<String> openArchives = new ArrayList<String>();

    private String archivePath = null;
    private boolean insertAtFront = false;

    @Override
    public int extract(String key) {
        archivePath = key;
        // With the list [A, B, C] and default placement, extracting B again removes it to give [A,
        // C], then reinserts it at min(1, 2) = 1 to give [A, B, C]; after setInsertAtFront the
        // result is [B, A, C]. On an empty list, min(1, 0) puts the first key at 0.
        int insertPoint = (insertAtFront == false) ? 1 : 0;

        if (openArchives.contains(archivePath)) {
            openArchives.remove(archivePath);
            openArchives.add(Math.min(insertPoint, openArchives.size()), archivePath);
            return 0;
        } else {
            try {
                ZipFile zf = new ZipFile(archivePath);
                Enumeration<? extends ZipEntry> em = zf.entries();
                while (em.hasMoreElements()) {
                    ZipEntry ze = em.nextElement();
                    File entryFile = resolveEntry(ze.getName());
                    if (ze.isDirectory()) {
                        File newDir = entryFile;
                        // mkdirs returns false when the directory already exists, so the
                        // isDirectory check keeps an existing directory from counting as a
                        // failure.
                        if (!newDir.mkdirs() && !newDir.isDirectory()) {
                            throw new IOException(newDir.getName() + " is not created.");
                        }
                    } else {
                        File newDir = entryFile.getParentFile();
                        if (newDir != null) {
                            if (!newDir.mkdirs() && !newDir.isDirectory()) {
                                throw new IOException(newDir + " is not created.");
                            }
                        }
                        FileOutputStream fos = new FileOutputStream(entryFile);

                        InputStream is = zf.getInputStream(ze);
                        final int BUFFER_SIZE = 1024;
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.close();
                    }
                }
            } catch (IOException e) {
                // After any I/O failure the key is not added to the list, and entries written
                // before the failure stay on disk.
                Log.e(TAG, e.getMessage());
                return -1;
            }

            openArchives.add(Math.min(insertPoint, openArchives.size()), archivePath);
            return 0;
        }
    }

    /**
     * Canonicalizes the extraction root and the entry target, and rejects any target that is
     * neither the root nor beneath it; an entry named "../x" therefore raises IOException.
     * Appending the separator stops a sibling such as "exdatas2" from passing the prefix test.
     */
    private static File resolveEntry(String name) throws IOException {
        File base = new File(EXTRACT_DIR).getCanonicalFile();
        File target = new File(EXTRACT_DIR + name).getCanonicalFile();
        if (!target.equals(base)
                && !target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException(name + " is not in " + EXTRACT_DIR);
        }
        return target;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public ArrayList<String> list(String extension) {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < openArchives.size(); i++) {
            File dir = new File(EXTRACT_DIR + openArchives.get(i));
            if (dir.exists() && dir.isDirectory()) {
                File[] children = dir.listFiles();
                for (int j = 0; j < children.length; j++) {
                    File child = children[j];
                    if (extension == null) {
                        paths.add(child.getName());
                    } else {
                        if (child.getName().endsWith(extension)) {
                            paths.add(child.getName());
                        }
                    }
                }
            }
        }
        // Only bare file names are returned, not paths. A name found under two keys appears twice,
        // and when nothing matches the result is null rather than an empty list.
        return (paths.size() == 0) ? null : paths;
    }

    @Override
    public int close() {
        // Uses the key from this instance's most recent extract and takes the parent of
        // EXTRACT_DIR plus that key.
        File dir = new File(EXTRACT_DIR + archivePath).getParentFile();
        if (dir.isDirectory()) {
            // deleteOnExit only schedules removal for when the VM exits, but the key leaves the
            // shared list right away.
            dir.deleteOnExit();
            if (openArchives.contains(archivePath)) {
                openArchives.remove(archivePath);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
        return 0;
    }

    @Override
    public ContentData getLatest() {
        return null;
    }

    /*
     * 指定したファイルのバイト配列と、サイズを取得する
     *
     * @param path ファイル名
     *
     * @return 存在しない場合はnull以外の場合は指定したファイルのバイト配列
     */
    @Override
    public ContentData readFile(String path) {
        File isoFile = null;
        // インストールしているZipファイルから指定のDataファイルを探す
        for (int i = 0; i < openArchives.size() && isoFile == null; i++) {
            File dir = new File(EXTRACT_DIR + openArchives.get(i));
            if (dir.exists() && dir.isDirectory()) {
                File[] children = dir.listFiles();
                for (int j = 0; j < children.length; j++) {
                    if (path.equals(children[j].getName())) {
                        isoFile = children[j];
                        break;
                    }
                }
            }
        }

        FileInputStream is = null;
        ContentData cd = null;

        if (isoFile != null) {
            // The whole file goes into one array sized from its length; null comes back when no
            // file matches or reading fails.
            int size = (int) isoFile.length();
            byte[] data = new byte[size];

            try {
                is = new FileInputStream(isoFile);

                is.read(data);

                cd = new ContentData(size, data);
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        }

        return cd;
    }

    @Override
    public ContentData readRange(String name, int from, int to) {
        return null;
    }

    @Override
    public void discard(String name) {
    }

    public void setInsertAtFront() {
        insertAtFront = true;
    }
}
