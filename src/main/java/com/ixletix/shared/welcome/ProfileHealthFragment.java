/*
 * Lets the user view and edit weight, height, gender and birthday, then save them to the local
 * Realm store, the paired bead device over BLE and the server. onCreateView builds the four wheel
 * pickers, registers a refresh broadcast receiver and loads the stored user. refresh() pushes the
 * user's values into the labels, the pickers and the working fields. Each picker callback updates
 * its working field, then posts a label update and checkField(), which copies all working values
 * into the user and turns on Save. Saving runs the BLE and server writes side by side and moves on
 * once both report back, or after 15 seconds.
 */
package com.ixletix.shared.welcome;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.comm.base.CommAPI;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.User;
import com.ixletix.shared.utilities.Config;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.StringHelper;

import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

/**
 * The working fields below hold the picked values, and they reach the user object only through
 * checkField. The two save flags and isFinish coordinate the asynchronous BLE and server
 * callbacks.
 */
public class ProfileHealthFragment extends BaseFragment {

    Button btnSave;

    TextView txvWeight;
    TextView txvHeight;
    TextView txvGender;
    TextView txvBirth;

    TimePickerView pvBirth;

    OptionsPickerView pvHeight;
    OptionsPickerView pvWeight;
    OptionsPickerView pvGender;

    Handler handler;

    /**
     * Each flag is set true when its save attempt ends, whether it succeeded or failed.
     * onUpdateFinish and the timeout in doUpdating read them to decide when to leave the screen.
     */
    boolean isSaveToBead = false;
    boolean isSaveToServer = false;

    User user;

    /**
     * Values chosen in the pickers or loaded by refresh. checkField writes birthDate, weight,
     * height and gender into user, and the birthday string is not used there.
     */
    Date birthDate;
    float weight;
    float height;
    String birthday;
    String gender;

    public ProfileHealthFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Created during onCreate, so it posts to the thread that created the fragment. Picker and
        // Realm callbacks use it to touch views.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_profile_health, container, false);

        btnSave  = v.findViewById(R.id.btn_save);

        txvWeight = (TextView) v.findViewById(R.id.txv_weight);
        txvHeight = (TextView) v.findViewById(R.id.txv_height);
        txvGender = (TextView) v.findViewById(R.id.txv_gender);
        txvBirth = (TextView) v.findViewById(R.id.txv_birth);

        // Consume touches so they don't fall through to views underneath
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        txvWeight.setOnClickListener(weightClick);
        txvHeight.setOnClickListener(heightClick);
        txvGender.setOnClickListener(genderClick);
        txvBirth.setOnClickListener(birthClick);
        btnSave.setOnClickListener(saveClick);

        // The pickers must exist before fetchUserInfo, because refresh calls setSelectOptions and
        // setDate on them.
        initWeightPicker();
        initHeightPicker();
        initGenderPicker();
        initBirthPicker();

        // Save stays disabled until checkField finds all four labels filled in.
        btnSave.setEnabled(false);

        setupReceiver();

        // Builds a placeholder user that carries only the stored id, so the save path has an
        // object even if the Realm fetch fails or has not returned yet.
        if (user == null) {
            user = new User();
            user.setId(DIPreference.getInstance().getUserId());
        }

        fetchUserInfo();

        // The listener is null, so nothing in this fragment waits on or reads the result of this
        // request.
        CommManager.getInstance().getMeInfoRequest(DIPreference.getInstance().getUserAuthToken(), null);

        toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registerReceiver call in setupReceiver, which runs once per onCreateView, so
        // each view lifetime registers and unregisters exactly once.
        getActivity().unregisterReceiver(receiver);
    }

    public void setupReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixletix.user.info.refresh");

        getActivity().registerReceiver(receiver, intentFilter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared without regard to case, and only this action triggers a
            // reload from Realm.
            if(intent.getAction().equalsIgnoreCase("com.ixletix.user.info.refresh") ) {
                fetchUserInfo();
            }
        }
    };

    /**
     * Looks up the first User whose id equals the stored user id and stores it as the result of
     * cloneData, so later edits act on that object and not on the fetched one.
     */
    private void fetchUserInfo() {

        RealmManager.getInstance()
                .fetchFirstItem(User.class, "id",
                        DIPreference.getInstance().getUserId(),
                        new RealmManager.OnSingleFetchCallback<User>() {
                            @Override
                            public void onSuccess(User data) {

                                user = data.cloneData();

                                // refresh changes views, so it is posted to the handler instead of
                                // running inside the Realm callback.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refresh();
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
    }

    public void refresh() {

        // A posted refresh can run after the fragment is detached, and getString or the views
        // would then be unusable.
        if (!isAdded())
            return;

        if (user != null) {

            // A stored weight of zero or less is replaced with 60, which maps to picker index 60 -
            // 20 = 40 in the 20–249 list.
            if(user.getWeight() <= 0) {
                user.setWeight(60);
            }

            txvWeight.setText(StringHelper.displayNumberInteger(user.getWeight()) + getString(R.string.Unit_kilogramShort));
            pvWeight.setSelectOptions((int)(user.getWeight() - Config.PROFILE_WEIGHT_START));

            if(user.getHeight() <= 0) {
                user.setHeight(Config.PROFILE_DEFAULT_HEIGHT);
            }

            txvHeight.setText(StringHelper.displayNumberInteger(user.getHeight()) + getString(R.string.Unit_cm));
            // The height list starts at 90, so the default 170 cm selects index 170 - 90 = 80.
            pvHeight.setSelectOptions((int)(user.getHeight() - Config.PROFILE_HEIGHT_START));

            // A missing gender defaults to "f".
            if(user.getGender() == null) {
                user.setGender("f");
            }

            // Any value other than GENDER_MALE, including "f" and "o", shows the female label and
            // selects index 1, matching the male/female order in initGenderPicker.
            if(user.getGender().equals(CommAPI.GENDER_MALE)) {
                txvGender.setText(getString(R.string.Profile_male));
                pvGender.setSelectOptions(0);
            } else {
                txvGender.setText(getString(R.string.Profile_female));
                pvGender.setSelectOptions(1);
            }

            // A missing birthday is written back into user and parsed in the same yyyy-MM-dd
            // format as a stored birthday.
            if(user.getBirthday() == null) {
                user.setBirthday(Config.PROFILE_DEFAULT_BIRTHDAY);
                birthDate = DateHelper.shared().getDateFromUTC(Config.PROFILE_DEFAULT_BIRTHDAY, "yyyy-MM-dd");
            } else {
                birthDate = DateHelper.shared().getDateFromUTC(user.getBirthday(), "yyyy-MM-dd");
            }

            txvBirth.setText(DateHelper.shared().formatLocalDateWithoutHMS(birthDate));

            // The picker is positioned on the parsed birth date, so reopening it starts from the
            // value currently shown.
            Calendar selectedDate = Calendar.getInstance();//系统当前时间
            selectedDate.setTime(birthDate);
            pvBirth.setDate(selectedDate);

            // Copies the displayed values into the working fields, so saving without touching any
            // picker writes the same values back.
            weight = user.getWeight();
            height = user.getHeight();
            birthday = user.getBirthday();
            gender = user.getGender();

        }

        // Runs on every refresh so that Save becomes enabled as soon as defaults or stored values
        // fill the labels.
        checkField();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns false and disables Save at the first label that is missing or empty. When all four
     * have text, it writes the working values into user and enables Save, so user matches the
     * screen only after a successful check.
     */
    public boolean checkField() {

        if(txvWeight == null ||
                txvWeight.getText() == null ||
                txvWeight.getText().toString().isEmpty()) {
            btnSave.setEnabled(false);
            return false;
        }

        if(txvHeight == null ||
                txvHeight.getText() == null ||
                txvHeight.getText().toString().isEmpty()) {
            btnSave.setEnabled(false);
            return false;
        }

        if(txvGender == null ||
                txvGender.getText() == null ||
                txvGender.getText().toString().isEmpty()) {
            btnSave.setEnabled(false);
            return false;
        }

        if(txvBirth == null ||
                txvBirth.getText() == null ||
                txvBirth.getText().toString().isEmpty()) {
            btnSave.setEnabled(false);
            return false;
        }

        // The birthday is rebuilt from birthDate with getShortKeyString, not from the birthday
        // string field.
        user.setBirthday(DateHelper.shared().getShortKeyString(birthDate));
        user.setWeight(weight);
        user.setHeight(height);
        user.setGender(gender);

        btnSave.setEnabled(true);
        return true;
    }

    /**
     * Each label click only opens its picker, and the values change later in the picker's select
     * callback.
     */
    private View.OnClickListener weightClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pvWeight.show();
        }
    };

    private View.OnClickListener heightClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d("heightClick...");
            pvHeight.show();
        }
    };

    private View.OnClickListener genderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pvGender.show();
        }
    };

    private View.OnClickListener birthClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pvBirth.show();
        }
    };

    private View.OnClickListener saveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doUpdating();
        }
    };

    /**
     * Stops before doing anything if the network check fails or no bead is paired. Otherwise it
     * saves locally, then starts the bead and server writes, each of which sets its flag and calls
     * onUpdateFinish.
     */
    private void doUpdating() {

        if (!CommManager.getInstance().checkNetWorkState(getContext())) {
            return;
        }

        // With no paired bead, only the error dialog is shown, and nothing is saved locally or
        // remotely.
        if (!DIPreference.getInstance().isBeadDevicePaired()) {
            showDialogMessage(getString(R.string.Error_updateUserInfoErrorTitle), getString(R.string.Error_11_5));
            return;
        }

        // Cleared so that this save round can finish once, even if an earlier round already
        // finished.
        isFinish = false;
        isSaveToBead = false;
        isSaveToServer = false;
        showLoadingDialog("",
                getString(R.string.Common_updatingUser),
                false);

        // Persists the edited user locally with its server-sync mark cleared before either remote
        // write starts.
        user.setSyncServer(false);
        RealmManager.getInstance().saveObjOrUpdate(user);

        // With no BLE connection, the bead step counts as done right away, and the preference
        // records that the bead did not get the profile.
        if (!BLEManager.shared().isConnected()) {

            DIPreference.getInstance().setBeadSaveProfile(false);
            isSaveToBead = true;
            onUpdateFinish();
        } else {

            // Success and failure both mark the bead step done. Only the saved preference tells
            // the two outcomes apart.
            BLEManager.shared().settingUserInfo(user,
                    true,
                    new OnFetchListener<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse data) {
                            isSaveToBead = true;
                            DIPreference.getInstance().setBeadSaveProfile(true);

                            onUpdateFinish();
                        }

                        @Override
                        public void onFailure(DIException error) {
                            DIPreference.getInstance().setBeadSaveProfile(false);

                            isSaveToBead = true;

                            onUpdateFinish();
                        }
                    });
        }

        // Runs in parallel with the BLE write, and a failed request still counts as done, so a
        // server error never blocks leaving the screen.
        CommManager.getInstance().updateUserProfile(user, new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Request request, final Object result) {

                isSaveToServer = true;
                onUpdateFinish();
            }

            @Override
            public void onFail(Request request, RequestError error) {

                isSaveToServer = true;
                onUpdateFinish();
            }

            @Override
            public void onEnd(Request request) {

            }
        });

        // Move on anyway if either save hasn't completed in time
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The delayed task can fire after the fragment has left, so it does nothing once
                // detached.
                if (!isAdded())
                    return;

                Logger.d("nextPage timeout　isSaveToBead：" + isSaveToBead + ", isSaveToServer: " + isSaveToServer);

                // If both flags are set, onUpdateFinish has already called nextPage, and the
                // timeout does nothing.
                if ( (isSaveToBead && isSaveToServer))
                    return;

                nextPage();

            }
        }, 15000L);
    }

    /**
     * Makes sure onUpdateFinish triggers nextPage at most once per save round, even though both
     * callbacks call it.
     */
    boolean isFinish = false;

    /**
     * Called by both callbacks in either order. Only the call that finds both flags set goes on,
     * for example a bead reply after the server reply.
     */
    private void onUpdateFinish() {

        if (isFinish)
            return;

        if (isSaveToBead && isSaveToServer) {

            isFinish = true;
            nextPage();
        }
    }

    /**
     * Posts the navigation through baseHandler after checking that the fragment is still attached.
     */
    private void nextPage() {

        if (!isAdded())
            return;

        baseHandler.post(new Runnable() {
            @Override
            public void run() {

                try {

                    // During the welcome flow, the app is started. From anywhere else, the
                    // fragment is popped off the back stack.
                    if (getActivity() instanceof WelcomeActivity) {

                        ((WelcomeActivity) getActivity()).startRosaApp();

                    } else {

                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                    Logger.d("nextPage ");

                } catch (NullPointerException e) {
                    // getActivity can return null by the time the posted task runs, and the
                    // resulting exception is only logged.
                    Log.d("Exception", "nextPage NullPointerException ");
                }
            }
        });
    }

    /**
     * Weights run from 20 to 249, so a picker index maps to index + 20 kilograms.
     */
    private void initWeightPicker() {

        final ArrayList<Integer> weightItem = new ArrayList<>();
        for(int x = Config.PROFILE_WEIGHT_START; x < Config.PROFILE_WEIGHT_END; x++) {
            weightItem.add(x);
        }

        pvWeight = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                final int value = weightItem.get(options1);

                // Stores the list value, not the index. For example, index 40 gives 60 kg.
                weight = (float)value;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        txvWeight.setText(value + getString(R.string.Unit_kilogramShort));
                        checkField();
                    }
                });
            }
        })
                .setSubmitText(getString(R.string.Common_confirm))//确定按钮文字
                .setCancelText(getString(R.string.Common_cancel))//取消按钮文字
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(Color.LTGRAY)//设置分割线的颜色
                .setSelectOptions(0, 1)//默认选中项
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels(getString(R.string.Unit_kilogramShort), "", "")//设置选择的三级单位
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {

                    }
                })
                .build();

        // Set before setPicker. Index 35 would be 55 kg, but refresh later replaces it with the
        // user's weight.
        pvWeight.setSelectOptions(35);
        pvWeight.setPicker(weightItem);

    }

    private void initHeightPicker() {

        // Heights run from 90 to 249, so index + 90 gives centimetres.
        final ArrayList<Integer> heightItem = new ArrayList<>();
        for(int x = Config.PROFILE_HEIGHT_START; x < Config.PROFILE_HEIGHT_END; x++) {
            heightItem.add(x);
        }

        pvHeight = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                final int value = heightItem.get(options1);

                height = (float)value;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        txvHeight.setText(value + getString(R.string.Unit_cm));
                        checkField();
                    }
                });
            }
        })
                .setSubmitText(getString(R.string.Common_confirm))//确定按钮文字
                .setCancelText(getString(R.string.Common_cancel))//取消按钮文字
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(Color.LTGRAY)//设置分割线的颜色
                .setSelectOptions(0, 1)//默认选中项
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels(getString(R.string.Unit_cm), "", "")//设置选择的三级单位
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {

                    }
                })
                .build();

        // Index 70 would be 160 cm, and refresh replaces it with the stored height.
        pvHeight.setSelectOptions(70);
        pvHeight.setPicker(heightItem);

    }

    private void initGenderPicker() {

        // Male is index 0 and female is index 1, which is the order refresh relies on when it
        // selects an index.
        final ArrayList<String> genderItem = new ArrayList<>();

        genderItem.add(getString(R.string.Profile_male));
        genderItem.add(getString(R.string.Profile_female));

        pvGender = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                final String value = genderItem.get(options1).toString();

                // Gender is found by comparing the chosen label with the localized strings. A
                // label that matches neither becomes "o".
                gender = value.equals(getString(R.string.Profile_male)) ? CommAPI.GENDER_MALE : (value.equals(getString(R.string.Profile_female)) ? CommAPI.GENDER_FEMALE : "o");


                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        txvGender.setText(value);
                        checkField();
                    }
                });

            }
        })
                .setSubmitText(getString(R.string.Common_confirm))//确定按钮文字
                .setCancelText(getString(R.string.Common_cancel))//取消按钮文字
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(Color.LTGRAY)//设置分割线的颜色
                .setSelectOptions(0, 1)//默认选中项
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。

                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {

                    }
                })
                .build();

        pvGender.setPicker(genderItem);

    }

    /**
     * Builds a dialog-style date picker that shows only year, month and day, limited to dates from
     * 1868 up to the moment it is built.
     */
    private void initBirthPicker() {

        final Date parsedDate = new Date();

        //时间选择器
        pvBirth = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

                // 这里回调过来的v,为show的view
                birthDate = date;
                // The label shows the local date without time, while checkField later stores
                // birthDate through getShortKeyString.
                final String value = DateHelper.shared().formatLocalDateWithoutHMS(birthDate);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        txvBirth.setText(value);
                        checkField();
                    }
                });

            }

        })
                .setSubmitText(getString(R.string.Common_confirm))//确定按钮文字
                .setCancelText(getString(R.string.Common_cancel))//取消按钮文字
                .setContentTextSize(20)//滚轮文字大小
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Logger.i("pvBirth", "onTimeSelectChanged");
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .setCancelText(getString(R.string.Common_cancel))//取消按钮文字
                .setSubmitText(getString(R.string.Common_confirm))//确定按钮文字
                .setDate(DateHelper.shared().getCalendar(1980, 1, 1))
                .setRangDate(DateHelper.shared().getCalendar(1868, 1, 1), Calendar.getInstance())
                .build();

        // In dialog mode, the content is stretched to full width and anchored at the bottom with a
        // slide animation. getDialog and getWindow are null-checked before use.
        Dialog mDialog = pvBirth.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvBirth.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
    }
}
