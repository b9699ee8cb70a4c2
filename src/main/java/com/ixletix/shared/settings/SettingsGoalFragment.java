/*
 * Lets the user edit three goals (steps, calories in kcal, distance in metres) that are kept in
 * DIPreference, and saves them either locally or to the bead over BLE. Each goal has plus and
 * minus buttons, a text watcher and a focus listener, all of which funnel into the pending fields
 * changeStep, changeCal and changeDis through setters that re-run checkChange to enable or disable
 * Save. Save applies minimum values, then either writes the preferences directly or sends the
 * goals through BLEManager and writes them only on success. Both paths end in checkSaveFinish,
 * which closes the screen.
 */
package com.ixletix.shared.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.utilities.Config;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.StringHelper;

import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIException;

import java.text.ParseException;

/**
 * Holds one pending value per goal apart from the stored goals, so edits can be compared against
 * DIPreference until Save writes them.
 */
public class SettingsGoalFragment extends BaseFragment {

    private View rootView;
    private Button saveBtn;
    private EditText txvGoalStep;
    private EditText txvGoalDistance;
    private EditText txvGoalCal;
    private ImageButton imgStepPlus;
    private ImageButton imgStpeMins;
    private ImageButton imgCalPlus;
    private ImageButton imgCalMins;
    private ImageButton imgDistancePlus;
    private ImageButton imgDistanceMins;
    private TextView distanceTitle;
    private TextView caloriesTitle;

    /**
     * Pending goal values edited on screen. They are seeded from the stored goals in onCreateView
     * and later changed only through setStep, setCal and setDistance, so every change also re-runs
     * checkChange.
     */
    private int changeStep = 0;
    private int changeCal = 0;
    private int changeDis = 0;

    /**
     * Reset at the start of each save and set true just before checkSaveFinish, which closes the
     * screen only while this flag is true.
     */
    boolean isSaveFinish = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may already supply a view; the layout is inflated only when it returns
        // null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_settings_goal, container, false);
        }
        // Returning true consumes every touch on the root, so touches that miss the child widgets
        // stop here instead of reaching views behind this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Do Nothing
                return true;
            }
        });

        saveBtn = (Button)rootView.findViewById(R.id.btn_save);
        txvGoalStep = (EditText)rootView.findViewById(R.id.txv_goal_step);
        txvGoalCal = (EditText)rootView.findViewById(R.id.txv_goal_cal);
        txvGoalDistance = (EditText)rootView.findViewById(R.id.txv_goal_distance);
        imgStepPlus = (ImageButton)rootView.findViewById(R.id.txv_goal_step_plus);
        imgStpeMins = (ImageButton)rootView.findViewById(R.id.txv_goal_step_mins);
        imgCalPlus = (ImageButton)rootView.findViewById(R.id.txv_goal_cal_plus);
        imgCalMins = (ImageButton)rootView.findViewById(R.id.txv_goal_cal_minus);
        distanceTitle = (TextView)rootView.findViewById(R.id.distancetitle);
        caloriesTitle = (TextView)rootView.findViewById(R.id.caloriestitle);
        imgDistancePlus = (ImageButton)rootView.findViewById(R.id.txv_goal_distance_plus);
        imgDistanceMins = (ImageButton)rootView.findViewById(R.id.txv_goal_distance_minus);

        // Save stays disabled until checkChange finds an in-range pending value that differs from
        // its stored goal.
        saveBtn.setEnabled(false);
        saveBtn.setOnClickListener(saveClick);

        caloriesTitle.setText(String.format("%s (%s)", getString(R.string.Health_caloriesTitle), getString(R.string.Unit_kcal)));
        distanceTitle.setText(String.format("%s (%s)", getString(R.string.Health_distanceTitle), getString(R.string.Unit_m)));

        //Toolbar
        toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setNavigationIcon(getBackIcon());

        // These texts are set before the text watchers below are attached, so they do not feed the
        // setters. The pending values are then seeded from the same stored goals, so checkChange
        // starts with nothing changed.
        txvGoalStep.setText(StringHelper.displayNumber(DIPreference.getInstance().getBeadGoalStep()));
        txvGoalCal.setText(StringHelper.displayNumber(DIPreference.getInstance().getBeadGoalKcalCalories()));
        txvGoalDistance.setText(StringHelper.displayNumber(DIPreference.getInstance().getBeadGoalDistance()));
        changeStep = DIPreference.getInstance().getBeadGoalStep();
        changeCal = DIPreference.getInstance().getBeadGoalKcalCalories();
        changeDis = DIPreference.getInstance().getBeadGoalDistance();

        imgStepPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the text fails to parse, step stays 0 and the press shows 100.
                int step = 0;
                try{
                    step = (int) StringHelper.getNumberByString(txvGoalStep.getText().toString());
                }catch (ParseException e){
                    e.printStackTrace();
                }
                // Adds 100 per press, e.g. 2500 becomes 2600. The new text then runs through the
                // watcher, which records it as the pending step.
                txvGoalStep.setText(StringHelper.displayNumber(step + 100));
            }
        });

        imgStpeMins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int step = 0;
                try {
                    if (txvGoalStep.getText().length() <= 0) {
                        txvGoalStep.setText(StringHelper.displayNumber(100));
                    } else {
                        step = (int) StringHelper.getNumberByString(txvGoalStep.getText().toString());
                    }
                }catch (ParseException e){
                    e.printStackTrace();
                }

                // Lowers by 100 but never below 100: 250 becomes 150, and 150 or less becomes 100.
                // An empty field also ends at 100, because step stays 0 and drops to -100.
                step -= 100;
                if (step < 100){
                    txvGoalStep.setText(StringHelper.displayNumber(100));
                }else {
                    txvGoalStep.setText(StringHelper.displayNumber(step));
                }
                // Keeps the cursor at the end after the text was replaced.
                txvGoalStep.setSelection(txvGoalStep.getText().length());
            }
        });

        txvGoalStep.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    // The setText below fires this watcher again. On that second pass the parsed
                    // value already equals changeStep, so the block is skipped and the recursion
                    // stops.
                    int step = (int) StringHelper.getNumberByString(s.toString());
                    if (changeStep != step){
                        // Caps the typed step goal at 10,000,000, e.g. typing 20000000 stores and
                        // shows 10,000,000 instead.
                        if (step > Config.GOAL_STEPS_MAX){
                            step = Config.GOAL_STEPS_MAX;
                        }
                        Logger.d("afterTextChanged value: "+ step +", "+ s.toString()+", changeStep: " + changeStep);

                        // The pending value must be set before setText, otherwise the re-entered
                        // watcher would see a difference and replace the text again.
                        setStep(step);
                        String value = StringHelper.displayNumber(step);
                        txvGoalStep.setText(value);
                        txvGoalStep.setSelection(value.length());
                    }

                }catch (ParseException e){
                    // Text that cannot be parsed is left as typed, and the pending step keeps its
                    // previous value.
                    e.printStackTrace();
                }
            }
        });

        txvGoalStep.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int step = 0;
                try{
                    step = (int) StringHelper.getNumberByString(txvGoalStep.getText().toString());
                }catch (ParseException e){
                    e.printStackTrace();
                }
                // While focused, the field shows plain digits for editing. On blur, values under
                // 100 are raised to 100 and reformatted; that setText passes through the watcher,
                // so the clamped value also becomes the pending step.
                if (hasFocus){
                    txvGoalStep.setText(step + "");
                }else {
                    if (step < 100){
                        step = 100;
                    }
                    txvGoalStep.setText(StringHelper.displayNumber(step));
                }
            }
        });

        imgCalPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int calories = 0;
                try{
                    calories = (int) StringHelper.getNumberByString(txvGoalCal.getText().toString());
                }catch (ParseException e){
                    e.printStackTrace();
                }
                if (calories == 0){

                }else {
                    // Adds 10 kcal per press, e.g. 250 becomes 260, and the watcher records it as
                    // the pending calories.
                    txvGoalCal.setText(StringHelper.displayNumber(calories + 10));
                }
            }
        });

        imgCalMins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int calories = 0;
                try {
                    if (txvGoalCal.getText().length() <= 0) {
                        txvGoalCal.setText(StringHelper.displayNumber(10));
                    } else {
                        calories = (int) StringHelper.getNumberByString(txvGoalCal.getText().toString());
                    }
                }catch (ParseException e){
                    e.printStackTrace();
                }

                // Same stepping as the step minus, in units of 10: 35 becomes 25, and 10 or less
                // ends at 10.
                calories -= 10;
                if (calories < 10){
                    txvGoalCal.setText(StringHelper.displayNumber(10));
                }else {
                    txvGoalCal.setText(StringHelper.displayNumber(calories));
                }
                txvGoalCal.setSelection(txvGoalCal.getText().length());
            }
        });

        txvGoalCal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    int calories = (int) StringHelper.getNumberByString(s.toString());
                    if (changeCal != calories){
                        // The calorie cap is 10,000, far lower than the 10,000,000 cap used for
                        // steps and distance.
                        if (calories > 10000){
                            calories = 10000;
                        }
                        setCal(calories);
                        String value = StringHelper.displayNumber(calories);
                        // Guarded by the changeCal comparison above, like the step watcher, so
                        // this re-entry stops after one pass.
                        txvGoalCal.setText(value);
                        txvGoalCal.setSelection(value.length());
                    }

                }catch (ParseException e){
                    e.printStackTrace();
                }
            }
        });

        txvGoalCal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int goalcal = 0;
                try{
                    goalcal = (int) StringHelper.getNumberByString(txvGoalCal.getText().toString());
                }catch (ParseException e){
                    e.printStackTrace();
                }
                if (hasFocus){
                    txvGoalCal.setText(goalcal + "");
                }else {
                    // The blur floor for calories is 10, matching the minimum used by checkChange
                    // and the save click.
                    if (goalcal < 10){
                        goalcal = 10;
                    }
                    txvGoalCal.setText(StringHelper.displayNumber(goalcal));
                }
            }
        });

        imgDistancePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int distance = 0;
                try{
                    distance = (int) StringHelper.getNumberByString(txvGoalDistance.getText().toString());
                }catch (ParseException e){
                    e.printStackTrace();
                }

                if (distance == 0){

                }else {
                    // Adds 100 m per press, e.g. 1500 becomes 1600.
                    txvGoalDistance.setText(StringHelper.displayNumber(distance + 100));
                }
            }
        });

        imgDistanceMins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int distance = 0;

                try{
                    if (txvGoalDistance.getText().length() <= 0){
                        txvGoalDistance.setText(StringHelper.displayNumber(100));
                    }else {
                        distance = (int) StringHelper.getNumberByString(txvGoalDistance.getText().toString());
                    }
                }catch (ParseException e){
                    e.printStackTrace();
                }

                // Floors the distance at 100 m, the same way the step minus does.
                distance -= 100;
                if (distance < 100){
                    txvGoalDistance.setText(StringHelper.displayNumber(100));
                }else {
                    txvGoalDistance.setText(StringHelper.displayNumber(distance));
                }
                txvGoalDistance.setSelection(txvGoalDistance.getText().length());
            }
        });

        txvGoalDistance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

                @Override
                public void afterTextChanged(Editable s) {
                    try{
                        int distance = (int) StringHelper.getNumberByString(s.toString());
                        if (changeDis != distance){
                            // Caps the typed distance at 10,000,000 m before it becomes the
                            // pending value.
                            if (distance > Config.GOAL_DISTANCE_MAX){
                                distance = Config.GOAL_DISTANCE_MAX;
                            }

                            setDistance(distance);
                            String value = StringHelper.displayNumber(distance);
                            txvGoalDistance.setText(value);
                            txvGoalDistance.setSelection(value.length());
                        }

                    }catch (ParseException e){
                        e.printStackTrace();
                    }
                }
            });

        txvGoalDistance.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int distance = 0;
                try{
                    distance = (int) StringHelper.getNumberByString(txvGoalDistance.getText().toString());
                }catch (ParseException e){
                    e.printStackTrace();
                }
                if (hasFocus){
                    txvGoalDistance.setText(distance + "");
                }else {
                    // The blur floor for distance is 100 m, after which the watcher records the
                    // clamped value.
                    if (distance < 100){
                        distance = 100;
                    }
                    txvGoalDistance.setText(StringHelper.displayNumber(distance));
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d("onDestroyView SettingsGoalFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("onDestroy SettingsGoalFragment");
    }

    /**
     * Writes the pending goals. Without the remind-on-achieve preference they go straight to
     * DIPreference; with it they are first sent to the bead, and the preferences are written only
     * when the device accepts them.
     */
    View.OnClickListener saveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isSaveFinish = false;

            // While the field still has focus, the watcher records any parsed value, e.g. 50,
            // because the blur clamp has not run yet. These lines apply the same floors before
            // saving.
            if (changeStep < 100) {
                changeStep = 100;    //minium step
            }

            if (changeCal < 10) {
                changeCal = 10;  //minium calories
            }

            if (changeDis < 100) {
                changeDis = 100; //minium distance
            }

            if (DIPreference.getInstance().isBeadRemindGoalAchieve()) {
                // The loading dialog is dismissed later by checkSaveFinish, showErrorMessage or
                // showUnConnectedMessage.
                showLoadingDialog();
                saveToBead();
                }else{
                    // Each comparison must run before the setters below overwrite the stored
                    // goals. Only the send date of a goal whose value changed is emptied.
                    if (DIPreference.getInstance().getBeadGoalStep() !=changeStep){
                        DIPreference.getInstance().setBeadGoalStepSendDate("");
                    }
                    if (DIPreference.getInstance().getBeadGoalKcalCalories() != changeCal){
                        DIPreference.getInstance().setBeadGoalKcalSendDate("");
                    }
                    if (DIPreference.getInstance().getBeadGoalDistance() != changeDis){
                        DIPreference.getInstance().setBeadGoalDistanceSendDate("");
                    }
                DIPreference.getInstance().setBeadGoalStep(changeStep);
                DIPreference.getInstance().setBeadGoalDistance(changeDis);
                DIPreference.getInstance().setBeadGoalKcalCalories(changeCal);

                // No device call is made on this path, so the screen closes at once.
                isSaveFinish = true;
                checkSaveFinish();
            }
        }
    };

    /**
     * Each setter stores one pending value and re-evaluates the Save button, so every edit path
     * shares the same enable rule.
     */
    private void setStep(int step){
        changeStep = step;
        checkChange();
    }

    private void setCal(int calories){
        changeCal = calories;
        checkChange();
    }

    private void setDistance(int distance){
        changeDis = distance;
        checkChange();
    }

    /**
     * Enables Save when any one goal is within its range and differs from the stored goal. For
     * example, with the step unchanged at 5000 and calories at 250 against a stored 200, the
     * second branch enables it. If the only change is out of range, e.g. a step of 50, Save stays
     * disabled.
     */
    private boolean checkChange(){
        if (changeStep >= Config.GOAL_STEPS_MIN && changeStep <= Config.GOAL_STEPS_MAX && changeStep != DIPreference.getInstance().getBeadGoalStep()){
            saveBtn.setEnabled(true);
            return true;
        }else if (changeCal >= Config.GOAL_KCALS_MIN && changeCal <= Config.GOAL_KCALS_MAX && changeCal != DIPreference.getInstance().getBeadGoalKcalCalories()){
            saveBtn.setEnabled(true);
            return true;
        }else if (changeDis >= Config.GOAL_DISTANCE_MIN && changeDis <= Config.GOAL_DISTANCE_MAX && changeDis != DIPreference.getInstance().getBeadGoalDistance()){
            saveBtn.setEnabled(true);
            return true;
        }else {
            saveBtn.setEnabled(false);
            return false;
        }
    }

    /**
     * Sends the pending goals to the bead and stores them only after the device accepts them.
     */
    private void saveToBead(){
        // When nothing differs from the stored goals, no device call is needed, and finishing
        // still dismisses the loading dialog that the save click showed.
        if (changeStep == DIPreference.getInstance().getBeadGoalStep()
                && changeCal == DIPreference.getInstance().getBeadGoalKcalCalories()
                && changeDis == DIPreference.getInstance().getBeadGoalDistance()){
            isSaveFinish = true;
            checkSaveFinish();
            return;
        }

        // When no device is connected, a message is shown, the loading dialog is dismissed and the
        // stored goals are left as they were.
        if (!BLEManager.shared().isConnected()) {
            showUnConnectedMessage();
            return;
        }

        BLEManager.shared().settingWalkGoal(true, changeStep, changeCal, changeDis, 0L, new OnFetchListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Compares against the old stored step before it is overwritten below: stored 5000
                // and new 8000 set the notify flag true, while new 3000 sets it false.
                if (DIPreference.getInstance().getBeadGoalStep() < changeStep) {
                    DIPreference.getInstance().setNotifyBeadStepGoal(true);
                } else {
                    DIPreference.getInstance().setNotifyBeadStepGoal(false);
                }
                DIPreference.getInstance().setBeadGoalStep(changeStep);
                DIPreference.getInstance().setBeadGoalDistance(changeDis);
                DIPreference.getInstance().setBeadGoalKcalCalories(changeCal);

                isSaveFinish = true;
                checkSaveFinish();
            }

            @Override
            public void onFailure(DIException e) {
                // On failure the stored goals stay unchanged and the screen stays open behind the
                // error dialog.
                showErrorMessage();
            }
        });
    }

    private void showErrorMessage(){
        // The dialog work is posted to baseHandler rather than run in the caller. isAdded guards
        // getString, which needs the fragment to be attached.
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    dismissLoadingDialog();
                    showDialogMessage(getString(R.string.Settings_goals), getString(R.string.Error_11_13));
                }
            }
        });
    }

    private void showUnConnectedMessage(){
        // Same pattern as showErrorMessage, with the not-connected text.
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    dismissLoadingDialog();
                    showDialogMessage(getString(R.string.Settings_goals), getString(R.string.Error_11_10));
                }
            }
        });
    }

    /**
     * Runs only after a completed save. It dismisses the loading dialog, hides the keyboard and
     * leaves the screen through the activity's back handling.
     */
    private void checkSaveFinish(){
        if (isSaveFinish) {
            baseHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    dismissLoadingDialog();
                    hideKeyboard(getContext());
                    getActivity().onBackPressed();
                }
            });
        }
    }
}
