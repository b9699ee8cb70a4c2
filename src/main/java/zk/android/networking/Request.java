/*
 * A queue item that runs as a network request: it turns the queue's start, success and end
 * callbacks into a RequestListener's, adds the failure callback, and holds the timeouts and
 * status code that HttpRequest works with.
 */
package zk.android.networking;

import zk.android.queue.QueueItem;

/**
 * Subclasses supply stopRequest, and the queue's stop reaches it through stopQueueItem.
 */
public abstract class Request extends QueueItem {

    /**
     * The timeouts and the status code are protected and non-final, so a subclass can change them
     * for each request.
     */
    protected int CONNECTION_TIMEOUT = 15000;
    protected int READ_TIMEOUT = 30000;
    protected int mStatusCode;

    /**
     * This is kept beside the queue listener because onFail has no counterpart there and needs the
     * RequestListener itself.
     */
    private RequestListener mRequestListener;

    public interface RequestListener {
        void onStart(Request request);

        void onEnd(Request request);

        void onFail(Request request, RequestError error);

        void onSuccess(Request request, Object data);
    }

    protected Request(long id) {
        super(id);
    }

    public static long generateRequestId(Class<?> clazz, boolean isSameClass) {
        return generateQueueItemId(clazz, isSameClass);
    }

    /**
     * A null listener clears both this field and the queue listener, and a new call replaces both.
     * Each wrapped callback passes this Request to the listener, not the QueueItem argument.
     */
    public void setRequestListener(RequestListener listener) {
        mRequestListener = listener;
        setQueueItemListener(listener == null ? null : new QueueItemListener() {
            @Override
            public void onStart(QueueItem item) {
                listener.onStart(Request.this);
            }

            @Override
            public void onSuccess(QueueItem item, Object data) {
                listener.onSuccess(Request.this, data);
            }

            @Override
            public void onEnd(QueueItem item) {
                listener.onEnd(Request.this);
            }
        });
    }

    /**
     * An exception thrown by the listener is printed and dropped, so a faulty callback does not
     * escape into the code that reported the failure.
     */
    protected void onFail(RequestError error) {
        if (mRequestListener != null) {
            try {
                mRequestListener.onFail(this, error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract void stopRequest() throws Exception;

    @Override
    protected void stopQueueItem() throws Exception {
        stopRequest();
    }
}
