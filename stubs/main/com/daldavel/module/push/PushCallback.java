/*
 * Stand-in for the push module's callback, which the game's activity implements.
 */
package com.daldavel.module.push;

public interface PushCallback
{
	void onReceivedGCMPush(int resultCode, int remainPush);

	void onReceivedLocalPush(int resultCode, int remainPush);
}
