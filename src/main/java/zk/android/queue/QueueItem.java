/*
 * Base unit of work for the queue: run performs start, execute and end in order. A static registry
 * keyed by queue tag and id records which items are currently running, so they can be cancelled
 * from outside. destroy marks the item stopped, calls stopQueueItem and endQueueItem once, and
 * unregisters it; run checks isStop, so a stopped item skips its steps or cuts them short. Ids
 * come from generateQueueItemId and feed equals, which treats same-class ids as equal when their
 * upper digits match.
 */
package zk.android.queue;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The smallest unit to queue.
 */
public abstract class QueueItem implements Runnable {
    public static boolean DEBUG = false;
    @SuppressLint("UseSparseArrays")
    private static HashMap<String, HashMap<Long, QueueItem>> runningTags = new HashMap<>();

    protected final String TAG = getClass().getSimpleName();
    /**
     * Smaller values run first under PriorityQueueManager's comparator.
     */
    protected long mPriority;
    protected long mId;
    protected boolean isStop;
    protected String mQueueTag;
    private boolean mEnded;

    private QueueItemListener mQueueItemListener;
    /**
     * Rolling counters appended to generated ids; they are shared by all subclasses and guarded by
     * the synchronized generator.
     */
    private static long mSameRandomIndex = 0;
    private static long mDiffRandomIndex = 0;

    public interface QueueItemListener {
        void onStart(QueueItem requestQueue);

        void onSuccess(QueueItem requestQueue, Object data);

        void onEnd(QueueItem requestQueue);
    }

    /**
     * @param id see {@link #generateQueueItemId(Class, boolean)}
     */
    protected QueueItem(long id) {
        mId = id;
    }

    protected void startQueueItem() throws Exception {
        if (mQueueItemListener != null) {
            mQueueItemListener.onStart(this);
        }
    }

    protected abstract void execute() throws Exception;

    protected void endQueueItem() throws Exception {
        if (mQueueItemListener != null) {
            mQueueItemListener.onEnd(this);
        }
    }

    protected abstract void stopQueueItem() throws Exception;

    @SuppressLint("UseSparseArrays")
    @Override
    public final void run() {
        // isStop is never reset here, so a destroyed item does nothing if run again.
        if (isStop) {
            return;
        }
        try {
            // Without a prior setQueueTag the inner map is missing, and the item simply isn't
            // registered.
            synchronized (runningTags) {
                runningTags.get(mQueueTag).put(mId, this);
            }
        } catch (NullPointerException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (DEBUG) {
                Log.e(TAG, this.toString() + "=start()");
            }

            startQueueItem();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (DEBUG) {
                Log.e(TAG, this.toString() + "=execute()");
            }

            execute();

        } catch (Exception e) {
            // Exceptions after a stop are expected, for example from a closed connection, and are
            // not printed.
            if (!isStop) {
                e.printStackTrace();
            }
        }

        // A stop during execute returns here without ending or unregistering, because destroy has
        // already done both.
        synchronized (this) {
            if (isStop) {
                return;
            }
            mEnded = true;
        }

        try {
            if (DEBUG) {
                Log.e(TAG, this.toString() + "=end()");
            }

            endQueueItem();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            synchronized (runningTags) {
                runningTags.get(mQueueTag).remove(mId);
            }
        } catch (NullPointerException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setQueueItemListener(QueueItemListener listener) {
        this.mQueueItemListener = listener;
    }

    public long getId() {
        return mId;
    }

    public void setPriority(long time) {
        mPriority = time;
    }

    public Long getPriority() {
        return mPriority;
    }

    /**
     * Creates the tag's running map on first use; later calls reuse it.
     */
    @SuppressLint("UseSparseArrays")
    public void setQueueTag(String tag) {
        mQueueTag = tag;

        synchronized (runningTags) {
            HashMap<Long, QueueItem> rs = runningTags.get(mQueueTag);
            if (rs == null) {
                runningTags.put(mQueueTag, new HashMap<Long, QueueItem>());
            }
        }
    }

    public String getQueueTag() {
        return mQueueTag;
    }

    /**
     * Synchronized and guarded by isStop, so stop and end run at most once even if several threads
     * cancel the item.
     */
    public synchronized void destroy() {
        if (isStop || mEnded) {
            return;
        }
        try {
            isStop = true;
            stopQueueItem();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            endQueueItem();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            synchronized (runningTags) {
                runningTags.get(mQueueTag).remove(mId);
            }
        } catch (NullPointerException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void onSuccess(Object data) {
        if (mQueueItemListener != null) {
            try {
                mQueueItemListener.onSuccess(this, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        try {
            if (obj instanceof QueueItem) {
                QueueItem item = (QueueItem) obj;
                long id = item.getId();
                long myId = getId();

                long absId = Math.abs(id);
                long absMyId = Math.abs(myId);

                boolean result = true;

                // Ids below 10^15 in magnitude count as same-class ids and are compared after
                // dividing by 10000, which drops the counter part: 420003 and 420917 both give 42
                // and so are equal. Larger ids, such as clock-based ones, must match exactly.
                if (absId < 1000000000000000l && absMyId < 1000000000000000l) {
                    // SameClass RequestQueues
                    long newID = (id / 10000);
                    long newMyID = (myId / 10000);
                    result = newID == newMyID;

                } else {
                    // DifferentClass RequestQueues
                    result = id == myId;
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * It will cancel items if item is running
     */
    @SuppressLint("UseSparseArrays")
    public static void removeAllRunning(String queueTag) {
        try {
            // The map is swapped for an empty one before any item is destroyed, so destroy's own
            // removal, and any run finishing meanwhile, touch the new map rather than the one
            // being iterated.
            HashMap<Long, QueueItem> list;
            synchronized (runningTags) {
                list = runningTags.get(queueTag);
            }
            if (list != null && list.size() > 0) {

                HashMap<Long, QueueItem> put;

                synchronized (runningTags) {
                    put = runningTags.put(queueTag,
                            new HashMap<Long, QueueItem>());
                }
                if (put != null && put.size() > 0) {
                    for (Iterator<QueueItem> iterator = put.values().iterator(); iterator
                            .hasNext(); ) {
                        QueueItem item = iterator.next();
                        if (item != null) {
                            item.destroy();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * It will cancel item when if item is running , and if not in queue, or
     * running, it will do nothing
     */

    public static QueueItem removeQueueItem(String queueTag, long queueRequestID) {
        QueueItem destroyItem = null;
        HashMap<Long, QueueItem> list;
        synchronized (runningTags) {
            list = runningTags.get(queueTag);
        }
        if (list != null && list.size() > 0) {

            // Unregisters the item before destroying it; returns null when nothing under that tag
            // and id is running.
            synchronized (runningTags) {
                destroyItem = list.remove(queueRequestID);
            }
            if (destroyItem != null) {
                destroyItem.destroy();
            }
        }
        return destroyItem;
    }

    /*
     * If you want near value, and not be the same, set isSameClass = true
     */
    public static final synchronized long generateQueueItemId(Class<?> clazz, boolean isSameClass) {
        // Same-class ids are the class's simple-name hash times 10000, plus a counter cycling from
        // 0 to 9999 (minus it when the hash is not positive): a hash of 42 with counter 3 gives
        // 420003. Other ids are the current milliseconds times 1000 plus a counter cycling from 0
        // to 999, so up to 1000 ids per millisecond stay distinct.
        long rs = 0;

        if (isSameClass) {
            rs = clazz.getSimpleName().hashCode();
            if (rs > 0) {
                rs = rs * 10000 + mSameRandomIndex;
            } else {
                rs = rs * 10000 - mSameRandomIndex;
            }
            mSameRandomIndex++;
            if (mSameRandomIndex >= 10000) {
                mSameRandomIndex = 0;
            }

        } else {

            rs = System.currentTimeMillis() * 1000 + mDiffRandomIndex;
            mDiffRandomIndex++;
            if (mDiffRandomIndex >= 1000) {
                mDiffRandomIndex = 0;
            }

        }
        return rs;
    }

}
