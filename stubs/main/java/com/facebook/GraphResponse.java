/* Stand-in for the Facebook SDK's com.facebook.GraphResponse: a Graph answer, JSON or an error. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final GraphRequest request;
    private final JSONObject graphObject;
    private final FacebookRequestError error;

    public GraphResponse(GraphRequest request, JSONObject graphObject, FacebookRequestError error) {
        this.request = request;
        this.graphObject = graphObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
