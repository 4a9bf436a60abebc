/*
 * Apache HttpClient subclass whose connection manager is built lazily by the base class through
 * createClientConnectionManager. That hook registers plain http on port 80 and https on port 443,
 * writes pool limits and protocol settings into the class-wide static params, and hands them to a
 * thread-safe connection manager.
 */
package com.evvavo.sdk.android.datasource.server;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class MyHTTPClient extends DefaultHttpClient {

	/**
	 * Shared by every instance and rewritten each time a connection manager is created; it is a
	 * different object from the params passed to the constructor.
	 */
	final static protected HttpParams params = new BasicHttpParams();

	public MyHTTPClient(HttpParams params) {
		super(params);
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// Caps the pool at one connection overall and one per route, so a client holds at most one
		// open connection at a time.
		MyHTTPClient.params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 1);
		MyHTTPClient.params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(1));
		// With expect-continue off, the request body is sent at once instead of waiting for a 100
		// Continue reply.
		MyHTTPClient.params.setParameter("http.protocol.expect-continue", false);

		HttpProtocolParams.setUserAgent(MyHTTPClient.params, "android-client-v1.0");
		HttpProtocolParams.setVersion(MyHTTPClient.params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(MyHTTPClient.params, "utf8");

		return new ThreadSafeClientConnManager(MyHTTPClient.params, registry);
	}

}
