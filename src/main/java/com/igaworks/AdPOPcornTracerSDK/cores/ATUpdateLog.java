/*
 * Holds the SDK version string that every tracking query sends as "version".
 */
package com.igaworks.AdPOPcornTracerSDK.cores;

public class ATUpdateLog {
	public static String VERSION = "2.1.3";
}
