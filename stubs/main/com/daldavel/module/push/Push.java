/*
 * Stand-in for the maker's push module. Local push does the real work: AlarmManager sends an
 * explicit broadcast to the named receiver after the given time, and LocalPushReceiver posts the
 * notification. GCM needs a server, so that part stays plain: nothing registers with it.
 */
package com.daldavel.module.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Push
{
	static final String TAG = "Push";

	/** The activity that gets onReceivedLocalPush, until unRegisterCallbackHandler or destroy. */
	static PushCallback callback;
	/** The local pushes still to come, by id. */
	static final Map<Integer, PendingIntent> pending = new HashMap<Integer, PendingIntent>();

	private Context context;
	private boolean useGcm;
	private boolean logged;
	private boolean operationOnRunning;

	public Push(Context context, boolean useGcm, boolean logged)
	{
		this.context = context;
		this.useGcm = useGcm;
		this.logged = logged;
		callback = (PushCallback) context;
	}

	public void setLogged(boolean logged)
	{
		this.logged = logged;
	}

	public void setOperationOnRunning(boolean operationOnRunning)
	{
		this.operationOnRunning = operationOnRunning;
	}

	public void registerLocalpush(int noticeId, String title, String message, String ticker, String displayType,
			String imageUrl, String sound, String target, long afterTime, String receiverClassName)
	{
		Intent intent = new Intent();
		intent.setClassName(context, receiverClassName);
		intent.putExtra("id", noticeId);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("ticker", ticker);
		PendingIntent operation = PendingIntent.getBroadcast(context, noticeId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + afterTime, operation);
		pending.put(noticeId, operation);
		Log.i(TAG, "local push " + noticeId + " in " + afterTime + " ms");
	}

	public void unRegisterLocalpush(int noticeId)
	{
		PendingIntent operation = pending.remove(noticeId);
		if (operation != null)
		{
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
		}
		Log.i(TAG, "local push " + noticeId + " cancelled");
	}

	public void unRegisterCallbackHandler()
	{
		callback = null;
	}

	public void destroy()
	{
		callback = null;
		Log.i(TAG, "destroyed (GCM " + useGcm + ", logged " + logged + ", on running " + operationOnRunning + ")");
	}
}
