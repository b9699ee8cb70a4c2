/*
 * Edits the signed-in user's profile: name, weight, height, gender, birth date and avatar. On view
 * creation it loads the stored User from Realm, fills the views and four bottom pickers, and keeps
 * the pending choices in the weight, height, birthday and gender fields, which checkIsChange
 * compares with the User to enable or disable the save button. Saving copies the pending values
 * into the User, sends it to the server and, when a bead is connected over BLE, to the device; two
 * flags record each path, and onUpdateFinish pops the fragment once both are set. While a picker
 * is open, the edit layout gets a negative top margin so the tapped row stays above the picker,
 * using row positions measured shortly after layout. A broadcast receiver, registered in
 * onCreateView and unregistered in onDestroyView, reloads the profile when user info is refreshed,
 * unless unsaved edits exist.
 */
package com.ixletix.shared.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;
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
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.User;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.StringHelper;
import com.ixletix.shared.view.SingleFileLimitInterceptor;
import com.imnjh.imagepicker.SImagePicker;
import com.squareup.picasso.Picasso;

import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIException;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

/**
 * Callbacks from the pickers, the network request, BLE and the broadcast post their view work
 * through baseHandler rather than touching views on the calling thread.
 */
public class SettingsProfileHealthFragment extends BaseFragment {
    private View rootView;
    private ImageView mAvator;
    /**
     * Null until refreshImage records a newly picked image; while non-null it alone enables save,
     * and the refresh receiver keeps it instead of the stored avatar URL.
     */
    private String avatarUri;
    private EditText userNameTxv;
    private TextView userEmailTxv, txvWeight, txvHeight, txvGender, txvBirth;
    private View btnSave, imageAvatorView;
    /**
     * Pending weight and height: seeded from the User in refresh, overwritten by picker
     * selections, compared in checkIsChange and copied into the User by doUpdating.
     */
    float weight, height;
    /**
     * birthday holds DateHelper's short key string, gender a CommAPI gender constant; both stay
     * null until refresh or a picker sets them.
     */
    String birthday, gender;
    /**
     * Parsed birth date, used to preset the birth picker and to build the birthday string.
     */
    Date birthDate;
    /**
     * screen_height is the display height in pixels; each loc_ value is the on-screen y of a row's
     * bottom edge, 0 until the delayed measurement below has run.
     */
    int screen_height, loc_weight, loc_height, loc_gender, loc_birth;
    /**
     * lin_edit is the container that gets shifted; its layout params are cast to
     * FrameLayout.LayoutParams everywhere, so its parent must be a FrameLayout.
     */
    LinearLayout lin_edit, lin_weight, lin_height, lin_gender, lin_birth;
    private User user;
    OptionsPickerView pvWeight, pvGender, pvHeight;
    TimePickerView pvBirth;
    /**
     * Completion flags of the two save paths; onUpdateFinish leaves the screen only when both are
     * true.
     */
    boolean isSaveToBead = false, isSaveToServer = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates this fragment's own layout only when the base class returns no view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_settings_profile_health, container, false);
        }
        // Returning true consumes every touch that reaches the root, so touches do not fall
        // through to views beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mAvator = rootView.findViewById(R.id.imgv_avatar);
        userNameTxv = rootView.findViewById(R.id.name_txv);
        txvWeight = rootView.findViewById(R.id.txv_weight);
        txvHeight = rootView.findViewById(R.id.txv_height);
        txvGender = rootView.findViewById(R.id.txv_gender);
        txvBirth = rootView.findViewById(R.id.txv_birth);
        btnSave = rootView.findViewById(R.id.btn_save);
        userEmailTxv = rootView.findViewById(R.id.useremail_txv);
        imageAvatorView = rootView.findViewById(R.id.imgv_avatar_layout);
        screen_height = getResources().getDisplayMetrics().heightPixels;
        lin_edit = rootView.findViewById(R.id.profile_edit_layout);
        lin_weight = rootView.findViewById(R.id.layout_weight);
        lin_height = rootView.findViewById(R.id.layout_height);
        lin_gender = rootView.findViewById(R.id.layout_gender);
        lin_birth = rootView.findViewById(R.id.layout_birth);
        // Delayed 100 ms so the row has been laid out before it is read; bottom edge = top y plus
        // height, e.g. top 1500 px and height 120 px give loc_weight 1620.
        lin_weight.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] loc = new int[2];
                lin_weight.getLocationOnScreen(loc);
                loc_weight = loc[1] + lin_weight.getHeight();
            }
        }, 100);
        // Same measurement for the height, gender and birth rows; each click listener reads its
        // own loc_ value.
        lin_height.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] loc = new int[2];
                lin_height.getLocationOnScreen(loc);
                loc_height = loc[1] + lin_height.getHeight();
            }
        }, 100);
        lin_gender.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] loc = new int[2];
                lin_gender.getLocationOnScreen(loc);
                loc_gender = loc[1] + lin_gender.getHeight();
            }
        }, 100);
        lin_birth.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] loc = new int[2];
                lin_birth.getLocationOnScreen(loc);
                loc_birth = loc[1] + lin_birth.getHeight();
            }
        }, 100);
        txvWeight.setOnClickListener(weightClick);
        txvHeight.setOnClickListener(heightClick);
        txvGender.setOnClickListener(genderClick);
        txvBirth.setOnClickListener(birthClick);
        btnSave.setOnClickListener(onDoneClick);
        imageAvatorView.setOnClickListener(onAvatorClick);
        userEmailTxv.setText(DIPreference.getInstance().getUserEmail());
        // Starts disabled; from here on only checkIsChange toggles it.
        btnSave.setEnabled(false);
        // Registered once per view creation and paired with the unregister in onDestroyView.
        setupReceiver();
        // The pickers must exist before refresh runs, because refresh calls setSelectOptions and
        // setDate on them and the Realm fetch below calls refresh.
        initWeightPicker();
        initHeightPicker();
        initGenderPicker();
        initBirthPicker();
        // Sent with a null listener, so nothing in this fragment waits on its result.
        CommManager.getInstance().getMeInfoRequest(DIPreference.getInstance().getUserAuthToken(), null);
        // A blank User keeps user non-null if the Realm fetch fails; onFailure only stamps the
        // stored user id on it so a later save still targets that id.
        user = new User();
        RealmManager.getInstance().fetchFirstItem(User.class, "id", DIPreference.getInstance().getUserId(), new RealmManager.OnSingleFetchCallback<User>() {
            @Override
            public void onSuccess(User instance) {
                // Keeps the instance returned by cloneData as the working user, then fills views
                // and pending values from it.
                user = instance.cloneData();
                refresh();
            }

            @Override
            public void onFailure() {
                user.setId(DIPreference.getInstance().getUserId());
            }
        });

        // Set toolbar
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The close icon plus the back press on navigation click let the activity's back handling
        // decide how to leave.
        toolbar.setNavigationIcon(getCloseIcon());

        // Hides the soft keyboard whenever the name field loses focus.
        userNameTxv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
        });

        // Every edit re-runs checkIsChange, so save enables while typing and disables again if the
        // original name is typed back.
        userNameTxv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkIsChange();
            }
        });

        return rootView;
    }

    /**
     * Returns true when unsaved changes exist and a dialog was shown, so the caller should not
     * close; false means nothing is pending. Neutral saves through doUpdating, negative pops the
     * back stack unsaved, and positive only dismisses and stays.
     */
    public boolean checkExitSave() {
        if (btnSave.isEnabled()) {
            alertDialog = new AlertDialog.Builder(getContext())
                    .setMessage(getString(R.string.Common_saveChangesBeforeClose))
                    .setNeutralButton(getString(R.string.Common_saveAndClose), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            doUpdating();
                        }
                    }).setNegativeButton(getString(R.string.Common_closeWithoutSave), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }).setPositiveButton(getString(R.string.Common_cancel), null).create();
            alertDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Returns without work when detached, since getString and Picasso need a context. Fills every
     * view from user, positions the pickers and resets the pending values to the user's, so
     * checkIsChange afterwards sees no change.
     */
    public void refresh() {
        if (!isAdded())
            return;

        if (user != null) {
            userNameTxv.setText(user.getName());
            txvWeight.setText(StringHelper.displayNumberInteger(user.getWeight()) + getString(R.string.Unit_kilogramShort));
            txvHeight.setText(StringHelper.displayNumberInteger(user.getHeight()) + getString(R.string.Unit_cm));
            // Shows the male or female label for the matching CommAPI constant and an empty label
            // for null or any other value.
            txvGender.setText(user.getGender() != null && user.getGender().equals(CommAPI.GENDER_MALE) ? getString(R.string.Profile_male) : user.getGender() != null && user.getGender().equals(CommAPI.GENDER_FEMALE) ? getString(R.string.Profile_female) : "");
            // Picker index is value minus the list's first entry: 72 kg gives index 52 (list
            // starts at 20), 175 cm gives index 85 (list starts at 90); the int cast drops
            // fractions, so 72.6 kg also selects index 52.
            pvWeight.setSelectOptions((int) (user.getWeight() - 20));
            pvHeight.setSelectOptions((int) (user.getHeight() - 90));

            // Skipped when no birthday is stored, leaving the birth picker at its default date.
            if (user.getBirthday() != null) {
                birthDate = DateHelper.shared().getDateFromUTC((user.getBirthday()), "yyyy-MM-dd");
                txvBirth.setText(DateHelper.shared().formatLocalDateWithoutHMS(birthDate));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(birthDate);
                pvBirth.setDate(calendar);
            }
            // Index 0 is the male row; null or any non-male gender preselects index 1.
            if (user.getGender() != null && user.getGender().equals(CommAPI.GENDER_MALE)) {
                pvGender.setSelectOptions(0);
            } else {
                pvGender.setSelectOptions(1);
            }

            // stableKey makes the URL's path the cache key, the same key used after a successful
            // avatar upload in doUpdating.
            if (user.getAvatar_url() != null && !user.getAvatar_url().isEmpty()) {
                Picasso.with(getContext()).load(user.getAvatar_url()).stableKey(Uri.parse(user.getAvatar_url()).getPath()).placeholder(R.drawable.placeholder_profile_picture).into(mAvator);
            }
            // Any unsaved picker choice is discarded here, which is why the receiver calls refresh
            // only while save is disabled.
            weight = user.getWeight();
            height = user.getHeight();
            birthday = user.getBirthday();
            gender = user.getGender();
            checkIsChange();
        }
    }

    /**
     * Enables save at the first difference found, checking avatar, weight, height, birthday,
     * gender, then name; disables it only when all match. Example: picking 75 kg while the user
     * has 72 enables save, picking 72 again with nothing else changed disables it.
     */
    private void checkIsChange() {
        if (user == null)
            return;
        if (avatarUri != null) {
            btnSave.setEnabled(true);
            return;
        }
        // Exact float comparison: a stored 72.5 kg matches after refresh, but choosing 72 in the
        // picker counts as a change.
        if (weight != user.getWeight()) {
            btnSave.setEnabled(true);
            return;
        }
        if (height != user.getHeight()) {
            btnSave.setEnabled(true);
            return;
        }
        // A null pending birthday or gender never counts as a change, and the name is compared
        // only when the user already has one.
        if (birthday != null && !birthday.equals(user.getBirthday())) {
            btnSave.setEnabled(true);
            return;
        }
        if (gender != null && !gender.equals(user.getGender())) {
            btnSave.setEnabled(true);
            return;
        }
        if (user.getName() != null && !userNameTxv.getText().toString().equals(user.getName())) {
            btnSave.setEnabled(true);
            return;
        }
        btnSave.setEnabled(false);
    }


    /**
     * Builds a 230-entry list, 20 to 249 kg; the selected index maps back to kilograms through
     * that list, and the view update plus checkIsChange run via baseHandler.
     */
    private void initWeightPicker() {
        ArrayList<Integer> weightItem = new ArrayList<>();
        for (int i = 20; i < 250; i++)
            weightItem.add(i);
        pvWeight = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Index to value through the list, e.g. options1 50 gives 70 kg.
                final int value = weightItem.get(options1);
                weight = value;
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        txvWeight.setText(value + getString(R.string.Unit_kilogramShort));
                        checkIsChange();
                    }
                });
            }
        }).setSubmitText(getString(R.string.Common_confirm))//确定按钮文字
                .setCancelText(getString(R.string.Common_cancel))//取消按钮文字
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(Color.LTGRAY)//设置分割线的颜色
                .setSelectOptions(0, 1)//默认选中项
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels(getString(R.string.Unit_kilogramShort), "", "")//设置选择的三级单位
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {

                    }
                })
                .build();
        pvWeight.setPicker(weightItem);
        // Resets the top margin to 0 on dismiss, undoing the shift made by the row's click
        // listener; every picker does the same.
        pvWeight.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lin_edit.getLayoutParams();
                params.topMargin = 0;
                lin_edit.setLayoutParams(params);
            }
        });
    }

    /**
     * Builds a 160-entry list, 90 to 249 cm, mapped back to centimetres by index exactly as the
     * weight picker does.
     */
    private void initHeightPicker() {
        ArrayList<Integer> heightItem = new ArrayList<>();
        for (int i = 90; i < 250; i++)
            heightItem.add(i);
        pvHeight = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                final int value = heightItem.get(options1);
                height = value;
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        txvHeight.setText(value + getString(R.string.Unit_cm));
                        checkIsChange();
                    }
                });
            }
        }).setSubmitText(getString(R.string.Common_confirm))//确定按钮文字
                .setCancelText(getString(R.string.Common_cancel))//取消按钮文字
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(Color.LTGRAY)//设置分割线的颜色
                .setSelectOptions(0, 1)//默认选中项
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels(getString(R.string.Unit_cm), "", "")//设置选择的三级单位
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {

                    }
                })
                .build();
        pvHeight.setPicker(heightItem);
        pvHeight.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lin_edit.getLayoutParams();
                params.topMargin = 0;
                lin_edit.setLayoutParams(params);
            }
        });
    }

    /**
     * Lists the localized male and female labels in that order, matching the indexes refresh
     * preselects; a selection is turned back into a CommAPI constant by comparing the chosen label
     * with the same strings.
     */
    private void initGenderPicker() {
        final ArrayList<String> genderItem = new ArrayList<>();
        genderItem.add(getString(R.string.Profile_male));
        genderItem.add(getString(R.string.Profile_female));
        pvGender = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                final String value = genderItem.get(options1).toString();
                gender = value.equals(getString(R.string.Profile_male)) ? CommAPI.GENDER_MALE : (value.equals(getString(R.string.Profile_female)) ? CommAPI.GENDER_FEMALE : "o");
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        txvGender.setText(value);
                        checkIsChange();
                    }
                });
            }
        }).setSubmitText(getString(R.string.Common_confirm))//确定按钮文字
                .setCancelText(getString(R.string.Common_cancel))//取消按钮文字
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(Color.LTGRAY)//设置分割线的颜色
                .setSelectOptions(0, 1)//默认选中项
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {

                    }
                })
                .build();
        pvGender.setPicker(genderItem);
        pvGender.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lin_edit.getLayoutParams();
                params.topMargin = 0;
                lin_edit.setLayoutParams(params);
            }
        });
    }

    /**
     * Date-only picker shown as a dialog; a selection stores both the Date and DateHelper's short
     * key string, and only the string is compared and saved.
     */
    private void initBirthPicker() {
        pvBirth = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                birthDate = date;
                final String value = DateHelper.shared().formatLocalDateWithoutHMS(birthDate);
                birthday = DateHelper.shared().getShortKeyString(birthDate);
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        txvBirth.setText(value);
                        checkIsChange();
                    }
                });
            }
        }).setSubmitText(getString(R.string.Common_confirm))//确定按钮文字
                .setCancelText(getString(R.string.Common_cancel))//取消按钮文字
                .setContentTextSize(20)
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Logger.i("pvBirth", "onTimeSelectChanged");
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .setCancelText(getString(R.string.Common_cancel))
                .setSubmitText(getString(R.string.Common_confirm))
                .build();
        // With isDialog set the picker lives in a Dialog; its container is stretched full width at
        // the bottom and the window slides in from the bottom so it matches the option pickers.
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
        pvBirth.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lin_edit.getLayoutParams();
                params.topMargin = 0;
                lin_edit.setLayoutParams(params);
            }
        });
    }


    /**
     * After 100 ms, when the picker container has a height, free space = screen_height - picker
     * height - row bottom. Only a negative result shifts the layout up by that amount: screen
     * 2000, picker 600 and row bottom 1620 give -220, a 220 px lift; a row bottom of 1200 gives
     * 200 and no shift.
     */
    private View.OnClickListener weightClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pvWeight.show();
            final ViewGroup vg = pvWeight.getDialogContainerLayout();
            vg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int margin = screen_height - vg.getHeight() - loc_weight;
                    if (margin < 0) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lin_edit.getLayoutParams();
                        params.topMargin = margin;
                        lin_edit.setLayoutParams(params);
                    }
                }
            }, 100);
        }
    };

    /**
     * Same placement as the weight row, using loc_height.
     */
    private View.OnClickListener heightClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pvHeight.show();
            final ViewGroup vg = pvHeight.getDialogContainerLayout();
            vg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int margin = screen_height - vg.getHeight() - loc_height;
                    if (margin < 0) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lin_edit.getLayoutParams();
                        params.topMargin = margin;
                        lin_edit.setLayoutParams(params);
                    }
                }
            }, 100);
        }
    };

    /**
     * Same placement as the weight row, using loc_gender.
     */
    private View.OnClickListener genderClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pvGender.show();
            final ViewGroup vg = pvGender.getDialogContainerLayout();
            vg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int margin = screen_height - vg.getHeight() - loc_gender;
                    if (margin < 0) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lin_edit.getLayoutParams();
                        params.topMargin = margin;
                        lin_edit.setLayoutParams(params);
                    }
                }
            }, 100);
        }
    };

    /**
     * Same placement as the weight row, using loc_birth.
     */
    private View.OnClickListener birthClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pvBirth.show();
            final ViewGroup vg = pvBirth.getDialogContainerLayout();
            vg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int margin = screen_height - vg.getHeight() - loc_birth;
                    if (margin < 0) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lin_edit.getLayoutParams();
                        params.topMargin = margin;
                        lin_edit.setLayoutParams(params);
                    }
                }
            }, 100);
        }
    };

    /**
     * Save button; the same path runs from the save-and-close dialog button.
     */
    View.OnClickListener onDoneClick = new View.OnClickListener() {
        public void onClick(View v) {
            doUpdating();
        }
    };

    /**
     * Returns without changes when checkNetWorkState reports no network. Otherwise copies the
     * pending values and the current name into user, then starts the server update and the BLE
     * update together; each completion calls onUpdateFinish, which acts only once both flags are
     * set.
     */
    private void doUpdating() {
        if (!CommManager.getInstance().checkNetWorkState(getContext()))
            return;
        user.setWeight(weight);
        user.setHeight(height);
        user.setBirthday(birthday);
        user.setGender(gender);
        user.setName(userNameTxv.getText().toString());
        Logger.d("Setting Profile doUpdating: " + user.getAvatar_url());
        isSaveToBead = false;
        isSaveToServer = false;
        // Dismissed by onEnd or onFail of the request, or by onUpdateFinish.
        showLoadingDialog("", getString(R.string.Common_updatingUser), false);
        CommManager.getInstance().updateUserProfile(user,
                new Request.RequestListener() {
                    @Override
                    public void onStart(Request request) {

                    }

                    @Override
                    public void onEnd(Request request) {
                        baseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                            }
                        });

                    }

                    @Override
                    public void onFail(Request request, RequestError error) {
                        baseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                // An error code equal to the string compared here shows the forced
                                // logout dialog; any other failure shows the title with the
                                // response and error codes, and the fragment stays open.
                                if (error.getErrorCode().equalsIgnoreCase("201000")) {
                                    showForceLogoutDialogMessage();
                                } else {
                                    showDialogMessage(null, getString(R.string.Error_updateUserInfoErrorTitle) + " (" + error.getResponseCode() + "." + error.getErrorCode() + ")");
                                }
                            }
                        });

                    }

                    @Override
                    public void onSuccess(Request request, final Object object) {
                        // Only a User result counts as server success; anything else leaves
                        // isSaveToServer false, so the screen stays after the loading dialog
                        // closes.
                        if (object != null && object instanceof User) {
                            isSaveToServer = true;
                            baseHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (object instanceof User) {
                                        User user = (User) object;
                                        // With a newly picked avatar, shows the local file under
                                        // the returned URL's path as cache key, the key refresh
                                        // uses when it later loads that URL.
                                        if (avatarUri != null && user.getAvatar_url() != null && !user.getAvatar_url().isEmpty()) {
                                            File f = new File(avatarUri);
                                            Picasso.with(getContext()).load(f).stableKey(Uri.parse(user.getAvatar_url()).getPath()).placeholder(R.drawable.placeholder_profile_picture).into(mAvator);
                                        }
                                    }
                                }
                            });
                            onUpdateFinish();
                        }
                    }
                });
        // When connected, the user is sent to the bead as well; a failure still counts as done so
        // the screen can close, but it records setBeadSaveProfile(false). Without a connection the
        // bead path is done at once.
        if (BLEManager.shared().isConnected()) {
            BLEManager.shared().settingUserInfo(user, true, new OnFetchListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse result) {
                    isSaveToBead = true;
                    onUpdateFinish();
                }

                @Override
                public void onFailure(DIException error) {
                    isSaveToBead = true;
                    onUpdateFinish();
                    DIPreference.getInstance().setBeadSaveProfile(false);
                }
            });
        } else {
            isSaveToBead = true;
            onUpdateFinish();
        }
    }

    /**
     * Guards onUpdateFinish so the back stack is popped once even if it is called from both
     * completion paths after both flags are set.
     */
    boolean isUpdatefinish = false;

    private void onUpdateFinish() {
        if (isSaveToServer && isSaveToBead && !isUpdatefinish) {
            isUpdatefinish = true;
            baseHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }
    }

    /**
     * Opens the image picker only when the storage permission check returns true, with one image,
     * crop, a camera option and the result returned under request code 101.
     */
    private View.OnClickListener onAvatorClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkExternalStoragePermissions()) {
                String cropFilePath = getContext().getCacheDir().getPath() + "/crop.png";
                SImagePicker.from(getActivity())
                        .maxCount(1)
                        .rowCount(3)
                        .pickMode(2)
                        .cropFilePath(cropFilePath)
                        .fileInterceptor(new SingleFileLimitInterceptor())
                        .showCamera(true)
                        .forResult(101);
            }

        }
    };

    /**
     * Records the image path both as avatarUri and as the user's avatar URL, so the next save
     * sends this path, then decodes the file for the preview and re-checks for changes. A null Uri
     * throws at the first line, so nothing changes.
     */
    public void refreshImage(Uri mUri) {
        try {
            avatarUri = mUri.getPath();
            user.setAvatar_url(avatarUri);
            Logger.e("refreshImage avatarUri: " + avatarUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bm = BitmapFactory.decodeFile(avatarUri, options);
            mAvator.setImageBitmap(bm);
            checkIsChange();
        } catch (NullPointerException e) {
        }
    }

    /**
     * On the refresh action, reloads the stored user but copies only its avatar URL into the
     * working user, and only when no new image was picked; views are redrawn only while save is
     * disabled, so pending edits are kept.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Action is compared ignoring case against the one action the filter registers.
            if (intent.getAction().equalsIgnoreCase("com.ixletix.user.info.refresh")) {
                RealmManager.getInstance().fetchFirstItem(User.class, "id", DIPreference.getInstance().getUserId(), new RealmManager.OnSingleFetchCallback<User>() {
                    @Override
                    public void onSuccess(User instance) {
                        if (avatarUri == null && instance.getAvatar_url() != null)
                            user.setAvatar_url(instance.getAvatar_url());
                        baseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!btnSave.isEnabled())
                                    refresh();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        }
    };

    /**
     * Registers on the activity, so the receiver lives beyond this fragment's view until
     * onDestroyView unregisters it.
     */
    private void setupReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixletix.user.info.refresh");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the same activity used in setupReceiver, balancing the registration
        // made on each onCreateView.
        getActivity().unregisterReceiver(receiver);
    }
}
