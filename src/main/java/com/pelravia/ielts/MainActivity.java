/*
 * Copies bundled database files and images from the app assets into the app's storage when the
 * activity is created, then loads the Cordova start page. prepareDatabase works out the target
 * folders, copyFileOrDir copies a folder's assets one at a time through copyFile, and
 * removeOldFiles then clears database files from older versions.
 */
package com.pelravia.ielts;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.CordovaActivity;

@SuppressLint("SdCardPath")
public class MainActivity extends CordovaActivity {
	/**
	 * Used both as the name of the version marker file in the database folder and as the text that
	 * keeps a database file from deletion.
	 */
	public static final String DB_VERSION = "1.2.0";
	/**
	 * These two files are never deleted by removeOldFiles, whatever version they carry.
	 */
	public static final String user_data = "userdata.sqlite";
	public static final String userinfo_data = "userinfo.sqlite";

	public static String packageName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must be set before prepareDatabase, which builds the image path from it.
        packageName = getPackageName();
		// 創建資料庫
		prepareDatabase();
		loadUrl(launchUrl);
	}

	public void prepareDatabase() {
		Log.w("tag", "prepareDatabase");

		String dbPath = getDatabasePath(DB_VERSION).getParent() + "/";
		String path = getFilesDir().getPath();
		String imagePath = "";
		// If the files path contains "sdcard", images go under Android/data/<package>/cache;
		// otherwise they go under files/cache.
		if (path.contains("sdcard")) {
			imagePath = path + "/Android/data/" + packageName + "/cache/";
		} else {
			imagePath = path + "/files/cache/";
		}
		// a missing version marker means the bundled images must be copied again
		dbPath += DB_VERSION;
		File newDB = new File(dbPath);
		// Checked before the data assets are copied, so the image decision reflects the folder as
		// it was at launch.
		boolean DBupdate = !newDB.exists();

		// 資料庫
		copyFileOrDir("www/data", newDB.getParent() + "/", true);

		imagePath += "multimedia/images/";
		if (DBupdate) {
			copyFileOrDir("www/multimedia/images", imagePath, false);
		}
	}

	public void copyFileOrDir(String sourceFolder, String targetDir, boolean isUpdate) {

		String assets[] = null;
		AssetManager assetManager = getAssets();
		try {
			assets = assetManager.list(sourceFolder);
			Log.w("tag", "assets.length: " + assets.length);
			// An empty asset folder creates no folder and deletes nothing.
			if (assets.length > 0) {
				File dir = new File(targetDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				for (int i = 0; i < assets.length; i++) {
					// Each asset's existence is checked in the database folder, not in targetDir.
					File dbFile = getDatabasePath(assets[i]);
					if (!dbFile.exists()) {
						copyFile(sourceFolder + "/" + assets[i], targetDir);
					} else {
						Log.w("tag", "dbFile.exists()");
					}
				}
				if (isUpdate) {
					removeOldFiles(dir);
				}
			}
		} catch (IOException e) {
			Log.e("tag", "I/O Exception", e);
		}
	}

	private void removeOldFiles(File dir) {
		if (!dir.isDirectory()) {
			return;
		}

		File[] files = dir.listFiles();
		for (File file : files) {
			// delete old files
			if (!file.getName().contains(DB_VERSION) && !file.getName().equals(user_data) && !file.getName().equals(userinfo_data)) {
				if (file.getName().endsWith(".sqlite") || file.getName().endsWith(".db")) {
					file.delete();
				}
			}
		}
	}

	private void copyFile(String filename, String newPath) {
		Log.w("tag", "copyFile: " + filename + " to: " + newPath);
		AssetManager assetManager = this.getAssets();

		InputStream in = null;
		OutputStream out = null;
		String newFileName = null;
		try {
			in = assetManager.open(filename);
			// newPath must end with "/", since the file name is appended directly, as in
			// "www/data/a.sqlite" becoming newPath + "a.sqlite".
			if (filename.contains("/")) {
				newFileName = newPath + filename.substring(filename.lastIndexOf("/") + 1);
			} else {
				newFileName = newPath + filename;
			}
			out = new FileOutputStream(newFileName);

			byte[] buffer = new byte[1024];
			int read;
			// read returns -1 at the end of the asset, and only the bytes actually read are
			// written each time.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
			if (out != null) {
				// drop the partly written file, so that a later launch copies it again
				new File(newFileName).delete();
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Log.e("tag", "I/O Exception", e);
			}
		}

	}
}
