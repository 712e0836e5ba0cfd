/*
 * Stand-in for the maker's Peppermint platform and sign-in service, which can't be had. Each
 * request returns 0 and answers its callback with a JSON of what it was asked: the call's name and
 * its arguments.
 */
package com.daldavel.peppermint;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Peppermint
{
	private static final String TAG = "Peppermint";

	public Peppermint(Activity activity)
	{
	}

	public int initialize(String appId, String gameIndex, boolean useTestServer)
	{
		Log.i(TAG, "initialize(" + appId + ", " + gameIndex + ", " + useTestServer + ")");
		return 0;
	}

	public int uninitialize()
	{
		Log.i(TAG, "uninitialize()");
		return 0;
	}

	public int auth(PeppermintCallback callback)
	{
		return answer(callback, "auth");
	}

	public int logout(PeppermintCallback callback)
	{
		return answer(callback, "logout");
	}

	public int guestAcquireUid(PeppermintCallback callback)
	{
		return answer(callback, "guestAcquireUid");
	}

	public int guestBind(String guestUid, String candidateUid, PeppermintCallback callback)
	{
		return answer(callback, "guestBind", guestUid, candidateUid);
	}

	public int showDialog(String relativePath, PeppermintCallback callback)
	{
		return answer(callback, "showDialog", relativePath);
	}

	public int asyncRequest(String requestName, JSONObject params, PeppermintCallback callback)
	{
		return answer(callback, "asyncRequest", requestName, params);
	}

	public int fBOpenActiveSession(boolean allowLoginUI, JSONObject params, PeppermintCallback callback)
	{
		return answer(callback, "fBOpenActiveSession", allowLoginUI, params);
	}

	public int fBShowDialog(String action, JSONObject params, PeppermintCallback callback)
	{
		return answer(callback, "fBShowDialog", action, params);
	}

	public int fBAsyncRequest(String requestName, JSONObject params, PeppermintCallback callback)
	{
		return answer(callback, "fBAsyncRequest", requestName, params);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
	}

	private int answer(PeppermintCallback callback, String call, Object... args)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("call", call);
			json.put("args", new JSONArray(Arrays.asList(args)));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		Log.i(TAG, call + " -> " + json);
		callback.run(json);
		return 0;
	}
}
