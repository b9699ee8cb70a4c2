/*
 * Sends up to two optional BLE commands, a clear-data request and a resent unbind request, and
 * tells the listener once every command it sent has answered. Each sent command registers an
 * integer key in statusMap with the value false. Its callback calls finish with the same key,
 * which flips the entry to true and fires onComplete when no false entry is left. Success and
 * failure count the same, so completion means every reply arrived, not that the commands worked.
 * The two setters return this for chaining and must be called before start, since start reads the
 * flags once.
 */
package com.ixletix.shared.beads;

import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.utilities.Logger;

import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIException;

import java.util.HashMap;
import java.util.Map;

public class UnpairSequenceCommand {

    public interface Listener {
        /**
         * Called once all tracked commands have replied, or directly from start when no command
         * was sent.
         */
        void onComplete();
    }

    Listener listener;
    /**
     * Keys are command ids, 16 for clear data and 17 for unbind, and a false value means that
     * command's reply is still pending. start and finish use it directly, so it must hold a map
     * before start is called.
     */
    Map<Integer, Boolean> statusMap = new HashMap<>();

    /**
     * Only takes effect if BLEManager.Config_Clear_Data is also true.
     */
    private boolean shouldClearData = false;
    private boolean shouldRetryUnpairCommand = false;

    public UnpairSequenceCommand setShouldClearData(boolean shouldClearData) {
        this.shouldClearData = shouldClearData;
        return this;
    }

    public UnpairSequenceCommand setShouldRetryUnpairCommand(boolean shouldRetryUnpairCommand) {
        this.shouldRetryUnpairCommand = shouldRetryUnpairCommand;
        return this;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * After this, finish still marks entries but calls nobody.
     */
    public void removeListener() {
        this.listener = null;
    }

    public void start() {
        // Both switches are needed, the instance flag and the BLEManager-wide Config_Clear_Data.
        // With either one false, no clear-data request is sent and key 16 is not tracked.
        if (shouldClearData && BLEManager.Config_Clear_Data) {
            BLEManager.shared().settingClearData(false, cleardataCb);
            statusMap.put(16, false);
        }
        // The unbind is sent with false as its first argument and tracked under key 17 until
        // unpairCb replies.
        if (shouldRetryUnpairCommand) {
            BLEManager.shared().sendUnBonDcommand(false, unpairCb);
            statusMap.put(17, false);
        }

        BLEManager.shared().polling();
        Logger.d("unpair..UnpairSequenceCommand " + statusMap.size());

        // Example: both flags false leave the map empty, so no callback will ever arrive and
        // completion is signalled here instead. This path calls the listener without a null check,
        // so one must be set.
        if (statusMap.size() == 0) listener.onComplete();
    }

    /** Finish **********************************************************************************/
    private boolean isAllFinished() {
        // An empty map passes as finished. Each value is unboxed for the comparison, and every
        // value stored here is a non-null true or false.
        for (int key : statusMap.keySet()) {
            if (statusMap.get(key) == false) return false;
        }
        return true;
    }

    /**
     * Marks the command with this id as answered and notifies the listener when it was the last
     * pending one. A later duplicate reply for the same id finds every entry already true and
     * calls onComplete again.
     */
    private void finish(int id) {
        Logger.d("unpair..UnpairSequenceCommand finish ");
        statusMap.put(id, true);
        if (isAllFinished()) {
            if (listener != null) listener.onComplete();
        }
        Logger.w("Finish remove alarm : " + id);
    }

    /** Callbacks ******************************************************************************/

    OnFetchListener<BaseResponse> cb1 = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse obj) {
            finish(0);
        }

        @Override
        public void onFailure(DIException DIException) {
            finish(0);
        }
    };

    OnFetchListener<BaseResponse> cb2 = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse obj) {
            finish(1);
        }

        @Override
        public void onFailure(DIException DIException) {
            finish(1);
        }
    };

    OnFetchListener<BaseResponse> cb3 = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse obj) {
            finish(2);
        }

        @Override
        public void onFailure(DIException DIException) {
            finish(2);
        }
    };

    OnFetchListener<BaseResponse> cb4 = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse obj) {
            finish(3);
        }

        @Override
        public void onFailure(DIException DIException) {
            finish(3);
        }
    };

    OnFetchListener<BaseResponse> cb5 = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse obj) {
            finish(4);
        }

        @Override
        public void onFailure(DIException DIException) {
            finish(4);
        }
    };

    OnFetchListener<BaseResponse> cb6 = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse obj) {
            finish(5);
        }

        @Override
        public void onFailure(DIException DIException) {
            finish(5);
        }
    };

    OnFetchListener<BaseResponse> cb7 = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse obj) {
            finish(6);
        }

        @Override
        public void onFailure(DIException DIException) {
            finish(6);
        }
    };

    OnFetchListener<BaseResponse> cb8 = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse obj) {
            finish(7);
        }

        @Override
        public void onFailure(DIException DIException) {
            finish(7);
        }
    };

    OnFetchListener<BaseResponse> cb9 = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse obj) {
            finish(8);
        }

        @Override
        public void onFailure(DIException DIException) {
            finish(8);
        }
    };

    OnFetchListener<BaseResponse> cb10 = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse obj) {
            finish(9);
        }

        @Override
        public void onFailure(DIException DIException) {
            finish(9);
        }
    };

    OnFetchListener<BaseResponse> cb11 = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse obj) {
            finish(11);
        }

        @Override
        public void onFailure(DIException DIException) {
            finish(11);
        }
    };

    OnFetchListener<BaseResponse> goalCb1 = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse obj) {
            finish(12);
        }

        @Override
        public void onFailure(DIException DIException) {
            finish(12);
        }
    };

    OnFetchListener<BaseResponse> goalCb2 = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse obj) {
            finish(13);
        }

        @Override
        public void onFailure(DIException DIException) {
            finish(13);
        }
    };

    OnFetchListener<BaseResponse> goalCb3 = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse obj) {
            finish(14);
        }

        @Override
        public void onFailure(DIException DIException) {
            finish(14);
        }
    };

    OnFetchListener<BaseResponse> goalCb4 = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse obj) {
            finish(15);
        }

        @Override
        public void onFailure(DIException DIException) {
            finish(15);
        }
    };

    /**
     * Reply for the clear-data request sent in start; success and failure both close key 16.
     */
    OnFetchListener<BaseResponse> cleardataCb = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse obj) {
            finish(16);
        }

        @Override
        public void onFailure(DIException DIException) {
            finish(16);
        }
    };

    /**
     * Reply for the unbind request sent in start; success and failure both close key 17.
     */
    OnFetchListener<BaseResponse> unpairCb = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse obj) {
            finish(17);
        }

        @Override
        public void onFailure(DIException DIException) {
            finish(17);
        }
    };

}
