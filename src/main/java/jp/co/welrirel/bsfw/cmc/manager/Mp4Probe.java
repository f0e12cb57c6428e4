/*
 * Scans the top-level boxes of an MPEG-4 family file to learn whether a moov box appears before
 * any mdat box. findMoovSize reads 8-byte headers, each a big-endian 32-bit size plus a
 * four-character type, skips every box that does not match, and adds its size to a running total.
 * hasMoovAtom runs that scan over a BvaInputStream opened on the session's entry.
 */
package jp.co.welrirel.bsfw.cmc.manager;

import java.io.IOException;
import java.io.InputStream;
import java.util.IllegalFormatException;

/*
 * MPEG-4ファイルモーフォロジーの拡張子別での判定クラス（MPEG-4ファイルコンテンツの型判定で使用）
 * */
public class Mp4Probe {

    private static final String MP4_EXT = ".mp4";

    private static final String GP3_EXT = ".3gp";

    private static final String G3_2_EXT = ".3g2";

    Mp4Probe() {
    }

    /*
     * MP4ファイルのmoovアトムの有無とサイズの判定
     * param CmcSession
     * param String
     * return boolean moov判定 true:moovあり / false:moovなし
     */
    public static boolean hasMoovAtom(CmcSession cmcConnector, String path) {
        InputStream fis = new BvaInputStream(cmcConnector, path);

        boolean hasMoov = false;

        // Any result of zero or more counts as present, so a file whose name does not end in .mp4,
        // .3gp or .3g2, for which findMoovSize returns 0, also yields true.
        if (Mp4Probe.findMoovSize(fis, path) >= 0) {
            hasMoov = true;
        }

        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hasMoov;
    }

    /*
     * MP4ファイルのmoovアトムの有無とサイズの判定
     * param InputStream
     * param String
     * return long moov判定、サイズ -1:moovなし
     */
    public static long findMoovSize(InputStream stream, String path) {
        if (stream == null) {
            return -1;
        }

        boolean isExistMoov = false;
        long size = 0;
        byte[] buff = new byte[8];

        // 拡張子でMP4系ファイルか判定
        boolean isMp4File = false;
        int stringLength = path.length();
        // Paths shorter than five characters return -1; after that, the last four characters are
        // compared case-insensitively.
        if (stringLength < 5) {
            return -1;
        }
        String fileExt = path.substring(stringLength - 4);
        if (fileExt.compareToIgnoreCase(MP4_EXT) == 0)
        {
            isMp4File = true;
        }

        if (fileExt.compareToIgnoreCase(GP3_EXT) == 0)
        {
            isMp4File = true;
        }

        if (fileExt.compareToIgnoreCase(G3_2_EXT) == 0)
        {
            isMp4File = true;
        }

        if (isMp4File == false) {
            return 0;
        }

        // MP4の場合解析メイン処理
        try {

            // A read shorter than 8 bytes ends the scan.
            while (stream.read(buff) == 8) {
                long intbuff = 0x0;
                intbuff += ((long) (buff[0] & 0xFF)) << 24;
                intbuff += ((long) (buff[1] & 0xFF)) << 16;
                intbuff += ((long) (buff[2] & 0xFF)) << 8;
                intbuff += (buff[3] & 0xFF);
                String str = String.format("%c%c%c%c", (char) buff[4],
                        (char) buff[5], (char) buff[6], (char) buff[7]);
                if (str.equals("moov")) {
                    isExistMoov = true;
                    // The result is the offset just past moov: for a 24-byte ftyp followed by a
                    // 1000-byte moov, size is 24 after the first box and 1024 at the end.
                    size += intbuff;
                    break;
                } else if (str.equals("mdat")) {
                    // Reaching mdat first means moov is absent or comes after it, and the method
                    // returns -1.
                    break;
                } else {
                    long chunkContentSize = intbuff - 8L;
                    // A size field below 8, such as 0 or 1, stops the scan.
                    if (chunkContentSize < 0) {
                        break;
                    } else {
                        stream.skip(chunkContentSize);
                    }
                    size += intbuff;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }

        if (!isExistMoov) {
            return -1;
        }
        return size;
    }
}
