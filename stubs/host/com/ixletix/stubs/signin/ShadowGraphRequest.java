/*
 * Stand-in for Facebook's Graph API, which can't be reached here: a Robolectric shadow of
 * GraphRequest whose "me" request answers, asynchronously, the fields asked of the stand-in Facebook
 * account (id, email, name) when made with its access token.
 */
package com.ixletix.stubs.signin;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(GraphRequest.class)
public class ShadowGraphRequest {

    @RealObject
    private GraphRequest request;

    @Implementation
    public GraphRequestAsyncTask executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> request.getCallback().onCompleted(answer()));
        // Null here; the SDK's executeAsync returns the task it starts.
        return null;
    }

    private GraphResponse answer() {
        String token = request.getAccessToken() == null ? null : request.getAccessToken().getToken();
        // Any path but "me", or any other token, gets error 190 here, unlike the Graph API.
        if (!"me".equals(request.getGraphPath()) || !("stand-in-token-" + ShadowLoginManager.ID).equals(token)) {
            return new GraphResponse(request, null, new FacebookRequestError(190, "OAuthException", "Invalid OAuth access token."));
        }
        String fields = request.getParameters().getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id": me.put("id", ShadowLoginManager.ID); break;
                    case "email": me.put("email", ShadowLoginManager.EMAIL); break;
                    case "name": me.put("name", ShadowLoginManager.FIRST + " " + ShadowLoginManager.LAST); break;
                    default: break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GraphResponse(request, null, me.toString(), me);
    }
}
