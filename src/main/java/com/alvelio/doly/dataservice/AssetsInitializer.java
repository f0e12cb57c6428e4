/*
 * Copies files bundled in the APK's assets into the app's files directory, driven by index assets
 * whose lines each give one relative path, used both as the asset name and as the destination
 * under getFilesDir(). initializeAssets and copyAssets process a keep-existing index and an
 * overwriting one, report fractional progress and, when a listener is given, record completion in
 * a marker file keyed by versionCode. initializeWebAssets copies one web index unless a version
 * file shows a non-initial version. Copy failures surface as RuntimeException.
 */
package com.alvelio.doly.dataservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.alvelio.doly.dataservice.log.Logger;
import com.alvelio.doly.dataservice.utils.SystemUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class AssetsInitializer {

	/**
	 * Formatted with the installed versionCode, e.g. 12 gives ".assets_finished.12", so a build
	 * with another versionCode finds no marker and copies again.
	 */
	private static final String FINISHED_FILE_FORMAT = ".assets_finished.%d";
	/**
	 * Relative to getFilesDir(); an empty first line or WEB_VERSION in this file counts as the
	 * initial state, which still permits copying the web index.
	 */
	private static final String WEB_VERSION_FILE_PATH = "syncContents/ctl/.version";
	private static final String WEB_VERSION = "20140101-0001";

	private static final String ROOT_DIR_NAME = "root";

	protected static final Logger.Java LOG = Logger.createJavaLogger("AssetsInitializer");

    public static interface ProgressListener {
		void onProgress(float progress);
	}

	/**
	 * One index asset; with overwrite false an existing destination file is kept, with true it is
	 * always replaced.
	 */
	protected static class AssetIndex {
		String fileName;
		boolean overwrite;

		AssetIndex(String fileName, boolean overwrite) {
			this.fileName = fileName;
			this.overwrite = overwrite;
		}
	}


	public static void initializeWebAssets(Context context) {
		LOG.debug("initializeWebAssets START");
		AssetIndex[] assetIndices = new AssetIndex[]{
				new AssetIndex("assets_web.aindex", false)
		};

		// A missing version file also leads to copying; only an existing file whose first line is
		// non-initial or unreadable causes the skip.
		File versionFinishFile = getWebVersionFile(context);

		// バージョンファイルが初期バージョン以外を示す場合はコピーしない
		if (versionFinishFile.exists() && !isWebVersionCurrent(versionFinishFile)) {
			LOG.debug("web finished exists: SKIP");
			return;
		}
		// No marker or listener is passed, so every run that gets past the version check copies
		// all listed files that are missing.
		copyAssetsWithProgress(context,assetIndices,null,null);
		LOG.debug("initializeWebAssets END");
	}


	/**
	 * assets.aindex runs before assets_overwrite.aindex, so a path in both ends up with the
	 * overwriting copy. The marker is read and written only when a listener is given; with null
	 * every call copies again.
	 */
	public static void copyAssets(Context context, ProgressListener listener) {

		AssetIndex[] assetIndices = new AssetIndex[]{
				new AssetIndex("assets.aindex", false),
				new AssetIndex("assets_overwrite.aindex", true),
		};
		File finishFile = null;
		if(listener != null) {
			finishFile = getFinishedFile(context);
		}
		copyAssetsWithProgress(context,assetIndices,finishFile,listener);
		if(listener != null) {
			// Written only after the copy returned normally, so a run that threw part-way leaves
			// no marker and is repeated next time.
			touchFile(finishFile);
		}

	}

	private static File getFinishedFile(Context context) {
		File dataDir = context.getFilesDir();
		PackageManager packageManager = context.getPackageManager();
		int versionCode;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// ありえない
			LOG.error("getVersionFinishFile", e);
			throw new RuntimeException(e);
		}
		String fileName = String.format(FINISHED_FILE_FORMAT, versionCode);
		return new File(dataDir, fileName);
	}

	private static File getWebVersionFile(Context context) {
		File dataDir = context.getFilesDir();
		return new File(dataDir, WEB_VERSION_FILE_PATH);
	}

	/**
	 * With an existing marker it reports 1.0 once and copies nothing; otherwise progress is (i +
	 * 1) / total per index, e.g. two indices give 0.5, 1.0, then a final 1.0. Any Throwable is
	 * rethrown wrapped in RuntimeException.
	 */
	private static void copyAssetsWithProgress(Context context, AssetIndex[] assetIndices, File finishedFile, ProgressListener listener) {

		try {
			if (finishedFile != null && finishedFile.exists()) {
				LOG.debug("initializeAssets finished exists: SKIP");
				if (listener != null) {
					listener.onProgress(1.0f);
				}
			} else {
				int total = assetIndices.length;
				for (int i = 0; i < total; i++) {
					copyAssetsAll(context, assetIndices[i]);
					if (listener != null) {
						listener.onProgress((float) (i + 1) / total);
					}
				}
				if (listener != null) {
					listener.onProgress(1.0f);
				}
			}
		} catch (Throwable ex) {
			throw new RuntimeException(ex);
		}
	}


	/**
	 * Replaces common/dataservice.enc with the bundled asset regardless of markers or an existing
	 * file; copyAssetFile creates the common directory.
	 */
	private static void copyEncFile(Context context) {
        AssetManager assets = context.getAssets();
        File destDir = context.getFilesDir();
        copyAssetFile(assets, "common/dataservice.enc", new File(destDir, "common/dataservice.enc"));
    }

	public static void initializeAssets(Context context, ProgressListener listener) {
		LOG.debug("initializeAssets START");
		AssetsInitializer.copyAssets(context, listener);
		// Runs after copyAssets, so the forced copy also happens when the marker made copyAssets
		// skip.
		if(BuildConfigration.IS_UPDATE_ENC_FORCE) {
			LOG.debug("copy enc file force.");
			AssetsInitializer.copyEncFile(context);
		}
		LOG.debug("initializeAssets END");
	}

	private static void copyAssetsAll(Context context, AssetIndex index) throws IOException, DataServiceException {
		AssetManager assets = context.getAssets();
		File destDir = context.getFilesDir();
		LOG.debugb(":copyAssetsAll").format("index_file", index.fileName, "destDir", destDir.getPath());
		mkdirsOrThrow(destDir);
		copyAssetIndex(assets, index, destDir);
	}

	/**
	 * Reads the index with the platform default charset; the first failing file copy throws and
	 * stops the remaining lines.
	 */
	private static void copyAssetIndex(AssetManager assets, AssetIndex index, File destDir) throws IOException, DataServiceException {
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader bfr = null;
		try {
			is = assets.open(index.fileName);
			isr = new InputStreamReader(is);
			bfr = new BufferedReader(isr);
			String line;
			while ((line = bfr.readLine()) != null) {
				File destFile = new File(destDir, line);
				if (!index.overwrite && destFile.exists()) {
					// 既存ファイルをスキップ
					LOG.debugb("copyAssets already exists:skip").format("name", line);
				} else {
					copyAssetFile(assets, line, destFile);
				}
			}
		} finally {
			// Each close is attempted even if an earlier one failed, because closeQuietly swallows
			// IOException.
			closeQuietly(bfr);
			closeQuietly(isr);
			closeQuietly(is);
		}
	}

	/**
	 * Creates parent directories, then streams in 4 KiB chunks, truncating any existing file;
	 * failures are logged and rethrown unchecked.
	 */
	private static void copyAssetFile(AssetManager assets, String name, File destFile) {
		LOG.debugb("copyAssetFile COPY").format("name", name, "dest", destFile.getPath());
		InputStream is = null;
		OutputStream os = null;
		try {
			mkdirsOrThrow(destFile.getParentFile());
			is = assets.open(name);
			os = new FileOutputStream(destFile);
			byte[] buf = new byte[4*1024];
			int r;
			while ((r = is.read(buf)) > 0) {
				os.write(buf, 0, r);
			}
			os.flush();
		} catch (Exception ex) {
			LOG.error("copyAssetFile failed", ex);
			throw new RuntimeException(ex);
		} finally {
			closeQuietly(is);
			closeQuietly(os);
		}
	}


	/**
	 * バージョンファイルの1行目が空、または初期バージョンと一致すればtrue。
	 * 読み込みに失敗した場合はfalse。
	 */
	private static boolean isWebVersionCurrent(File finishedFile) {
		InputStream in = null;
		InputStreamReader isr = null;
		BufferedReader bfr = null;
		boolean result = false;
		try {
			in = new FileInputStream(finishedFile);
			isr = new InputStreamReader(in, "UTF-8");
			bfr = new BufferedReader(isr);
			String line;
			line = bfr.readLine();
			if(line == null || line.length() == 0 || line.equals(WEB_VERSION)) {
				result = true;
			}
		} catch (Exception ex) {
			// A read failure leaves result false, which makes initializeWebAssets skip copying.
			LOG.error("isWebFinishedFileInitial failed", ex);
		} finally {
			if (bfr != null) {
				try {bfr.close();} catch (IOException ex) {}
			}
			if (isr != null) {
				try {isr.close();} catch (IOException ex) {}
			}
			if (in != null) {
				try {in.close();} catch (IOException ex) {}
			}
		}
		return result;
	}

	/**
	 * Creates an empty marker or truncates an existing one; only its existence is checked later.
	 */
	private static void touchFile(File finishedFile) {
		try {
			new FileOutputStream(finishedFile).close();
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * mkdirs returns false for a directory that already exists, so checking first avoids a
	 * spurious failure.
	 */
	private static void mkdirsOrThrow(File folder) throws DataServiceException {
		if(!folder.exists()) {
			if(!folder.mkdirs()) {
				throw new DataServiceException("Fail to mkdir:" + folder.getPath());
			}
		}
	}

	private static void closeQuietly(Closeable obj) {
		if(obj != null) {
			try{obj.close();}catch(IOException ignore){}
		}
	}

	/**
	 * Only the root subdirectory is passed to SystemUtil.deleteRecursive; the marker and the web
	 * version file lie outside it.
	 */
	public static void refreshWebAssets(Context context) {
		LOG.debug("refreshWebAssets");
		File destDir = context.getFilesDir();
		File rootDir = new File(destDir, ROOT_DIR_NAME);
		SystemUtil.deleteRecursive(rootDir);
	}

}
