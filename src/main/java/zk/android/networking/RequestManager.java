/*
 * The queue the app's requests run on: a few worker threads, lower priority values first.
 */
package zk.android.networking;

import zk.android.queue.PriorityQueueManager;

public class RequestManager extends PriorityQueueManager {

    public RequestManager() {
        super(3);
    }

    public void addRequest(Request request, int priority) {
        addQueueItem(request, priority);
    }

    public void removeRequest(long id) {
        removeQueueItem(id);
    }

    public void stopRequests() {
        stopAllItems();
    }
}
