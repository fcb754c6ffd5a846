package com.zentetix.framework;

import java.io.Closeable;

public final class IoUtils {

	private IoUtils() {
	}

	/**
	 * Closes the stream quietly; null is accepted.
	 */
	public static void closeStream(Closeable stream) {
		org.apache.commons.io.IOUtils.closeQuietly(stream);
	}
}
