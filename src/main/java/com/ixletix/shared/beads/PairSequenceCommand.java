/*
 * Runs the setup chain after pairing with the beads. It writes the device time, then the bead type
 * and count, then sets or clears the walking goal, then pushes the user profile if none was saved
 * yet, and finally notifies the listener. Each step starts from the previous step's callback. Both
 * success and failure move on, so one failed write never stops the chain. Only the time write and
 * the profile write record their outcome, in BLEManager and in DIPreference.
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

public class PairSequenceCommand {
    Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        Logger.d("BLE PairSequenceCommand...");

        BLEManager.shared().settingTime(false, settingTimeCb);
    }

    OnFetchListener<BaseResponse> settingTimeCb = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse data) {
            // The outcome is recorded in BLEManager, and the chain goes on to the bead count
            // either way.
            BLEManager.shared().setWriteSettingTime(true);
            beadCount();
            Logger.d("BLE PairSequenceCommand...settingTimeCb onSuccess ");
        }

        @Override
        public void onFailure(DIException error) {
            BLEManager.shared().setWriteSettingTime(false);
            beadCount();
            Logger.d("BLE PairSequenceCommand...settingTimeCb onFailure ");
        }
    };

    private void beadCount() {
        // Bead type and count are taken from the values last saved in DIPreference.
        BLEManager.shared().settingBeadCount(false,
                DIPreference.getInstance().getBeadType(),
                DIPreference.getInstance().getBeadCount(),
                settingBeadCountCb);
    }

    OnFetchListener<BaseResponse> settingBeadCountCb = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse data) {
            // The bead count result is not recorded anywhere, and both outcomes lead to the walk
            // goal step.
            walkGoal();
            Logger.d("BLE PairSequenceCommand...settingBeadCount onSuccess ");
        }

        @Override
        public void onFailure(DIException error) {
            walkGoal();
            Logger.d("BLE PairSequenceCommand...settingBeadCount onFailure ");
        }
    };

    private void walkGoal() {
        // With goal reminders on, the saved step, calorie and distance goals are written. With
        // them off, the goal is removed. Both paths report to goalAchieveCb.
        if (DIPreference.getInstance().isBeadRemindGoalAchieve()) {
            BLEManager.shared().settingWalkGoal(false,
                    DIPreference.getInstance().getBeadGoalStep(),
                    DIPreference.getInstance().getBeadGoalKcalCalories(),
                    DIPreference.getInstance().getBeadGoalDistance(),
                    0L, goalAchieveCb);
        }
        else {
            BLEManager.shared().removeWalkGoal(false, goalAchieveCb);
        }
    }

    OnFetchListener<BaseResponse> goalAchieveCb = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse data) {
            // Both outcomes of the goal step lead to the profile step.
            settingProfile();
            Logger.d("BLE PairSequenceCommand...goalAchieveCb onSuccess ");
        }

        @Override
        public void onFailure(DIException error) {
            settingProfile();
            Logger.d("BLE PairSequenceCommand...goalAchieveCb onFailure ");
        }
    };

    private void settingProfile() {
        // A profile that was already saved is not sent again, and the chain ends here.
        if (DIPreference.getInstance().isBeadSaveProfile()) {
            finish();
            return;
        }

        RealmManager.getInstance().fetchFirstItem(User.class,
                "id", DIPreference.getInstance().getUserId(),
                new RealmManager.OnSingleFetchCallback<User>() {
                    @Override
                    public void onSuccess(User result) {
                        // The user record looked up by the stored user id is the one sent to the
                        // device.
                        User user = result.cloneData();
                        BLEManager.shared().settingUserInfo(user, false, new OnFetchListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse data) {
                                DIPreference.getInstance().setBeadSaveProfile(true);
                                finish();
                            }

                            @Override
                            public void onFailure(DIException error) {
                                // Storing false lets the next pairing try the profile write again.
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
        // Every path through the chain ends here once per start, whatever steps failed.
        if (listener != null) {
            listener.onComplete();
        }
    }

    public interface Listener {
        void onComplete();
    }
}
