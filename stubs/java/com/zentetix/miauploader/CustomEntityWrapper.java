// Stand-in for CustomEntityWrapper of the maker's own upload library com.zentetix.miauploader (not
// in this repository): wraps an HttpEntity and reports the running count of bytes written.
package com.zentetix.miauploader;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CustomEntityWrapper extends HttpEntityWrapper {

	public interface ProgressListener {
		void transferred(long bytes);
	}

	private final ProgressListener listener;

	public CustomEntityWrapper(HttpEntity entity, ProgressListener listener) {
		super(entity);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(new FilterOutputStream(out) {
			private long transferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		});
	}
}
