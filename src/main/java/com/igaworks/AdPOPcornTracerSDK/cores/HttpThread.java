/*
 * Sends GET requests on its own thread. run opens the URL through open, reads the whole body and
 * passes it, decoded as UTF-8, to onResponse. An IOException on an attempt is logged and the next
 * attempt starts. After the last failure the thread ends without calling onResponse.
 */
package com.igaworks.AdPOPcornTracerSDK.cores;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one GET request to the URL on its own thread, trying up to the given number of times, and
 * hands the reply to onResponse.
 */
public class HttpThread extends Thread
{
	private final String url;
	private final int tryCount;

	public HttpThread(String name, String url, int tryCount)
	{
		super(name);
		this.url = url;
		this.tryCount = tryCount;
	}

	@Override
	public void run()
	{
		// A tryCount of 0 or less sends nothing; with 3, the log numbers the attempts 1 to 3.
		for (int i = 1; i <= tryCount; i++)
		{
			try
			{
				HttpURLConnection connection = open(new URL(url));
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;)
				{
					reply.write(buffer, 0, n);
				}
				in.close();
				onResponse(reply.toString("UTF-8"));
				// Returns after the first reply, so a success is never sent again.
				return;
			}
			catch (IOException e)
			{
				Log.w("[TRACER]", "request " + i + " of " + tryCount + " failed: " + e);
			}
		}
	}

	/**
	 * Subclasses override this to check the connection before it is used; HttpsThread throws here
	 * for any connection that is not HTTPS.
	 */
	protected HttpURLConnection open(URL url) throws IOException
	{
		return (HttpURLConnection) url.openConnection();
	}

	protected void onResponse(String response)
	{
	}
}
