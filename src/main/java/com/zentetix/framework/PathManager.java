/*
 * Resolves folders under one base directory chosen at construction. That base is the app's folder
 * on external storage when it is mounted, otherwise the internal files directory. Each getter
 * builds a subfolder path, creates it with any parents if absent, and returns its absolute path.
 * getImagePath and getPathFileLog also append a file name. getInstance keeps one shared instance.
 */
package com.zentetix.framework;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class PathManager {

	private String basedir = "";
	public Context ctx = null;
	public static PathManager instance = null;

	private PathManager(Context ctx) {
		this.ctx = ctx;
		// The storage state is checked only once, so the base stays fixed even if storage is
		// mounted or removed later.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File f = Environment.getExternalStorageDirectory();
			basedir = f.getAbsolutePath() + "/Android/data/" + ctx.getPackageName();
		} else {
			basedir = ctx.getFilesDir().getAbsolutePath();
		}
	}

	public String getConfPath() {
		String folderPath = basedir + "/conf/";
		File f = new File(folderPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		// File drops the trailing separator, so the result is e.g. basedir/conf, with no final
		// slash.
		return f.getAbsolutePath();
	}

	public String getDBPath() {
		String folderPath = basedir + "/database/";
		File f = new File(folderPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	public String getImgDir() {
		String folderPath = basedir + "/images/";
		File f = new File(folderPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	public String getImagePath(String filename) {
		String folderPath = basedir + "/images/";
		File dir = new File(folderPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file itself is not created, only its folder.
		File image = new File(dir, filename);
		return image.getAbsolutePath();
	}

	public String getAudioDir() {
		String folderPath = basedir + "/audio/";
		File f = new File(folderPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	public Uri getRawUri(int raw_id) {
		return Uri.parse("android.resource://" + ctx.getPackageName() + "/" + raw_id);
	}

	public String getFontsDir() {
		String folderPath = basedir + "/fonts/";
		File f = new File(folderPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	public String getImgCacheDir() {
		String folderPath = basedir + "/imagecache/";
		File f = new File(folderPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	public String getPathFileLog(String fileName) {
		String folderPath = basedir + "/log/";
		File dir = new File(folderPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File log = new File(dir, fileName);
		return log.getAbsolutePath();
	}
	
	public String getDownloadsPath(String fileName){
		// This path is in the public Downloads directory, outside basedir, and its folder is not
		// created here.
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File file = new File(downloads, fileName);
		return file.getAbsolutePath();
	}

	/**
	 * Only the first Context passed is kept; later calls return the same instance and ignore ctx.
	 */
	public static PathManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new PathManager(ctx);
		}
		return instance;
	}
}
