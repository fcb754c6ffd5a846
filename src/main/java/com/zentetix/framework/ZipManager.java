package com.zentetix.framework;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipManager {

	/**
	 * Streams the HTTP response straight into unpackZip without writing the archive to disk first.
	 */
	public void downloadAndUnpackZIP(String url, String local_folder_path) {
		HTTPConnection connection = new HTTPConnection();
		InputStream is = connection.doGet(url);
		new ZipManager().unpackZip(is, local_folder_path);
	}

	public  void unpackZip(InputStream is, String path) {
		try {
			BufferedInputStream buff = new BufferedInputStream(is);
			ZipInputStream zis = new ZipInputStream(buff);

			byte[] buffer = new byte[1024];
			// The trailing separator stops a sibling folder such as "/data/app2" from passing a
			// prefix check against "/data/app".
			String basePath = new File(path).getCanonicalPath() + File.separator;
			while (true) {
				ZipEntry ze = zis.getNextEntry();
				if(ze==null){
					break;
				}
				

				String filename = ze.getName();
				Log.d(ZipManager.class.getSimpleName(), "filename : "
						+ filename);

				// Skip entries that would be written outside the target folder
				File target = new File(path + "/" + filename);
				// The canonical path resolves ".." parts, so an entry such as "../x" lands outside
				// basePath and is skipped.
				if (!(target.getCanonicalPath() + File.separator).startsWith(basePath)) {
					continue;
				}

				// Need to create directories if not exists, or
				// it will generate an Exception...
				if (ze.isDirectory()) {
					File fmd = new File(path + "/" + filename);
					fmd.mkdirs();
					continue;
				}

				// Parent folders may be missing when the archive has no directory entries for them.
				target.getParentFile().mkdirs();
				FileOutputStream fout = new FileOutputStream(path + "/"
						+ filename);

				while (true) {
					int count = zis.read(buffer);
					if (count == -1) {
						break;
					}
					fout.write(buffer, 0, count);
				}

				fout.close();
				zis.closeEntry();
			}
			buff.close();
			zis.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

	}
}
