/*
 * Runs QueueItem tasks on a fixed-size thread pool whose waiting line is a priority queue that
 * takes smaller priority values first. addQueueItem stamps each item with a priority and with this
 * manager's tag, then hands it to the executor; items beyond the busy threads wait in
 * mPriorityQueue. Cancellation covers two sets: waiting items are removed from the queue, and
 * running ones are destroyed through the per-tag registry in QueueItem. stopAllItems shuts the
 * pool down and builds a fresh queue and executor under the same tag.
 */
package zk.android.queue;

import android.util.Log;

import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityQueueManager {
    private static final String TAG = PriorityQueueManager.class.getSimpleName();

    public static boolean DEBUG = false;

    protected PriorityBlockingQueue<Runnable> mPriorityQueue;

    protected LinkedBlockingQueue<Runnable> mQueue;
    protected ExecutorService mExecutor;

    protected int ThreadPoolSize = 1;
    protected int initialCapacity = 10;
    protected int keepAliveTime = 100;
    /**
     * Identity string of this manager, used as the key into QueueItem's running registry; it stays
     * the same across stopAllItems.
     */
    protected final String mQueueTag = this.toString();

    public PriorityQueueManager() {
        initQueue();
    }


    public PriorityQueueManager(int threadPoolSize) {
        this.ThreadPoolSize = threadPoolSize;
        initQueue();
    }

    public PriorityQueueManager(int threadPoolSize, int keepAliveTime) {
        this.ThreadPoolSize = threadPoolSize;
        this.keepAliveTime = keepAliveTime;
        initQueue();
    }

    private void initQueue() {
        // Core and maximum size are equal, so the pool never grows past ThreadPoolSize and extra
        // items wait in the queue. execute stores the items themselves, which is why queue entries
        // can be cast back to QueueItem.
        mPriorityQueue = new PriorityBlockingQueue<>(initialCapacity, new ComparePriority());
        mExecutor = new ThreadPoolExecutor(ThreadPoolSize, ThreadPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, mPriorityQueue);
    }

    public void addQueueItem(QueueItem requestQueue) {
        // The default priority is the current time in milliseconds, so items added earlier run
        // first.
        addQueueItem(requestQueue, System.currentTimeMillis());
    }

    public synchronized void addQueueItem(QueueItem requestQueue, long priority) {
        // contains relies on QueueItem.equals, so an item matching one that is still waiting is
        // dropped; running items are not in the queue and don't block a re-add. The tag is set
        // before execute because run registers the item under it.
        if (requestQueue != null && !mPriorityQueue.contains(requestQueue)) {
            requestQueue.setPriority(priority);
            requestQueue.setQueueTag(mQueueTag);
            mExecutor.execute(requestQueue);
        }
        if (DEBUG) {
            DEBUG("Queue=" + mPriorityQueue.size());
        }
    }

    public synchronized void stopAllItems() {
        try {
            mPriorityQueue.clear();
            // shutdownNow interrupts running workers and removeAllRunning then destroys those
            // items. The executor is unusable afterwards, hence the new one from initQueue.
            mExecutor.shutdownNow();
            QueueItem.removeAllRunning(mQueueTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initQueue();
    }

    /**
     * It will cancel item when if item is running , and if not in queue, or
     * running, it will do nothing
     */
    public synchronized void removeQueueItem(long id) {
        // Looks among waiting items first, then asks the running registry, which destroys a
        // running match.
        QueueItem item = null;
        Iterator<Runnable> mIte = mPriorityQueue.iterator();
        while (mIte.hasNext()) {
            QueueItem next = (QueueItem) mIte.next();
            if (next.getId() == id) {
                item = next;
                break;
            }
        }

        if (item == null) {
            try {
                item = QueueItem.removeQueueItem(mQueueTag, id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (item == null) {
            // With no match anywhere, a placeholder with the same id is built for the remove
            // below; it then removes nothing.
            item = new QueueItem(id) {

                @Override
                public void execute() {
                }

                @Override
                protected void stopQueueItem() throws Exception {
                }
            };
        }

        Iterator<Runnable> mRemoveIte = mPriorityQueue.iterator();
        while (mRemoveIte.hasNext()) {
            if (mRemoveIte.next() == item) {
                mRemoveIte.remove();
                break;
            }
        }
        if (DEBUG) {
            DEBUG("removeRequest=" + id);
            printQueue();
        }
    }

    public int getPriorityQueueSize() {
        return mPriorityQueue.size();
    }

    private void printQueue() {
        DEBUG("========S========");
        Iterator<Runnable> iterator = mPriorityQueue.iterator();
        while (iterator.hasNext()) {
            QueueItem next = (QueueItem) iterator.next();
            DEBUG("id=" + next.getId());
        }
        DEBUG("========E========");
    }

    private void DEBUG(String str) {
        if (DEBUG) {
            Log.e(TAG, str);
        }
    }

    /**
     * Sorts in ascending order of priority value; ties have no defined order.
     */
    private static class ComparePriority<T extends QueueItem> implements Comparator<T> {
        @Override
        public int compare(T pQueue1, T pQueue2) {
            return ((QueueItem) pQueue1).getPriority()
                    .compareTo(((QueueItem) pQueue2).getPriority());
        }
    }
}
