/*
 * Forwards an SDK JSON callback to Unity: each instance keeps a target game object and method
 * name, and run sends the JSON as text, or an empty string when it is null, through
 * UnitySendMessage.
 */
package com.daldavel.fantasticheroes.normal.freefull.google.global.android.common;

import com.daldavel.peppermint.PeppermintCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

class HubUnityCallback implements PeppermintCallback
{
	private String _gameObjectName	= null;
	private String _callbackName	= null;

    public HubUnityCallback(String gameObjectName, String callbackName)
    {
		_gameObjectName	= gameObjectName;
		_callbackName	= callbackName;
    }

	@Override
	public void run(JSONObject json)
	{
		String param;

		if (json == null)
		{
			param = "";
		}
		else
		{
			param = json.toString();
		}
		UnityPlayer.UnitySendMessage(_gameObjectName, _callbackName, param);
	}
}
