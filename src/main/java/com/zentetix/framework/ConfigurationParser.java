/*
 * Loads the app's ResourceDescriptor by reading the "config.json" asset with Gson. If the asset
 * cannot be opened or parsing yields null, a stack trace is printed and null is returned, so
 * callers must handle null.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConfigurationParser {

	private static String CONFIG_FILENAME = "config.json";
	private Context context;

	public ConfigurationParser(Context context) {

		// avoid register a memory leak
		this.context = context.getApplicationContext();
	}

	public ResourceDescriptor getResourceDescriptor() {

		ResourceDescriptor descriptor = null;

		Gson parser = new Gson();

		AssetManager assetManager = context.getAssets();
		InputStream is = null;
		try {
			is = assetManager.open(CONFIG_FILENAME);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (is != null) {
			// InputStreamReader without a charset decodes with the platform default charset.
			InputStreamReader isr = new InputStreamReader(is);
			descriptor = parser.fromJson(isr, ResourceDescriptor.class);
		}

		if (descriptor == null) {
			try {
				throw new Exception("Configuration app not found!!");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return descriptor;

	}
}
