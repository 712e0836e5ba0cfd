/*
 * Stand-in for the Unity engine's activity, which draws the game's screens. The engine is not
 * rebuilt: this is a plain Activity that the game's activities extend.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity
{
}
