package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * ハンドルに対応する ZERO DEVICE のディスクリプタを提供する ContentProvider。
 */
public class UlProviderForAlvelio extends ContentProvider {

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
     public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // 受け取る uri のフォーマット
        // CONTENT_URI + "/" + ハンドル
        if(uri.getPathSegments().size() != 2) {
            throw new FileNotFoundException();
        }

        if(! uri.toString().startsWith(ObfuscatedFileHandle.UlidContract.CONTENT_URI + "/")) {
            throw new FileNotFoundException();
        }

        // A non-numeric segment throws NumberFormatException; values outside the int range keep
        // only their low 32 bits.
        ParcelFileDescriptor pfd = ObfuscatedFileHandle.openZeroDescriptor(Long.valueOf(uri.getPathSegments().get(1)).intValue());

    // The descriptor starts at offset 0 with unknown length.
    final AssetFileDescriptor afd = new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    return afd;
}

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

        final ParcelFileDescriptor pfd = super.openFile(uri, mode);

        return pfd;

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
