package com.zentetix.framework;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

/**
 * Keeps server log lines: each line is appended to a local file and posted (form field "log") to
 * the log URL, on a background thread.
 */
public class ServerLogger {

	private static ServerLogger instance;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized ServerLogger getInstance() {
		if (instance == null) {
			instance = new ServerLogger();
		}
		return instance;
	}

	public void logS(final String message, final String serverUrl, final String localFilePath) {
		if (message == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (localFilePath != null) {
						FileUtils.writeStringToFile(new File(localFilePath), message + "\n", "UTF-8", true);
					}
				} catch (Exception e) {
					Logger.logD(ServerLogger.class.getSimpleName(), e);
				}
				Utils.postForm(serverUrl, Collections.singletonMap("log", message));
			}
		});
	}
}
