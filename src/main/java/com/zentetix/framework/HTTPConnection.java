/*
 * Performs the app's HTTP calls: a GET through HttpURLConnection, and POST, multipart upload and
 * PUT through the Apache HttpClient. Each request method builds its own client and returns the
 * response body as an InputStream. doGet, doPost, doSingleEntityStringPost and doPutRequest use
 * the 30-second connect and read timeouts, and they turn failures into a null return after logging
 * or printing them. postFile keeps the client defaults and lets exceptions reach the caller. doGet
 * keeps its connection in a field, and closeGetConnection disconnects that connection on the same
 * instance.
 */
package com.zentetix.framework;

import android.util.Log;

import com.zentetix.miauploader.CustomEntityWrapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/* Handle HTTP connection. It receive a url and an unchanged list of parameter that will be posted(doPost) or not(doGet)
 * and [usually] return a buffered InputStream. */

public class HTTPConnection {

	/**
	 * Connection from the latest doGet call, kept so that closeGetConnection can disconnect it.
	 */
	private HttpURLConnection con = null;
	/**
	 * In milliseconds; used for both the connect timeout and the read (socket) timeout.
	 */
	private static int TIMEOUT_CONNECTION = 30000;

	private HttpPost httppost = null;

	/**
	 * Follows redirects. A malformed URL, a timeout or any other IOException gives null. The
	 * returned stream stays tied to con until closeGetConnection.
	 */
	public InputStream doGet(String url_s) {
		
		InputStream is = null;
		try {
			URL url = new URL(url_s);
			con = (HttpURLConnection) url.openConnection();
			con.setReadTimeout(HTTPConnection.TIMEOUT_CONNECTION /*
																 * milliseconds
																 */);
			con.setConnectTimeout(HTTPConnection.TIMEOUT_CONNECTION /*
																	 * milliseconds
																	 */);
			con.setInstanceFollowRedirects(true);
			
			is = new BufferedInputStream(con.getInputStream());

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;

	}
	
	/**
	 * Sends the file as one multipart part named by title, wrapped so that transferred byte counts
	 * are logged. The response is read fully into memory, so the returned stream stays readable
	 * after the connection manager is shut down.
	 */
	public InputStream postFile(String uri, String title, String filepath) throws Exception{
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(uri);
		
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.addPart(title, new FileBody(new File(filepath)));
		CustomEntityWrapper cew = new CustomEntityWrapper(builder.build(), new CustomEntityWrapper.ProgressListener() {
			
			@Override
			public void transferred(long transferedBytes) {
				Logger.logD(HTTPConnection.class.getSimpleName(), "transfer : " + transferedBytes);
			}
		});
		post.setEntity(cew);
		HttpResponse response = httpClient.execute(post);
		HttpEntity httpEntity = response.getEntity();
		// These headers come from the request object, not from the response.
		Header[] headers =  post.getAllHeaders();
		
		for(Header header : headers){
			String name = header.getName();
			String headerValue = header.getValue();
			Log.d("", "header name : " + name);
			Log.d("", "header value : " + headerValue);
		}
		// Copying into a byte array must happen before shutdown, which releases the live
		// connection behind the entity.
		InputStream ret = new ByteArrayInputStream(EntityUtils.toByteArray(httpEntity));
		httpEntity.consumeContent();
		httpClient.getConnectionManager().shutdown();
		return ret;
	}

	/**
	 * Form-encodes the pairs as UTF-8. Any exception, checked or not, is swallowed, so null is the
	 * only sign of failure.
	 */
	public InputStream doPost(String url,
			List<NameValuePair> nameValuePairs) {

		InputStream is = null;

		// set timeout
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				HTTPConnection.TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParameters,
				HTTPConnection.TIMEOUT_CONNECTION);

		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(url);

		try {
			// Add your data
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			is = response.getEntity().getContent();

			// return a buffered stream
			if (is != null) {
				is = new BufferedInputStream(is);
			}
		} catch (UnsupportedEncodingException e) {
			Logger.logD(HTTPConnection.class.getSimpleName(), e);
		} catch (ClientProtocolException e) {
			Logger.logD(HTTPConnection.class.getSimpleName(), e);
		} catch (IOException e) {
			Logger.logD(HTTPConnection.class.getSimpleName(), e);
		} catch	 (Exception e) {
		}
		return is;
	}

	/**
	 * A body is attached only when entity is non-empty. StringEntity without a charset uses the
	 * library default rather than the UTF-8 passed by doPost and doPutRequest.
	 */
	@SuppressWarnings("unchecked")
	public InputStream doSingleEntityStringPost(String url,
			String entity) {

		InputStream is = null;

		// set timeout
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				HTTPConnection.TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParameters,
				HTTPConnection.TIMEOUT_CONNECTION);

		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(url);

		try {
			// Add your data
			
			if(entity != null && entity.length() > 0)
			httppost.setEntity(new StringEntity(entity));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			is = response.getEntity().getContent();

			// return a buffered stream
			if (is != null) {
				is = new BufferedInputStream(is);
			}
		} catch (UnsupportedEncodingException e) {
			Logger.logD(HTTPConnection.class.getSimpleName(), e);
		} catch (ClientProtocolException e) {
			Logger.logD(HTTPConnection.class.getSimpleName(), e);
		} catch (IOException e) {
			Logger.logD(HTTPConnection.class.getSimpleName(), e);
		} catch	 (Exception e) {
		}

		return is;
	}
	
	// request method : PUT
    public InputStream doPutRequest(String Uri, String content) {
        // set timeout
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                HTTPConnection.TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters,
                HTTPConnection.TIMEOUT_CONNECTION);

        HttpClient httpclient = new DefaultHttpClient(httpParameters);

        InputStream is = null;
        HttpPut request = null;
        URI requestUri = null;
        StringEntity se = null;

        try {
            request = new HttpPut();
            // Parsing the URI separately means a malformed one lands in the catch and yields null;
            // unlike the POST helpers, this stream is not buffered.
            requestUri = new URI(Uri);
            request.setURI(requestUri);
            se = new StringEntity(content, "UTF-8");
            request.setEntity(se);
            HttpResponse response = httpclient.execute(request);
            is = response.getEntity().getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return is;
    }
	
	/**
	 * Disconnect errors are ignored, and con is cleared in finally, so a second call does nothing.
	 */
	public void closeGetConnection() {
		if (con != null) {
			try {
				con.disconnect();
			} catch (Exception ex) {
			} finally {
				con = null;
			}
		}
	}
	
	/**
	 * Aborts httppost unless it is already aborted, then clears the field whether or not abort
	 * threw.
	 */
	public void closePostConnection(){
		if(httppost != null){
			try {
				if(httppost.isAborted() == false) httppost.abort();
			} catch (Exception ex){
			} finally {
				httppost = null;
			}
		}
	}
}
