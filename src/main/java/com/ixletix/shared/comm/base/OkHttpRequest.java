/*
 * Base of the app's server requests: runs the request over OkHttp with the method, body and
 * headers the subclass set. A 2xx reply goes to onRequestFinished(Response), which subclasses
 * override to parse the body; any other status becomes a RequestError carrying the HTTP status and
 * the server's "code" and "message" from a JSON error body. GET requests never send a body.
 */
package com.ixletix.shared.comm.base;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixletix.shared.utilities.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;
import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class OkHttpRequest extends HttpRequest {
    /**
     * Shared base client: each execute() calls newBuilder() on it, and in OkHttp the derived
     * client shares this client's connection pool and dispatcher while taking its own timeouts.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * Defaults to the runtime subclass's simple name, so every subclass gets a distinct prefix in
     * the log lines written by readError and onRequestFinished.
     */
    public String RequestName = getClass().getSimpleName();
    /**
     * Left null when the subclass sets none; execute() then sends an empty body for methods that
     * allow one.
     */
    private RequestBody mRequestBody;
    /**
     * set() replaces any earlier value under the same name, so calling setHeader twice for one
     * header keeps only the last value.
     */
    private final Headers.Builder mHeaderBuilder = new Headers.Builder();
    /**
     * Volatile so that stopRequest, which may run on a thread other than execute's, sees the Call
     * that execute created.
     */
    private volatile Call mCall;

    public OkHttpRequest(long id, String url) {
        super(id, url);
    }

    protected void setRequestBody(RequestBody body) {
        mRequestBody = body;
    }

    protected void setHeader(String name, String value) {
        mHeaderBuilder.set(name, value);
    }

    @Override
    protected void execute() throws Exception {
        if (isStop) {
            return;
        }
        // A null mType falls back to GET; otherwise the enum constant's name is used as the HTTP
        // method, e.g. POST.
        String method = mType == null ? "GET" : mType.name();
        RequestBody body = null;
        // OkHttp's Request.Builder.method rejects a body for GET and HEAD and demands one for
        // methods such as POST, so a body is attached only when the method permits it, and an
        // empty one is used if none was set.
        if (HttpMethod.permitsRequestBody(method)) {
            body = mRequestBody != null ? mRequestBody : RequestBody.create(null, new byte[0]);
        }
        OkHttpClient client = sClient.newBuilder()
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
        Response response = null;
        RequestError error = null;
        // The request is built inside the try so that an invalid URL, which makes url() throw
        // IllegalArgumentException, becomes an EXCEPTION error instead of escaping execute().
        try {
            mCall = client.newCall(new okhttp3.Request.Builder()
                    .url(getUrl())
                    .headers(mHeaderBuilder.build())
                    .method(method, body)
                    .build());
            response = mCall.execute();
            mStatusCode = response.code();
        } catch (SocketTimeoutException e) {
            error = new RequestError(RequestError.ErrorType.TIMEOUT, mStatusCode, e.getMessage());
        } catch (IOException e) {
            error = new RequestError(RequestError.ErrorType.CONNECTION, mStatusCode, e.getMessage());
        } catch (IllegalArgumentException e) {
            error = new RequestError(RequestError.ErrorType.EXCEPTION, mStatusCode, e.getMessage());
        }
        // The finally below closes the response and calls stopRequest on every path through this
        // block, including the early return when stopped.
        try {
            if (isStop) {
                return;
            }
            // error == null means mCall.execute() returned, so response is non-null here;
            // isSuccessful covers status 200 to 299.
            if (error == null && response.isSuccessful()) {
                // The response is closed in the finally right after this call, so an override has
                // to read the body before it returns.
                onRequestFinished(response);
                return;
            }
            if (error == null) {
                error = readError(response);
            }
            onRequestFail(error);
        } finally {
            if (response != null) {
                response.close();
            }
            stopRequest();
        }
    }

    /**
     * Starts from code "" and the HTTP reason phrase, then overrides them from the JSON body. For
     * example, a 404 whose body is {"code":"x","message":"y"} gives RequestError(EXCEPTION, 404,
     * "y") with error code "x".
     */
    private RequestError readError(Response response) {
        String code = "";
        String message = response.message();
        try {
            // An empty body makes Gson return null, which keeps the defaults. A body that is not a
            // JSON object throws and is caught below, leaving the defaults in place as well.
            JsonObject json = new Gson().fromJson(response.body().string(), JsonObject.class);
            if (json != null) {
                JsonElement c = json.get("code");
                JsonElement m = json.get("message");
                code = c == null || c.isJsonNull() ? "" : c.getAsString();
                // If "message" is an object or array, getAsString throws after code has already
                // been set, so the server code is kept while the reason phrase stays as the
                // message.
                message = m == null || m.isJsonNull() ? message : m.getAsString();
            }
        } catch (Exception e) {
            Logger.d("OkHttpRequest", RequestName + " error body not JSON: " + e.getMessage());
        }
        RequestError error = new RequestError(RequestError.ErrorType.EXCEPTION, response.code(), message);
        error.setErrorCode(code);
        return error;
    }

    @Override
    protected void stopRequest() throws Exception {
        // The volatile field is read once into a local, so the null check and cancel() act on the
        // same Call.
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
        super.stopRequest();
    }

    /**
     * The default only logs the status and URL; subclasses override it to parse the body.
     */
    protected void onRequestFinished(Response response) {
        Logger.d("OkHttpRequest", RequestName + " " + response.code() + " " + response.request().url());
    }
}
