/*
 * Package-private callback receiving a request's JSON reply and timeout flag, returning nothing.
 */
package com.raldavex.sutitravel;

import org.json.JSONObject;

interface NetworkConnectionFinished {
    public void networkConnectionFinished(JSONObject json,boolean timeoutOccured);
}
