/*
 * Stand-in for the push module's receiver: it posts the local push's notification and tells the
 * activity that registered with Push.
 */
package com.daldavel.module.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocalPushReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		int id = intent.getIntExtra("id", 0);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(Push.TAG, Push.TAG, NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, Push.TAG)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("message"))
				.setTicker(intent.getStringExtra("ticker"))
				.build();
		manager.notify(id, notification);
		Push.pending.remove(id);
		Log.i(Push.TAG, "notification " + id + ": " + intent.getStringExtra("title") + " / "
				+ intent.getStringExtra("message") + " / " + intent.getStringExtra("ticker"));
		if (Push.callback != null)
		{
			Push.callback.onReceivedLocalPush(0, Push.pending.size());
		}
	}
}
