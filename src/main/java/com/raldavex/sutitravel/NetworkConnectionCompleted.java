/*
 * Callback receiving a finished request's JSON reply and a timeout flag.
 */
package com.raldavex.sutitravel;

import org.json.JSONObject;

public interface NetworkConnectionCompleted {
    public NetworkConnectionCompleted networkConnectionCompleted(JSONObject json,boolean timeoutOccured);
}
