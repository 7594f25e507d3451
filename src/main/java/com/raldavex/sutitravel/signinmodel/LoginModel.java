package com.raldavex.sutitravel.signinmodel;

import org.json.JSONObject;

/**
 * The login reply: access_token on success, error on failure. A missing, null or empty field
 * stays the literal "", which callers compare by reference.
 */
public class LoginModel {

    private String access_token = "";
    private String error = "";

    public LoginModel(JSONObject reply) {
        String value = reply.optString("access_token", "");
        if (!reply.isNull("access_token") && value.length() > 0)
            access_token = value;
        value = reply.optString("error", "");
        if (!reply.isNull("error") && value.length() > 0)
            error = value;
    }

    public String getError() {
        return error;
    }

    public String getAccess_token() {
        return access_token;
    }
}
