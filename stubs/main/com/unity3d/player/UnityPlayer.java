/*
 * Stand-in for the Unity engine's player: UnitySendMessage is how the game's scripts get answers
 * from Java. Here it prints the three values to the log.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("UnitySendMessage", gameObject + "." + method + "(" + message + ")");
	}
}
