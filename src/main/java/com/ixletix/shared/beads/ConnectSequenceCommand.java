/*
 * Runs the steps needed after a connection to the beads. It writes the device time, then pushes
 * the user profile unless one was already saved, then tells the listener. Each step is started
 * from the previous step's callback, so the steps run strictly in order, and a failed step still
 * moves on to the next. The outcome of the time write is recorded in BLEManager with
 * setWriteSettingTime. The outcome of the profile write is kept in DIPreference, so later connects
 * can skip that step.
 */
package com.ixletix.shared.beads;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.User;
import com.ixletix.shared.utilities.Logger;

import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIException;

public class ConnectSequenceCommand {
    Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        Logger.d("BLE PairSequenceCommand...");

        BLEManager.shared().settingTime(false, settingTimeCb);
    }

    /**
     * Both branches go on to settingProfile, so a failed time write cannot stall the sequence.
     */
    OnFetchListener<BaseResponse> settingTimeCb = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse data) {
            BLEManager.shared().setWriteSettingTime(true);
            settingProfile();
            Logger.d("BLE PairSequenceCommand...settingTimeCb onSuccess ");
        }

        @Override
        public void onFailure(DIException error) {
            BLEManager.shared().setWriteSettingTime(false);
            settingProfile();
            Logger.d("BLE PairSequenceCommand...settingTimeCb onFailure ");
        }
    };

    private void settingProfile() {
        // Once a profile write has succeeded this flag stays true, and every later connect skips
        // the profile step.
        if (DIPreference.getInstance().isBeadSaveProfile()) {
            finish();
            return;
        }

        RealmManager.getInstance().fetchFirstItem(User.class,
                "id", DIPreference.getInstance().getUserId(),
                new RealmManager.OnSingleFetchCallback<User>() {
                    @Override
                    public void onSuccess(User result) {
                        User user = result.cloneData();
                        BLEManager.shared().settingUserInfo(user, false, new OnFetchListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse data) {
                                DIPreference.getInstance().setBeadSaveProfile(true);
                                finish();
                            }

                            @Override
                            public void onFailure(DIException error) {
                                // Storing false makes the next connect try the profile write
                                // again.
                                DIPreference.getInstance().setBeadSaveProfile(false);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        finish();
                    }
                });
    }

    private void finish() {
        // onComplete fires once per start, after the last step, and carries no success or failure
        // flag.
        if (listener != null) {
            listener.onComplete();
        }
    }

    public interface Listener {
        void onComplete();
    }
}
