package com.igaworks.AdPOPcornTracerSDK.cores;

import android.util.Log;

/**
 * Writes the tracer's messages to android.util.Log. Level 0 is an error, and each level above it
 * one priority lower: 1 a warning, 2 info, 3 debug.
 */
public class ATLogger
{
	public void Logging(String tag, StackTraceElement[] trace, String message, int level)
	{
		Logging(tag, trace[0].getMethodName() + ":" + trace[0].getLineNumber() + " " + message, level);
	}

	public void Logging(String tag, String message, int level)
	{
		Log.println(Log.ERROR - level, tag, message);
	}
}
