/*
 * Runs the verification-code step of sign-in: the user enters a four-digit code, the server checks
 * it, and the fragment then routes to pairing or profile setup. Entering exactly four digits
 * enables the verify button, and doVerify sends the code to the saved email or the phone. On
 * success, getUserInfoFromDB looks for a locally stored user with a name and falls back to
 * getUserInfoFromServer. A one-second tickRunnable on the shared handler counts remainInterval
 * down from 60 and enables the retry button at zero. doResend requests a new code and restarts
 * that countdown.
 */
package com.ixletix.shared.welcome;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.base.DISplashActivity;
import com.ixletix.shared.beads.notifications.BeadsNotifyManager;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.pair.PairFragment;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.User;
import com.ixletix.shared.response.LoginResponse;
import com.ixletix.shared.settings.ProfileNameFragment;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.StringHelper;
import com.ixletix.shared.view.ProgressTextView;

import jalrivan.com.core.util.DIErrorCode;

import java.util.Locale;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

/**
 * Must be created through newInstance, which keeps sourceFrom and isAlreadyRegistered in the
 * fragment arguments; resendRequired is a plain field.
 */
public class VerifyFragment extends BaseFragment {
    public static final String TAG_FRAGMENT = "tag.VerifyCodeFragment";
    private static final String ARG_SOURCE_FROM = "arg.sourceFrom";
    private static final String ARG_ALREADY_REGISTERED = "arg.alreadyRegistered";
    ProgressTextView textVerify;
    RelativeLayout btnVerify;
    Button btnRetry;
    EditText editVerifyCode;
    String email;
    String phone;
    /**
     * The value "email" sends the code check and resend to email; any other value, including this
     * empty default, uses phone.
     */
    String sourceFrom = "";
    boolean resendRequired= false;
    boolean isSendGetInfo = false;
    /**
     * Seconds left before resending is allowed; tickRunnable decrements it and refreshUI shows it.
     */
    int remainInterval = 60;
    /**
     * Created in onCreate, so it exists before onCreateView, onResume or any request callback uses
     * it to post work.
     */
    Handler handler;
    boolean isAlreadyRegistered = false;
    /**
     * Set while a verify request is in flight and cleared when that request fails or succeeds;
     * other classes can read it through isDoVerifying().
     */
    boolean isDoVerifying = false;
    private Toolbar toolbar;
    public boolean isDoVerifying() {
        return isDoVerifying;
    }

    public void setDoVerifying(boolean doVerifying) {
        isDoVerifying = doVerifying;
    }

    /**
     * The third argument is stored as isAlreadyRegistered. Passing true for resendRequired makes
     * onCreateView request a fresh code at once.
     */
    public static Fragment newInstance(String sourceFrom, boolean resendRequired,
                                       boolean alreadyNewUser){
        VerifyFragment fragment = new VerifyFragment();
        fragment.resendRequired = resendRequired;
        fragment.isAlreadyRegistered = alreadyNewUser;
        fragment.sourceFrom = sourceFrom;
        Bundle args = new Bundle();
        args.putString(ARG_SOURCE_FROM, sourceFrom);
        args.putBoolean(ARG_ALREADY_REGISTERED, alreadyNewUser);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            sourceFrom = args.getString(ARG_SOURCE_FROM, "");
            isAlreadyRegistered = args.getBoolean(ARG_ALREADY_REGISTERED, false);
        }
        // The email comes from stored preferences. It is both the recipient of email-based
        // requests and the value doResend saves as the PIN email.
        this.email = DIPreference.getInstance().getUserEmail();
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify, container, false);
        // Returning true consumes every touch that reaches the root view, so touches do not fall
        // through to views beneath this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        textVerify = view.findViewById(R.id.txv_verify);
        btnVerify = view.findViewById(R.id.btn_send);
        btnRetry = view.findViewById(R.id.btn_retry);
        editVerifyCode = view.findViewById(R.id.edit_verify_code);

        btnVerify.setOnClickListener(onVerifyClick);
        btnRetry.setOnClickListener(onRetryClick);
        // Both buttons start disabled. The text watcher enables verify after four digits, and the
        // countdown enables retry.
        btnRetry.setEnabled(false);
        btnVerify.setEnabled(false);
        textVerify.setEnabled(false);

        editVerifyCode.addTextChangedListener(textWatcher);
        // Asks for a new code right away. When that succeeds, startTimer begins the countdown;
        // onResume does not start the timer in this mode.
        if (resendRequired) {
            this.doResend();
        }
        try{
            if(editVerifyCode!=null){
                // The keyboard is shown 300 ms later, once the view is laid out. isAdded skips
                // this if the fragment has been detached in the meantime.
                baseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isAdded()){
                            showKeyboard(editVerifyCode);
                            editVerifyCode.requestFocus();
                        }
                    }
                },300);
            }
        }catch (NullPointerException e){
            Logger.d("NullPointerException ");
        }

        //for back button
        toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setNavigationIcon(getBackIcon());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When resendRequired is false, every resume restarts the countdown from 60, because
        // onPause removed the pending tick.
        if(!resendRequired) {
            remainInterval = 60;
            handler.post(tickRunnable);
        } else if (remainInterval > 0 && remainInterval < 60) {
            handler.postDelayed(tickRunnable, 1000);
        }
    }

    @Override
    public void onPause() {
        // The soft keyboard is hidden with the fragment view's window token before the fragment
        // leaves the screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
        super.onPause();
        // Removing the pending tick stops the countdown while the fragment is paused, so no UI
        // updates are made in the background.
        handler.removeCallbacks(tickRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    View.OnClickListener onVerifyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doVerify();
        }
    };

    View.OnClickListener onRetryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doResend();
        }
    };

    /**
     * Each tick decrements first and then refreshes. Starting at 60, the first tick shows 59.
     * After 59 more ticks, one second apart, the value reaches 0, the retry button is enabled, and
     * no further tick is posted.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            remainInterval--;
            refreshUI();
            if (remainInterval <= 0) {
                btnRetry.setEnabled(true);
                return;
            }

            handler.postDelayed(tickRunnable, 1000);
        }
    };

    // only a four-digit numeric code enables verification
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text shows black while it is at most four characters in a valid number format,
            // and red otherwise. For example, "123" is black but verify stays disabled, "1234"
            // enables verify, and "12a" or "12345" turns red.
            if(s.length() <= 4 && StringHelper.validNumberFormat(s)){
                editVerifyCode.setTextColor(Color.BLACK);
            }else {
                editVerifyCode.setTextColor(Color.RED);
            }

            if (s.length() == 4 && StringHelper.validNumberFormat(s)) {
                btnVerify.setEnabled(true);
                textVerify.setEnabled(true);
            } else {
                btnVerify.setEnabled(false);
                textVerify.setEnabled(false);
            }
        }
    };


    /**
     * Shows the countdown in the retry button text, or the plain resend label once remainInterval
     * reaches zero.
     */
    private void refreshUI() {
        try {
            String title = String.format(getString(R.string.Login_resendCodeWithCountDown), remainInterval);
            if (remainInterval <= 0) {
                title = String.format("%s", getString(R.string.Login_resendCode));
            }
            btnRetry.setText(title);
        } catch (IllegalStateException ex) {
        }

    }

    /**
     * Starts a code check and hands a successful result to getUserInfoFromDB.
     */
    private void doVerify() {
        String verifyCode = editVerifyCode.getText().toString();

        // With no network the method returns before changing any UI.
        if(!CommManager.getInstance().checkNetWorkState(getContext())){
            return;
        }

        hideKeyboard(getContext());

        // The enabled check repeats the watcher's rule for calls from the Enter key. Verify is
        // enabled only when the field holds four digits, and it is disabled while a request runs,
        // so a second submission stops here.
        if (!btnVerify.isEnabled())
            return;
        if (verifyCode.length() != 4)
            return;

        textVerify.startRotate();
        textVerify.setText(getString(R.string.Login_verifying));
        textVerify.setEnabled(true);

        setDoVerifying(true);
        // Disabling the button before the request goes out blocks repeated taps until onFail or a
        // later step enables it again.
        btnVerify.setEnabled(false);

        CommManager.getInstance().verifyCode(sourceFrom,
                sourceFrom.equals("email")? email : phone,
                verifyCode, new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onFail(final Request request, final RequestError e) {
                // The failure path is posted to the handler because it changes views. It restores
                // the verify button and label and then shows an error dialog.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setDoVerifying(false);
                        btnVerify.setEnabled(true);
                        textVerify.setEnabled(true);
                        textVerify.removeDrawable();
                        textVerify.setText(getString(R.string.Login_verifyButton));
                        // Error code "105002" gets its own titled dialog with a dedicated message.
                        // Any other failure shows the generic title with the response and error
                        // codes.
                        if (e.getErrorCode() != null && e.getErrorCode().equals("105002")) {
                            showDialogMessage(getString(R.string.Error_verifyErrorTitle),
                                    getString(R.string.Error_100_105002) + DIErrorCode.getErrorCodeString(e.getErrorCode()));
                        } else {
                            showDialogMessage(null, ( getString(R.string.Error_verifyErrorTitle) + " (" + e.getResponseCode()
                                    + " ("+ e.getResponseCode() + "." + e.getErrorCode() +")"));
                        }

                    }
                });

            }

            @Override
            public void onSuccess(Request request, Object result) {
                setDoVerifying(false);

                //確認有沒有profile資訊, 如果有才去主頁面
                getUserInfoFromDB();
            }


            @Override
            public void onEnd(Request request) {

            }
        });

    }

    /**
     * Navigates only when a non-empty auth token is stored. A local user matched by the stored
     * user id with a non-empty name goes straight to pairing; a nameless user or a failed lookup
     * falls back to the server.
     */
    private void getUserInfoFromDB(){

        if(DIPreference.getInstance().getUserAuthToken()!=null && !DIPreference.getInstance().getUserAuthToken().isEmpty()) {
            //find user profile in db
            RealmManager.getInstance().fetchFirstItem(User.class, "id",
                    DIPreference.getInstance().getUserId(), new RealmManager.OnSingleFetchCallback<User>() {

                        @Override
                        public void onSuccess(final User user) {
                            //go to pair page
                            if(user.getName() != null && !user.getName().isEmpty()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //remove Verify fragment
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        //remove the previous fragment
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        ((WelcomeActivity) getActivity()).addFragment(new PairFragment(),
                                                R.anim.enter_from_bottom, R.anim.exit_to_bottom,
                                                R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                                    }
                                });
                            }else{
                                //get info from server
                                getUserInfoFromServer();
                            }
                        }

                        @Override
                        public void onFailure() {
                            //get info from server
                            getUserInfoFromServer();
                        }
                    });
        }
    }

    /**
     * Fetches the current user with the stored auth token. A result whose name is missing or empty
     * leads to ProfileNameFragment instead of PairFragment.
     */
    private void getUserInfoFromServer(){
        if(!CommManager.getInstance().checkNetWorkState(getContext())){
            return;
        }
        // isSendGetInfo allows only one profile request at a time. It is set before sending and
        // cleared in onEnd, so a second call during a pending request does nothing.
        if (isSendGetInfo) {
            return;
        }
        isSendGetInfo = true;

        CommManager.getInstance().getMeInfoRequest(DIPreference.getInstance().getUserAuthToken(), new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onFail(Request request, final RequestError e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the verify controls are restored here; the error dialog shows just
                        // the response code.
                        btnVerify.setEnabled(true);
                        textVerify.setEnabled(true);
                        textVerify.removeDrawable();
                        textVerify.setText(getString(R.string.Login_verifyButton));
                        showDialogMessage(null, (getString(R.string.Error_verifyErrorTitle) + " ("
                                + e.getResponseCode() + ")"));
                    }
                });
            }

            @Override
            public void onSuccess(Request request, final Object result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        //remove Verify fragment
                        getActivity().getSupportFragmentManager().popBackStack();
                        //remove the previous fragment
                        getActivity().getSupportFragmentManager().popBackStack();
                        //go to pair page if there are profile info, otherwise, go to profile page
                        if(result!=null && (result instanceof User) && ((User)result).getName()!=null &&
                                !((User)result).getName().isEmpty()){
                            ((WelcomeActivity) getActivity()).addFragment(new PairFragment(),
                                    R.anim.enter_from_bottom, R.anim.exit_to_bottom,
                                    R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                        }else{
                            ((WelcomeActivity) getActivity()).addFragment(new ProfileNameFragment(),
                                    R.anim.enter_from_bottom, R.anim.exit_to_bottom,
                                    R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                        }
                    }
                });
            }

            @Override
            public void onEnd(Request request) {
                isSendGetInfo = false;
            }
        });
    }

    /**
     * Requests a new code for the same recipient rule as doVerify. With no network nothing
     * changes, and the retry button keeps its current state.
     */
    private void doResend() {
        if(!CommManager.getInstance().checkNetWorkState(getContext())){
            return;
        }

        // Retry is disabled before sending so that the same code is not requested twice while a
        // request is pending. onFail enables it again.
        btnRetry.setEnabled(false);
        CommManager.getInstance().resendPINCode(sourceFrom,
                sourceFrom.equals("email")? email : phone,
                new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onFail(Request request, RequestError e) {
                btnRetry.setEnabled(true);
            }

            @Override
            public void onSuccess(Request request, Object response) {
                // The email is stored as the PIN email only when the response is a LoginResponse.
                // The countdown restarts after any successful response.
                if (response != null && response instanceof LoginResponse) {
                    LoginResponse loginResponse = (LoginResponse) response;

                    DIPreference.getInstance().setUserPINEmail(email);
                }
                startTimer();
            }

            @Override
            public void onEnd(Request request) {

            }
        });
    }

    /**
     * Posts a local notification that carries the code, and only when the app's notifications are
     * enabled. A null code is ignored.
     */
    private void sendNotifitcationCode(String code) {
        if (code == null)
            return;

        boolean isOpen = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
        Logger.d("sendNotifitcationCode isOpen: "+ isOpen);

        if (isOpen){
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            String message = String.format(Locale.getDefault(),
                    getString(R.string.Login_codeNotificationBody),
                    getString(R.string.app_name), code);

            Intent resultIntent = new Intent(getActivity(), DISplashActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
            stackBuilder.addParentStack(DISplashActivity.class);

            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent
            // instead of creating a second one. Tapping the notification opens DISplashActivity
            // with its parent stack built by TaskStackBuilder.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            BeadsNotifyManager.makeNotify(0x3e2, getString(R.string.Login_codeNotificationTitle),
                    message, bitmap, resultPendingIntent);
        }
    }

    /**
     * Resets the countdown to 60 and posts the first tick immediately, so the retry button first
     * reads 59.
     */
    private void startTimer() {
        btnRetry.setEnabled(false);
        remainInterval = 60;
        handler.post(tickRunnable);
    }

    /**
     * The hosting code must forward key events here; Enter goes through doVerify, whose own checks
     * still apply.
     */
    public void onKeyEventHandler(KeyEvent keyEvent) {
        //Keyboard Handler 當回車鍵按下時, 當作按下Verify Button
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            doVerify();
    }
}
