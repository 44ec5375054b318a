package com.bravoro.hexlink.support.feedback;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackResult {

    public final String fullUrl;
    public final String path;
    public final String ticketId;

    /**
     * The response must contain "url" and "short.id". If either is missing, a JSONException is
     * thrown. fullUrl is the support host followed by that path.
     */
    public FeedbackResult(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        this.fullUrl = "http://support.vendor.example" + json.getString("url");
        this.path = json.getString("url");
        this.ticketId = json.getJSONObject("short").getString("id");
    }
}
