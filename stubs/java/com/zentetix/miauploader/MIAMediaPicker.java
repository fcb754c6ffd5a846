// Stand-in for MIAMediaPicker of the maker's own upload library com.zentetix.miauploader (not in
// this repository): opens the gallery to pick a photo; when the host forwards the result to
// getActivityListener(), the photo is uploaded on a worker thread as a multipart POST to the
// configured url, with the configured params as text fields and the photo as the "image" part.
package com.zentetix.miauploader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.InputStream;
import java.util.Map;

public class MIAMediaPicker {

	public static final int PICK_FROM_LOCAL = 0x4d49;
	private static final String TAG = "MIAMediaPicker";

	private final Activity activity;
	private final MIAMediaConf conf;
	private final OnActivityListener activityListener = new OnActivityListener() {
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == PICK_FROM_LOCAL && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
				upload(data.getData());
			}
		}
	};

	public MIAMediaPicker(Activity activity, MIAMediaConf conf) {
		this.activity = activity;
		this.conf = conf;
	}

	public OnActivityListener getActivityListener() {
		return activityListener;
	}

	public void takePhotoFromLocal() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, null), PICK_FROM_LOCAL);
	}

	private void upload(final Uri photo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CloseableHttpClient client = HttpClients.createDefault();
				try {
					InputStream in = activity.getContentResolver().openInputStream(photo);
					byte[] bytes = IOUtils.toByteArray(in);
					in.close();
					MultipartEntityBuilder builder = MultipartEntityBuilder.create();
					for (Map.Entry<String, String> e : conf.getParams().entrySet()) {
						builder.addTextBody(e.getKey(), e.getValue(), ContentType.create("text/plain", "UTF-8"));
					}
					String name = photo.getLastPathSegment() == null ? "photo.jpg" : photo.getLastPathSegment();
					builder.addBinaryBody("image", bytes, ContentType.create("image/jpeg"), name);
					HttpPost post = new HttpPost(conf.getUrl());
					post.setEntity(new CustomEntityWrapper(builder.build(), new CustomEntityWrapper.ProgressListener() {
						@Override
						public void transferred(long bytes) {
							Log.v(TAG, "sent " + bytes);
						}
					}));
					HttpResponse response = client.execute(post);
					Log.d(TAG, "upload " + response.getStatusLine() + " " + EntityUtils.toString(response.getEntity()));
				} catch (Exception e) {
					Log.e(TAG, "upload failed", e);
				} finally {
					IOUtils.closeQuietly(client);
				}
			}
		}).start();
	}
}
