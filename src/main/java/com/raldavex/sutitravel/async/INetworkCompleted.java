/*
 * Callbacks the async tasks invoke on completion, with the parsed JSON response or null.
 */
package com.raldavex.sutitravel.async;

import org.json.JSONException;
import org.json.JSONObject;

public interface INetworkCompleted {
	void networkConnectionFinished(JSONObject response);
	void networkConnectioncompleted(JSONObject response) throws JSONException;
}
