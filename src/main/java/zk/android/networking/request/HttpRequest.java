/*
 * Builds and runs one HTTP request over HttpURLConnection, then hands the response stream to a
 * success or failure callback. execute drives a fixed order: getUrl appends encoded query
 * parameters, a connection is opened, prepareConnection sets method and timeouts, prepareHeaders
 * applies headers, and prepareEntities writes a multipart or form-encoded body. The status code
 * then chooses between requestSuccess and requestFail. Parameters, headers and body fields are
 * gathered beforehand through the add methods into lists created on first use. The connection and
 * response stream live in fields so stopRequest can close them, and isStop silences callbacks once
 * the request is stopped.
 */
package zk.android.networking.request;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

public class HttpRequest extends Request
{

    public enum RequestType
    {
        POST, GET, PUT, DELETE
    }

    /**
     * Size in bytes (512 KiB) of the chunk buffer used to copy each upload file into the body.
     */
    protected static final int mBuffer = 0x80000;

    private static final String LINE_FEED = "\r\n";

    /**
     * Set on each run by execute and cleared by stopRequest; the prepare methods assume it is
     * non-null.
     */
    protected HttpURLConnection urlConnection = null;
    protected List<NameValuePair> mHeaders;
    protected List<NameValuePair> mEntities;
    protected List<NameValuePair> mFileEntities;
    protected RequestType mType;
    protected List<NameValuePair> mUrlParams;
    protected boolean mUseCaches = false;
    protected String mCharset = "UTF-8";
    /**
     * Multipart delimiter fixed when the object is created, so every part header and the closing
     * line use the same value.
     */
    protected String mBoundary = "===" + System.currentTimeMillis() + "===";
    /**
     * Holds whichever stream the response used, success or error, so stopRequest can close it.
     */
    protected InputStream mInputStream;
    protected String mURL;
    protected HttpRequest(long id, String url)
    {
        super(id);

        mURL = url;
    }

    protected void setRequestMethod(RequestType type)
    {
        mType = type;
    }

    /**
     * Returns mURL unchanged when there are no query parameters. Otherwise it joins them as
     * name=value pairs separated by &, encoding each side with mCharset, and appends them after a
     * ?. For example, pairs q="a b" and n="1" give url + "?q=a+b&n=1". The result is also stored
     * back into mURL.
     */
    protected String getUrl() throws UnsupportedEncodingException
    {
        if ((mUrlParams == null) || (mUrlParams.size() < 1))
        {
            return mURL;
        }
        StringBuilder paramString = new StringBuilder();
        boolean isFirst = true;
        for (NameValuePair pair : mUrlParams)
        {
            if (isFirst)
            {
                isFirst = false;
            }
            else
            {
                paramString.append("&");
            }
            paramString.append(URLEncoder.encode(pair.getName(), mCharset));
            paramString.append("=");
            paramString.append(URLEncoder.encode(pair.getValue(), mCharset));
        }
        mURL += "?" + paramString.toString();
        return mURL;
    }

    /**
     * Output is enabled only for POST and PUT, so GET and DELETE never get a body stream. With no
     * type set, the connection keeps its default method.
     */
    protected void prepareConnection() throws ProtocolException
    {

        if (mType != null)
        {
            urlConnection.setRequestMethod(mType.name());

            if ((mType == RequestType.POST) || (mType == RequestType.PUT))
            {
                urlConnection.setDoOutput(true);
            }
        }
        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
        urlConnection.setReadTimeout(READ_TIMEOUT);
        urlConnection.setUseCaches(mUseCaches);
        urlConnection.setDoInput(true);
    }

    public RequestType getRequestType()
    {
        return mType;
    }

    /**
     * Writes CONNECTION_TIMEOUT, which prepareConnection reads, so the change applies only to
     * connections prepared after the call.
     */
    public void setConnectionTimeout(int time)
    {
        CONNECTION_TIMEOUT = time;
    }

    public void setReadTimeout(int time)
    {
        READ_TIMEOUT = time;
    }

    /**
     * Parameters keep insertion order and duplicates; getUrl emits every entry, so adding the same
     * key twice sends it twice.
     */
    protected synchronized void addUrlParameter(String key, String value)
    {
        if (mUrlParams == null)
        {
            mUrlParams = new ArrayList<>();
        }
        mUrlParams.add(new BasicNameValuePair(key, value));
    }

    protected synchronized void addHeader(String key, String value)
    {
        if (mHeaders == null)
        {
            mHeaders = new ArrayList<>();
        }
        mHeaders.add(new BasicNameValuePair(key, value));
    }

    /**
     * Body fields are sent as text parts when file entities exist, and form-encoded otherwise.
     */
    protected synchronized void addEntity(String key, String value)
    {
        if (mEntities == null)
        {
            mEntities = new ArrayList<>();
        }
        mEntities.add(new BasicNameValuePair(key, value));
    }

    protected synchronized void addFileEntity(String name, String path)
    {
        if (mFileEntities == null)
        {
            mFileEntities = new ArrayList<>();
        }
        mFileEntities.add(new BasicNameValuePair(name, path));
    }

    /**
     * Custom headers are applied first, so for a POST or PUT with files the multipart Content-Type
     * written afterwards replaces any Content-Type given through addHeader. These properties must
     * be set before prepareEntities opens the output stream, because that connects.
     */
    protected void prepareHeaders()
    {

        if (mHeaders != null)
        {
            for (NameValuePair pair : mHeaders)
            {
                urlConnection.setRequestProperty(pair.getName(), pair.getValue());
            }
        }
        if ((mType == RequestType.POST) || (mType == RequestType.PUT))
        {
            if ((mFileEntities != null) && (mFileEntities.size() > 0))
            {

                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
            }
        }
    }

    @SuppressWarnings("resource")
    protected void prepareEntities() throws Exception
    {
        // GET and DELETE send no body.
        if ((mType == RequestType.GET) || (mType == RequestType.DELETE))
        {
            return;
        }
        OutputStream stream = null;
        Writer writer = null;

        try
        {
            // Opening the output stream connects the request, so everything set by
            // prepareConnection and prepareHeaders must already be in place.
            stream = new DataOutputStream(urlConnection.getOutputStream());
            if ((mFileEntities != null) && (mFileEntities.size() > 0))
            {

                writer = new PrintWriter(new OutputStreamWriter(stream, mCharset), true);

                if ((mEntities != null) && (mEntities.size() > 0))
                {
                    for (NameValuePair pair : mEntities)
                    {
                        // Each text field becomes one part: a boundary line, a disposition with
                        // the field name, a text/plain content type, a blank line, then the value.
                        writer.append("--" + mBoundary);
                        writer.append(LINE_FEED);
                        writer.append("Content-Disposition: form-data; name=\"" + pair.getName() + "\"");
                        writer.append(LINE_FEED);
                        writer.append("Content-Type: text/plain; charset=" + mCharset);
                        writer.append(LINE_FEED);
                        writer.append(LINE_FEED);
                        writer.append(pair.getValue());
                        writer.append(LINE_FEED);
                        writer.flush();
                    }
                }
                for (NameValuePair pair : mFileEntities)
                {
                    String value = pair.getValue();
                    value = value.replace("file://", "");
                    File uploadFile = new File(value);
                    // Missing files are skipped silently, so a request whose files all fail this
                    // check still sends its text parts and the closing boundary.
                    if (!uploadFile.exists())
                    {
                        continue;
                    }
                    writer.append("--" + mBoundary);
                    writer.append(LINE_FEED);
                    // The filename sent is the hash code of the stripped path rather than the
                    // file's real name.
                    writer.append("Content-Disposition: form-data; name=\"" + pair.getName() + "\"; filename=\"" + value.hashCode() + "\"");
                    writer.append(LINE_FEED);
                    writer.append("Content-Type: application/octet-stream");
                    writer.append(LINE_FEED);
                    writer.append(LINE_FEED);
                    // Pushes the part header out of the writer before raw file bytes go straight
                    // to stream; without this the header could land after the file data.
                    writer.flush();
                    FileInputStream inputStream = new FileInputStream(uploadFile);
                    try
                    {
                        int bytesRead;
                        byte[] buffer = new byte[mBuffer];
                        while ((bytesRead = inputStream.read(buffer)) != -1)
                        {
                            stream.write(buffer, 0, bytesRead);
                        }
                        stream.flush();
                    }
                    finally
                    {
                        inputStream.close();
                    }
                    writer.append(LINE_FEED);
                    writer.flush();
                }
                writer.append(LINE_FEED);
                writer.flush();
                // The boundary with a trailing -- closes the multipart body.
                writer.append("--" + mBoundary + "--");
                writer.append(LINE_FEED);
                writer.flush();
                return;
            }

            // With no files and no fields, the output stream is still opened and then closed, so a
            // POST or PUT goes out with an empty body.
            if ((mEntities == null) || (mEntities.size() < 1))
            {
                return;
            }

            writer = new BufferedWriter(new OutputStreamWriter(stream, mCharset));

            StringBuilder paramString = new StringBuilder();
            boolean isFirst = true;
            for (NameValuePair pair : mEntities)
            {
                // Pairs with a null or empty name or value are dropped. For example, a=1, b="" and
                // c="x y" encode to a=1&c=x+y. isFirst tracks the first kept pair, so no leading &
                // appears.
                if (pair.getName() == null || "".equals(pair.getName()) || pair.getValue() == null || "".equals(pair.getValue()))
                {
                    continue;
                }
                if (isFirst)
                {
                    isFirst = false;
                }
                else
                {
                    paramString.append("&");
                }
                paramString.append(URLEncoder.encode(pair.getName(), mCharset));
                paramString.append("=");
                paramString.append(URLEncoder.encode(pair.getValue(), mCharset));
                if (DEBUG)
                {
                    Log.e(TAG, "pair getName=" + pair.getName() + ", getValue=" + pair.getValue());
                }
            }
            writer.write(paramString.toString());

            writer.flush();

        } finally
        {
            // Runs on every way out of the body writing, including the early returns, so the
            // streams are released even when writing fails.
            if (writer != null)
            {
                writer.flush();
                writer.close();
            }
            if (stream != null)
            {
                stream.close();
            }
        }
    }

    protected void execute() throws Exception
    {

        try
        {
            // A request stopped before it starts opens no connection, but the finally block still
            // calls stopRequest.
            if (isStop)
            {
                return;
            }

            urlConnection = getHttpsURLConnection(getUrl());

            prepareConnection();

            prepareHeaders();

            prepareEntities();

            onConnectionReady();

            // Has no effect if writing the body already connected.
            urlConnection.connect();

            mStatusCode = urlConnection.getResponseCode();

            if (isStop)
            {
                return;
            }

            // Any status below 400 counts as success, redirects included. A status of 400 or above
            // reads the error stream and reports EXCEPTION with the status; the HTTP_OK test is
            // already covered by the range check.
            if ((mStatusCode == HttpURLConnection.HTTP_OK) || (mStatusCode < HttpURLConnection.HTTP_BAD_REQUEST))
            {
                mInputStream = urlConnection.getInputStream();
                requestSuccess(mInputStream);
            }
            else
            {
                mInputStream = urlConnection.getErrorStream();
                requestFail(new RequestError(RequestError.ErrorType.EXCEPTION, mStatusCode));
            }

        }
        catch (ConnectTimeoutException e)
        {
            // Each exception kind maps to an error type. mStatusCode is passed as it stands, which
            // is its earlier value if the failure came before the response code was read.
            e.printStackTrace();
            requestFail(new RequestError(RequestError.ErrorType.TIMEOUT, mStatusCode, e.getMessage()));
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            requestFail(new RequestError(RequestError.ErrorType.CONNECTION, mStatusCode, e.getMessage()));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            requestFail(new RequestError(RequestError.ErrorType.CONNECTION, mStatusCode, e.getMessage()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            requestFail(new RequestError(RequestError.ErrorType.EXCEPTION, mStatusCode, e.getMessage()));
        }
        finally
        {
            // Runs on every path, so the response stream is closed once execute returns; success
            // handlers must finish reading it before they return.
            stopRequest();
        }
    }

    /**
     * Plain URL.openConnection: the URL scheme decides the concrete connection class, and the cast
     * fails for schemes that are not HTTP.
     */
    protected HttpURLConnection getHttpsURLConnection(String url) throws Exception
    {
        final URL connUrl = new URL(url);
        return (HttpURLConnection) connUrl.openConnection();
    }

    /**
     * Errors while closing the stream are ignored and errors from disconnect are only printed.
     * Clearing both fields makes a repeat call a no-op, which matters because execute and
     * endQueueItem each call it.
     */
    protected void stopRequest() throws Exception
    {
        try
        {
            if (mInputStream != null)
            {
                mInputStream.close();
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        mInputStream = null;
        urlConnection = null;
        if (DEBUG)
        {
            Log.e(TAG, "stopRequest");
        }
    }

    /**
     * Ending the item also tears down the connection, so ending it from another thread aborts a
     * read in progress. When isStop is already set, the exception this causes in execute goes
     * unreported because requestFail checks isStop.
     */
    @Override
    protected void endQueueItem() throws Exception
    {
        super.endQueueItem();
        stopRequest();
    }

    /**
     * Drops the failure once the request is stopped, so a cancelled request reports nothing.
     */
    private final void requestFail(RequestError error) throws Exception
    {
        if (isStop)
        {
            return;
        }
        onRequestFail(error);
    }

    /**
     * Stores the stream before checking isStop, so stopRequest can still close it when the
     * callback is skipped.
     */
    private final void requestSuccess(InputStream inputStream)
    {
        mInputStream = inputStream;
        if (isStop)
        {
            return;
        }
        onRequestFinished(inputStream);
    }

    protected void onRequestFail(RequestError error) throws Exception
    {
        onFail(error);
    }

    protected void onRequestFinished(InputStream provider)
    {
        onSuccess(provider);
    }

    /**
     * Hook called after the body is written and before connect and the read of the response code;
     * it does nothing here.
     */
    protected void onConnectionReady()
    {
    }
}
