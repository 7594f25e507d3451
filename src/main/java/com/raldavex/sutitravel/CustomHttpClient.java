package com.raldavex.sutitravel;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Blocking HTTP calls for the airport search, login, bookings and upcoming trips. Each returns
 * the reply body as text ("" when the reply has none). Network errors are thrown to the caller,
 * which runs these off the UI thread and catches them.
 */
public class CustomHttpClient {

    // 200000 ms is 200 seconds, for both the connect timeout and the socket read timeout.
    private static final int TIMEOUT_MILLISEC = 200000;

    /**
     * Plain GET of url. The caller encodes the typed search text; a space left in url is sent
     * as %20.
     */
    public static String executeHttpGet(String url) throws IOException {
        return execute(new HttpGet(url.replace(" ", "%20")));
    }

    /**
     * Logs in with a user name and password that are already encrypted by the caller. The reply
     * holds access_token on success, error otherwise.
     */
    public static String executeHttpPostLogin(String userName, String password, String baseUrl)
            throws IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("userName", userName);
        body.put("password", password);
        return executePost(baseUrl + "b2c/user/login", body.toString());
    }

    /**
     * All bookings of the user with this token.
     */
    public static String executeHttpPostBookings(String token, String baseUrl) throws IOException {
        return executePost(baseUrl + "b2c/authUser/flight/myBookings?access_token=" + token, "{}");
    }

    /**
     * Bookings of the user with this token that have not flown yet.
     */
    public static String executeHttpPostUpcomingTrips(String token, String baseUrl) throws IOException {
        return executePost(baseUrl + "b2c/authUser/flight/upcomingTrips?access_token=" + token, "{}");
    }

    private static String executePost(String url, String json) throws IOException {
        HttpPost post = new HttpPost(url);
        StringEntity entity = new StringEntity(json, HTTP.UTF_8);
        entity.setContentType("application/json");
        post.setEntity(entity);
        return execute(post);
    }

    private static String execute(HttpUriRequest request) throws IOException {
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIMEOUT_MILLISEC);
        try {
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            return entity == null ? "" : EntityUtils.toString(entity, HTTP.UTF_8);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
