/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest. No network: Graph is answered from
 * the user signed in through FacebookSdk.signInUser, and only for that user's token. "/me/" answers
 * the requested fields of id and name, "/<id>/picture" answers data.url with the user's picture
 * file (a local file: URL); anything else, or no valid token, answers an error. executeAsync
 * answers on the main thread afterwards, as the real SDK's callback does.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = executeAndWait();
                if (callback != null) callback.onCompleted(response);
            }
        });
    }

    public GraphResponse executeAndWait() {
        FacebookSdk.User user = FacebookSdk.getSignedInUser();
        if (user == null || accessToken == null || !user.token.equals(accessToken.getToken())
                || !user.id.equals(accessToken.getUserId()) || accessToken.isExpired()) {
            return error(190, "An active access token must be used to query information about the current user.");
        }
        String path = graphPath == null ? "" : graphPath.replaceAll("^/+|/+$", "");
        try {
            if (httpMethod == HttpMethod.GET && (path.equals("me") || path.equals(user.id))) {
                String fields = parameters.getString("fields", "id,name");
                List<String> wanted = Arrays.asList(fields.split("\\s*,\\s*"));
                JSONObject me = new JSONObject();
                // The id is put in only when asked for, while real Graph returns a node's id even
                // when fields leaves it out.
                if (wanted.contains("id")) me.put("id", user.id);
                if (wanted.contains("name")) me.put("name", user.name);
                return new GraphResponse(me, null);
            }
            // data.url is answered whatever the redirect parameter says. Real Graph gives it only
            // with redirect=false and otherwise redirects to the image.
            if (httpMethod == HttpMethod.GET && (path.equals("me/picture") || path.equals(user.id + "/picture"))
                    && user.picture != null) {
                JSONObject data = new JSONObject();
                data.put("url", user.picture.toURI().toString());
                data.put("is_silhouette", false);
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
        } catch (JSONException e) {
            return error(1, e.toString());
        }
        return error(803, "(#803) Some of the aliases you requested do not exist: " + path);
    }

    private GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, message));
    }
}
