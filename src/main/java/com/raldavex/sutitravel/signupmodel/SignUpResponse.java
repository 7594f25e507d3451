/*
 * Parses a sign-up response JSON string into a status code and a status message, both held as
 * strings.
 */
package com.raldavex.sutitravel.signupmodel;

import org.json.JSONObject;

public class SignUpResponse {

    private String mStatusCode;
    private String statusMessage;

    public String getmStatusCode() {
        return mStatusCode;
    }

    public void setmStatusCode(String mStatusCode) {
        this.mStatusCode = mStatusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public SignUpResponse(String responseString) {

        // A null or absent field becomes the empty string; if the string is not valid JSON, the
        // exception is swallowed and both fields stay null.
        try {
            JSONObject responseObject = new JSONObject(responseString);

            mStatusCode = responseObject.isNull("statusCode") ? "" : responseObject.getString("statusCode");
            statusMessage = responseObject.isNull("statusMessage") ? "" : responseObject.getString("statusMessage");


        }
        catch (Exception e){

        }

    }
}
