/*
 * Stand-in for the callback of the maker's Peppermint platform SDK: it gets each answer as JSON.
 */
package com.daldavel.peppermint;

import org.json.JSONObject;

public interface PeppermintCallback
{
	void run(JSONObject json);
}
