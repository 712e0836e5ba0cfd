package com.igaworks.AdPOPcornTracerSDK.cores;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * An HttpThread that sends over TLS only: a URL that is not https fails instead of going out
 * in clear.
 */
public class HttpsThread extends HttpThread
{
	public HttpsThread(String name, String url, int tryCount)
	{
		super(name, url, tryCount);
	}

	@Override
	protected HttpURLConnection open(URL url) throws IOException
	{
		HttpURLConnection connection = super.open(url);
		if (!(connection instanceof HttpsURLConnection))
		{
			throw new IOException("not an HTTPS URL: " + url);
		}
		return connection;
	}
}
