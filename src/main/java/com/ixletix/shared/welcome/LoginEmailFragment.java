/*
 * Signs the user in from the welcome screen by email, Facebook or Google. Each login button only
 * records the chosen method in sourceFrom and shows a terms dialog, and agreeing calls
 * doEmailLogin, doFBLogin or doGoogleLogin. Email login posts the address and opens
 * VerifyFragment. Facebook and Google obtain an email and a credential and pass them to doVerify.
 * A successful verify loads the User locally, falling back to the server, and then shows
 * PairFragment when a name exists or ProfileNameFragment otherwise. Every navigation casts
 * getActivity() to WelcomeActivity, so this fragment only works inside one.
 */
package com.ixletix.shared.welcome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.base.EULAActivity;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.pair.PairFragment;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.User;
import com.ixletix.shared.settings.ProfileNameFragment;
import com.ixletix.shared.settings.SettingsTermsFragment;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.StringHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

public class LoginEmailFragment extends 
BaseFragment {
    public static final String TAG_FRAGMENT = "tag.PhoneNumberFragment";
    /**
     * Request code for the Google sign-in activity. onActivityResult sends this code to
     * onGoogleLoginSuccess and passes every other code to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 9001;

    Button btnSend;
    EditText editEmail;
    TextView showAppRequest;
    TextView eulaTxv;
    private ImageView btnFBLogin;
    private ImageView btnGoogleLogin;
    /**
     * Stops getUserInfoFromServer from sending overlapping requests. It is set before the request
     * is sent and cleared only in onEnd.
     */
    boolean isSendGetInfo = false;
    /**
     * Set true once postLogin has been sent, and back to false in either result callback.
     */
    boolean isLogining = false;
    /**
     * Created in onCreateView. onActivityResult must forward Facebook results to it, or the
     * callback registered in doFBLogin never fires.
     */
    private CallbackManager fbCallbackMgr;
    /**
     * Created in onCreate on the main thread, so Runnables posted to it from network or Realm
     * callbacks run on the UI thread.
     */
    Handler handler;
    AlertDialog dialog;
    Button btnSelectLogin;
    private GoogleSignInClient googleSignInClient;
    /**
     * Holds "email", "fb" or "google". The button handlers write it before dialog.show(), and the
     * dialog's agree button reads it to choose a login. doEmailLogin also sends it to the server
     * and to VerifyFragment.
     */
    private String sourceFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_email, container, false);
        btnSend = view.findViewById(R.id.btn_send);
        editEmail = view.findViewById(R.id.edit_email);
        showAppRequest = view.findViewById(R.id.showAppView);
        eulaTxv = view.findViewById(R.id.eula_txv);

        // The root consumes all touches so fragments stacked beneath it in the container receive
        // none.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before going back so it does not stay open over the
                // previous screen.
                hideKeyboard(getContext());
                getActivity().onBackPressed();
            }
        });
        toolbar.setNavigationIcon(getBackIcon());

        // Html.fromHtml renders any markup in the hint. A tap anywhere on the text view opens the
        // end user licence agreement.
        eulaTxv.setText(Html.fromHtml(getString(R.string.Login_signUpToAgreeHint)));
        eulaTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), EULAActivity.class));
            }
        });

        // Must exist before any result arrives, because onActivityResult forwards every non-Google
        // request code to it without a null check.
        fbCallbackMgr = CallbackManager.Factory.create();
        btnFBLogin = view.findViewById(R.id.btn_fb_login);
        btnFBLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sourceFrom = "fb";
                // dialog is assigned later in this method, but a click can only happen after
                // onCreateView has returned, so it is set by then.
                dialog.show();
            }
        });
        btnGoogleLogin = view.findViewById(R.id.btn_google_login);
        btnGoogleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sourceFrom = "google";
                dialog.show();
            }
        });

        // Terms confirmation; agreeing starts the login chosen via sourceFrom
        dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.Login_termsAndConditionsConfirmMessage)
                .setNeutralButton(getString(R.string.Login_termsAndConditions), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((WelcomeActivity)getActivity()).addFragment(new SettingsTermsFragment());
                    }
                })
                .setPositiveButton(getString(R.string.Common_agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the three known strings start a login, and any other value does
                        // nothing. Every path that shows this dialog sets sourceFrom first, so it
                        // is not null here.
                        if(sourceFrom.equals("email")) {
                            doEmailLogin();
                        } else if(sourceFrom.equals("fb")) {
                            doFBLogin();
                        } else if(sourceFrom.equals("google")) {
                            doGoogleLogin();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.Common_disagree), new DialogInterface.OnClickListener() {
                    // Disagreeing only closes the dialog, and sourceFrom keeps its value until the
                    // next button press.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attached here, after onCreateView has assigned editEmail and btnSend.
        editEmail.addTextChangedListener(textWatcher);
        btnSend.setOnClickListener(onSendClick);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked for Google, so a cancelled sign-in also reaches
        // onGoogleLoginSuccess, where the catch block handles the failure.
        if (requestCode == RC_SIGN_IN) {
            onGoogleLoginSuccess(data);
        } else {
            fbCallbackMgr.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Send only opens the terms dialog. The email request starts when the user agrees.
     */
    View.OnClickListener onSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sourceFrom = "email";
            dialog.show();
        }
    };

    /**
     * Ends a failed sign-in step: the loading dialog goes and the login error shows.
     */
    private final Runnable showLoginError = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                dismissLoadingDialog();
                showDialogMessage(null, getString(R.string.Error_loginErrorTitle));
            }
        }
    };

    /**
     * type names the provider, id is the account email and token is the provider credential.
     * Success goes on to getUserInfoFromDB, while failure dismisses the loading dialog and shows
     * the login error.
     */
    private void doVerify(String type, String id, String token) {
        CommManager.getInstance().verifyCode(type, id, token, new Request.RequestListener() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onSuccess(Request request, Object object) {
                Log.e("Login", "doVerify onSuccess");
                getUserInfoFromDB();
            }

            @Override
            public void onFail(Request request, RequestError error) {
                Log.e("Login", "doVerify onFail " + error);
                baseHandler.post(showLoginError);
            }

            @Override
            public void onEnd(Request request) {

            }
        });
    }

    private void doEmailLogin() {
        // Without a network the method returns before anything else. After that, a disabled send
        // button blocks both an invalid email and a second press while a request is pending. For
        // example, pressing Enter twice quickly sends once, because the second call finds btnSend
        // already disabled.
        if(!CommManager.getInstance().checkNetWorkState(getContext())) {
            return;
        }
        hideKeyboard(getContext());
        if(!btnSend.isEnabled()) {
            return;
        }
        final String email = editEmail.getText().toString();
        // The loading dialog stays up until a result callback dismisses it.
        showLoadingDialog("", getString(R.string.Common_loading), false);
        CommManager.getInstance().postLogin(sourceFrom, email, new Request.RequestListener() {
            @Override
            public void onSuccess(Request request, Object response) {
                Logger.d("CommManager onSuccess " + request);

                isLogining = false;

                dismissLoadingDialog();

                // UI work is posted through baseHandler and runs only while the fragment is still
                // attached, since the response can arrive after the user has left the screen.
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isAdded()) {
                            dismissLoadingDialog();
                            // Send is re-enabled so the user can try again after returning from
                            // VerifyFragment.
                            btnSend.setEnabled(true);
                            ((WelcomeActivity)getActivity()).addFragment(VerifyFragment.newInstance(sourceFrom, false, false));
                        }
                    }
                });

            }

            @Override
            public void onFail(Request request, RequestError e) {
                isLogining = false;
                Logger.e("CommManager onFail " + e + "，getUserEmail:" + DIPreference.getInstance().getUserEmail() + ", email: " + email);
                // Error code 23017 still opens VerifyFragment, but with both boolean flags true
                // instead of false. Any other error shows the login error dialog with the response
                // and error codes.
                if(e != null && e.getErrorCode().equals("23017")) {
                    baseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(isAdded()) {
                                dismissLoadingDialog();
                                btnSend.setEnabled(true);
                                ((WelcomeActivity)getActivity()).addFragment(VerifyFragment.newInstance(sourceFrom, true, true));
                            }
                        }
                    });
                } else {
                    baseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                dismissLoadingDialog();
                                btnSend.setEnabled(true);
                                showDialogMessage(null, getString(R.string.Error_loginErrorTitle) + (e != null ? " (" + e.getResponseCode() + "." + e.getErrorCode() + ")" : ""));
                            }
                        }
                    });
                }
            }

            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onEnd(Request request) {
            }

        });

        // Disabled right after the request is issued. It turns back on when a callback posts the
        // re-enable, or when validEmail runs on the next text change.
        isLogining = true;
        btnSend.setEnabled(false);
    }

    /**
     * Send is enabled only when StringHelper accepts the address. The button's state is the gate
     * that doEmailLogin checks.
     */
    private void validEmail() {
        String email = editEmail.getText().toString();
        if(StringHelper.isEmailValid(email)) {
            btnSend.setEnabled(true);
        } else {
            btnSend.setEnabled(false);
        }

    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every change, so the button state always matches the current text.
            validEmail();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Not called from within this class. Enter calls doEmailLogin directly, without the terms
     * dialog, as an email login.
     */
    public void onKeyEventHandler(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            sourceFrom = "email";
            doEmailLogin();
        }
    }

    private void getUserInfoFromDB() {
        Log.e("Login", "getUserInfoFromDB");
        // Stops when no auth token is stored. The lookup below uses the saved user id, and the
        // server fallback sends the token.
        if(DIPreference.getInstance().getUserAuthToken() == null ||
                DIPreference.getInstance().getUserAuthToken().isEmpty()) {
            Log.e("Login", "getUserInfoFromDB return");
            return;
        }
        // Fetches the first User whose id equals the saved user id.
        RealmManager.getInstance().fetchFirstItem(User.class, "id", DIPreference.getInstance().getUserId(), new RealmManager.OnSingleFetchCallback<User>() {
            @Override
            public void onSuccess(User data) {
                Log.e("Login", "getUserInfoFromDB success");
                // A stored user with a non-empty name goes straight to PairFragment. Otherwise the
                // server record decides the next screen.
                if(data.getName() != null && !data.getName().isEmpty())
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run() 
                        {
                            // Two pops remove the top two back-stack entries before PairFragment
                            // slides in from the bottom, so Back from it skips them.
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().popBackStack();
                            ((WelcomeActivity)getActivity()).addFragment(new PairFragment(), R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                            dismissLoadingDialog();
                        }
                    });
                } else {
                    getUserInfoFromServer();
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure() {
                Log.e("Login", "getUserInfoFromDB fail");
                // A failed local lookup also falls back to the server request.
                getUserInfoFromServer();
            }
        });
    }

    private void getUserInfoFromServer() {
        Log.e("Login", "getUserInfoFromServer");
        if (!CommManager.getInstance().checkNetWorkState(getContext())) {
            return;
        }
        // A second call is dropped while a request is outstanding, and onEnd resets the flag
        // whatever the outcome.
        if (isSendGetInfo) {
            return;
        }
        isSendGetInfo = true;
        CommManager.getInstance().getMeInfoRequest(DIPreference.getInstance().getUserAuthToken(), new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Request request, final Object data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().popBackStack();
                        // Only a User result with a non-empty name leads to PairFragment. A null
                        // result, a non-User object or a blank name leads to ProfileNameFragment
                        // instead.
                        if(data != null && data instanceof User && ((User)data).getName() != null && !((User)data).getName().isEmpty()) {
                            ((WelcomeActivity)getActivity()).addFragment(new PairFragment(), R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                        } else {
                            ((WelcomeActivity) getActivity()).addFragment(new ProfileNameFragment(), R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                        }
                    }
                });
            }



            @Override
            public void onFail(Request request, RequestError error) {
                baseHandler.post(showLoginError);
            }

            @Override
            public void onEnd(Request request) {
                isSendGetInfo = false;
            }
        });
    }

    private void doFBLogin() {
        Log.e("Login", "doFBLogin");

        // Asks for the profile and email. The email is read later from the Graph response and
        // passed to doVerify.
        List<String> permissionNeeds = new ArrayList<>();
        permissionNeeds.add("public_profile");
        permissionNeeds.add("email");
        // Uses the installed Facebook app when available and falls back to a web dialog otherwise.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);

        // The callback fires only when onActivityResult forwards the result to fbCallbackMgr,
        // which happens after this method returns, so registering after starting the login still
        // catches it.
        LoginManager.getInstance().registerCallback(fbCallbackMgr, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("Login", "doFBLogin onSuccess");
                showLoadingDialog("", getString(R.string.Common_loading), false);

                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                    Log.e("Login", "access Token received");
                                    // getString throws JSONException when the response has no
                                    // email field. That case is only logged, and doVerify never
                                    // runs.
                                    doVerify("facebook", object.getString("email"), accessToken.getToken());
                                } catch (JSONException e) {
                                    Log.e("Login", "JSONException: " + e);
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Limits the Graph "me" request to the email field, the only value read.
                parameters.putString("fields", "email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e("Login", "callback exception: " + exception);
            }
        });
    }

    private void doGoogleLogin() {
        Log.e("Login", "set google");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_server_client_id))
                .requestEmail()
                .build();

        // The client is also saved in DIPreference.
        googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        DIPreference.getInstance().setGoogleSignInClient(googleSignInClient);
        // An account already signed in on this device skips the sign-in screen and is verified at
        // once. Otherwise the chosen account comes back through onActivityResult with RC_SIGN_IN.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
        Log.e("Login", "account=" + account);
        if (account == null) {
            Intent signInIntent = googleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            showLoadingDialog("", getString(R.string.Common_loading), false);
            doVerify("google", account.getEmail(), account.getId());
        }
    }

    private void onGoogleLoginSuccess(Intent data) {
        showLoadingDialog("", getString(R.string.Common_loading), false);
        // getResult throws ApiException when the sign-in failed or was cancelled. That case is
        // only logged, and doVerify is skipped.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            doVerify("google", account.getEmail(), account.getIdToken());
        } catch (ApiException e) {
            Log.e("Login", "Google sign in failed:" + e.getMessage());
        }
    }
}
