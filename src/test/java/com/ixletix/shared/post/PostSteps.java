/*
 * Reaches the test server over plain HTTP without going through the app. send posts a form and
 * parses the JSON answer, postByAnother chains sign-up calls into a post by a second user, and
 * serverPosts reads the post list back. postByAnother's calls must run in order, because verify
 * returns the auth token that the later calls carry.
 */
package com.ixletix.shared.post;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixletix.Launch;
import com.ixletix.shared.comm.base.CommAPI;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Steps the posts tests share. */
final class PostSteps {

    private PostSteps() {
    }

    /** A form POST to the server stand-in, as another phone sends it; the answer's JSON. */
    static JsonObject send(String url, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // fields is a flat array of name, value pairs, so an odd count makes fields[i + 1] throw.
        // Only the values are URL-encoded, and names go as given. For example, send(url, "a", "x
        // y", "b", "1") posts a=x+y&b=1.
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a refused request fails the test
        // instead of being parsed.
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** Another user, signed up on another phone, writes a post. */
    static void postByAnother(String email, String name, String title, String content) throws Exception {
        send(CommAPI.getLoginURL(), "source_from", "email", "email", email);
        // The PIN comes from Launch.pinFor for the same email, and the verify answer's auth_token
        // is reused by the two calls below.
        String token = send(CommAPI.getVerifyURL(), "type", "email", "email", email, "pin", Launch.pinFor(email)).get("auth_token").getAsString();
        send(CommAPI.getMeInfoURL(), "auth_token", token, "name", name);
        send(CommAPI.getPostsCreateURL(), "auth_token", token, "title", title, "content", content);
    }

    /** The posts the server holds, as its HTTP API lists them. */
    static String serverPosts() throws Exception {
        // The posts URL is a format string, filled with the access key, the key id and page 1.
        try (InputStream in = new URL(String.format(CommAPI.getPostsURL(), CommAPI.getAccessKey(), CommAPI.getKeyId(), 1)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

}
