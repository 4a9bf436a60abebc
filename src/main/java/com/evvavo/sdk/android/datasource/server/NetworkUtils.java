/*
 * Sends JSON bodies to the ad server by HTTP POST and returns the reply as text. A lazily created
 * shared instance exposes one method per endpoint, each passing its URL from NetworkConfig and the
 * caller's JSON to makeAPIPostRequest. That method opens a fresh MyHTTPClient, asks for gzip,
 * inflates the reply when the server marks it as gzip, and shuts the client down afterwards. Any
 * exception during the request reaches the caller as a ServerException.
 */
package com.evvavo.sdk.android.datasource.server;

import com.evvavo.sdk.android.AdsLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkUtils {
	private static final String GZIP = "gzip";
	private static final String ACCEPT_ENCODING = "Accept-Encoding";
	private static final String CONTENT_ENCODING = "Content-Encoding";

	private static NetworkUtils instance;

	public static NetworkUtils getInstance() {
		if (instance == null) {
			synchronized (NetworkUtils.class) {
				if (instance == null) {
					instance = new NetworkUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * Replaces the object getInstance returns; passing null makes the next getInstance call create
	 * a new one.
	 */
	public static void setInstance(NetworkUtils instance) {
		NetworkUtils.instance = instance;
	}

	public String click(String post) throws ServerException {
		return makeAPIPostRequest(NetworkConfig.getClick(), post);
	}

	public String externalReport(String post) throws ServerException {
		return makeAPIPostRequest(NetworkConfig.getExternalReport(), post);
	}

	public String getBanner(String post) throws ServerException {
		return makeAPIPostRequest(NetworkConfig.getGetBanner(), post);
	}

	public String impression(String post) throws ServerException {
		return makeAPIPostRequest(NetworkConfig.getImpression(), post);
	}

	/**
	 * Builds a new client on every call, so no connection is reused between requests; the finally
	 * block shuts its manager down whether the call returns or throws.
	 */
	public String makeAPIPostRequest(String url, String post) throws ServerException {
		InputStream is = null;
		BufferedReader reader = null;
		AdsLogger.Log(String.format("Thread name: %s, REQUEST: url %s [%s]", Thread.currentThread().getName(), url, post));
		HttpParams httpParameters = new BasicHttpParams();
		HttpClient httpclient = new MyHTTPClient(httpParameters);

		// Catches run from narrow to wide: the first three types are IOException subclasses, so
		// they must stay ahead of the IOException catch, and the last catch also wraps runtime
		// exceptions.
		try {
			// Both the connect wait and the read wait are capped at 15000 ms; a timeout is an
			// IOException and comes out as a ServerException.
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15000);
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
			HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
			HttpPost httppost = new HttpPost(url);
			StringEntity se = new StringEntity(post, "UTF-8");
			se.setContentEncoding("UTF-8");
			se.setContentType("application/json");
			httppost.addHeader(ACCEPT_ENCODING, GZIP);
			httppost.setEntity(se);

			HttpResponse response = httpclient.execute(httppost);
			Header contentEncoding = response.getFirstHeader(CONTENT_ENCODING);
			// Only a Content-Encoding of gzip, in any letter case, is inflated; any other header,
			// or none, reads the entity as it is.
			if (contentEncoding != null && GZIP.equalsIgnoreCase(contentEncoding.getValue())) {
				is = new GZIPInputStream(response.getEntity().getContent());
			} else {
				is = response.getEntity().getContent();
			}
			reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line breaks, so a reply sent as the two lines "ab" and "cd" is
			// returned as "abcd".
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			AdsLogger.Log(String.format("Thread name: %s, RESPONSE: %s", Thread.currentThread().getName(), sb));
			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			throw new ServerException(e.getMessage(), e);
		} catch (ClientProtocolException e) {
			throw new ServerException(e.getMessage(), e);
		} catch (UnknownHostException e) {
			// This branch keeps only the host text and does not attach the original exception as
			// the cause.
			throw new ServerException(String.format("Unknown host: %s", e.getMessage()));
		} catch (IOException e) {
			throw new ServerException(e.getMessage(), e);
		} catch (Exception e) {
			throw new ServerException(e.getMessage(), e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ignore) {}
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ignore) {}
			httpclient.getConnectionManager().shutdown();
		}
	}

	public String videoReport(String post) throws ServerException {
		return makeAPIPostRequest(NetworkConfig.getVideoReport(), post);
	}

}
