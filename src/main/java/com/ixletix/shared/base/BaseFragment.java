/*
 * Base fragment that gives every screen shared dialog, loading-spinner, keyboard and permission
 * helpers, and that drives the bead-device status item in the toolbar menu. refreshBeadState reads
 * the paired flag from DIPreference, the Bluetooth and link state from BLEManager and the battery
 * data from BeadsManager, then sets the menu item's icon, title and tap action and shows or hides
 * connectingLottieView. Logout and unpair are chained: a confirmation dialog leads to
 * unPairShowErase, which goes through clearBeadData, unPairCommand or unPairForce and reports back
 * through OnFinishCallback, and that callback runs logout, which ends by restarting
 * WelcomeActivity as a new task. Most helpers store their dialog in the shared alertDialog field,
 * and several of them skip showing when that dialog is already up. Delayed or callback-driven UI
 * work goes through baseHandler.
 */
package com.ixletix.shared.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.beads.BeadsManager;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.dailyreading.DailyReadingActivity;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.listener.OnFragmentInteractionListener;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.pair.PairFragment;
import com.ixletix.shared.pray.PrayActivity;
import com.ixletix.shared.settings.SettingsBeadsUpgradeFragment;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.welcome.WelcomeActivity;

import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIException;

import java.util.Timer;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

/**
 * Subclasses override hidePairLayout and showPairLayout to react to pairing changes. They also
 * have to assign menuMain and connectingLottieView themselves, because refreshBeadState only reads
 * them.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Request codes for ActivityCompat.requestPermissions, so a result callback can tell which
     * request it belongs to. In this class only PERMISSION_EXTERNAL_STORAGE_REQUEST_CODE and
     * PERMISSION_IMCOMING_CALL_REQUEST are used; any codes that reach the same callback must stay
     * distinct.
     */
    public static final int PERMISSION_REQUEST = 29;
    public static final int PERMISSION_IMCOMING_CALL_REQUEST = 30;
    public static final int PERMISSION_EXTERNAL_STORAGE_REQUEST_CODE = 31;
    public static final int PERMISSION_ACCESS_NETWORK_STATE_CODE = 32;
    public static final int PERMISSION_GET_ACCOUNTS = 35;
    public static final int PERMISSION_READ_CONTACTS = 34;
    public static final int REQUEST_ENABLE_BT = 1;
    public static final int GOOGLE_SIGNIN_REQUEST_CODE = 33;

    /**
     * Options menu holding the R.id.battery item. refreshBeadState returns early while this is
     * null, so the status item never updates until a subclass stores its menu here.
     */
    protected Menu menuMain;
    protected Toolbar toolbar;
    protected Typeface mTfRegular;
    protected Typeface mTfLight;

    protected OnFragmentInteractionListener mListener;
    public ProgressDialog dialog;
    /**
     * Spinner shown while a connection attempt runs. Its visibility also works as a flag:
     * refreshBeadState starts a new attempt only when it is not visible and raises the timeout
     * toast only when it is. The not-paired, Bluetooth-off and connected branches use it without a
     * null check, so it must be set before those states can be refreshed.
     */
    protected LottieAnimationView connectingLottieView;
    Timer checkSyncTimer;

    /**
     * Most recent dialog built by any helper here; every new dialog overwrites it. The
     * force-logout, firmware-update and app-update dialogs check isShowing on it so they never
     * stack on top of another dialog.
     */
    protected AlertDialog alertDialog;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that built the
     * fragment. Network and BLE callbacks below go through it before they touch the UI.
     */
    protected Handler baseHandler = new Handler();

    /**
     * Slides PairFragment in from the bottom. Nothing happens unless the host is MainActivity or
     * WelcomeActivity, because those are the only hosts checked for addFragment.
     */
    protected void addPairFeagment() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).addFragment(PairFragment.newInstance(), R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom);
        } else if (getActivity() instanceof WelcomeActivity) {
            ((WelcomeActivity) getActivity()).addFragment(PairFragment.newInstance(), R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom);
        }
    }

    /**
     * The argument order matters here: the buy-here label becomes the neutral (store) button,
     * pair-now becomes the negative (pairing) button and cancel becomes the positive button.
     */
    private void showNoPairedDialog() {
        showNoPairedDialog(getString(R.string.Pair_alertToPairTitle), getString(R.string.Pair_alertToPairMessage), getString(R.string.Common_buyHere), getString(R.string.Pair_pairNow), getString(R.string.Common_cancel));
    }

    /**
     * The parameter names do not match the buttons they label. The negativeButton text goes on the
     * neutral button, which opens a store page and logs an event. The neutralButton text goes on
     * the negative button, which opens pairing. The positiveButton text only closes the dialog.
     */
    public void showNoPairedDialog(String title, String message, String negativeButton, String neutralButton, String positiveButton) {
        alertDialog = new AlertDialog.Builder(getContext()).setTitle(title)
                .setMessage(message)
                .setNeutralButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String link = "";
                        String language = DIApplication.getInstance().getLocaleLanguage();
                        String country = DIApplication.getInstance().getLocaleCountry();
                        // Language and country come straight from the app locale; for example "en"
                        // and "GB" give "en-GB", which is lowercased to "en-gb" for the switch.
                        // Any pair not listed falls to the default page.
                        String code = String.format("%s-%s", language, country);

                        switch (code.toLowerCase()) {
                            case "en-uk":
                                link = "https://uk-store.acer.com/click-to-pray-erosary";
                                break;
                            case "en-gb":
                                link = "https://uk-store.acer.com/click-to-pray-erosary";
                                break;
                            case "es-es":
                            case "de-de":
                            case "fr-fr":
                            case "it-it":
                            case "pl-pl":
                                // For these five locales the lowercased country becomes the host
                                // prefix; for example "de-DE" gives the prefix "de".
                                link = String.format("https://%s-store.acer.com/click-to-pray-erosary", country.toLowerCase());
                                break;
                            case "en-us":
                            case "en-ca":
                            case "fr-ca":
                                // For the North American locales the whole lowercased code becomes
                                // a path segment, for example "fr-ca".
                                link = String.format("https://store.acer.com/%s/click-to-pray-erosary", code.toLowerCase());
                                break;
                            default:
                                link = "https://www.amazon.it/dp/B07YVKSL23";
                                break;
                        }

                        Intent intentAmazon = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(intentAmazon);

                        // The event name keeps the original case of the code, so "en-GB" gives
                        // "tap_buy_here_en-GB" even though the switch compared the lowercased
                        // form. The outcome is only logged on success; a failure is ignored and
                        // does not affect the page that was already opened.
                        String logEvent = String.format("tap_buy_here_%s", code);

                        CommManager.getInstance().addAppEvent(logEvent, new Request.RequestListener() {
                            @Override
                            public void onStart(Request request) {

                            }

                            @Override
                            public void onSuccess(Request request, Object obj) {
                                Logger.e("BaseFragment showNoPairedDialog addAppEvent(tap_buy_here_ll-CC)");
                            }

                            @Override
                            public void onFail(Request request, RequestError error) {

                            }

                            @Override
                            public void onEnd(Request request) {

                            }
                        });
                    }
                })
                .setNegativeButton(neutralButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the pairing screen through addPairFeagment, so it only works
                        // under MainActivity or WelcomeActivity.
                        addPairFeagment();
                    }
                })
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Same store-page choice as showNoPairedDialog, but with extra fixed pages for "es-es" and
     * "pt-pt", a different default and no analytics event. Only two buttons are shown: the
     * negative one opens the page and the positive one just closes the dialog.
     */
    public void showTryDeviceDialog(String title, String message, String negativeButton, String positiveButton) {
        alertDialog = new AlertDialog.Builder(getContext()).setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String link = "";
                        String language = DIApplication.getInstance().getLocaleLanguage();
                        String country = DIApplication.getInstance().getLocaleCountry();
                        // The code is built the same way as in showNoPairedDialog, so the same
                        // locale pair always reaches the same case in both dialogs wherever both
                        // switches list it.
                        String code = String.format("%s-%s", language, country);
                        Logger.e("dddd code=" + code.toLowerCase());
                        switch (code.toLowerCase()) {
                            case "en-uk":
                                link = "https://uk-store.acer.com/click-to-pray-erosary";
                                break;
                            case "en-gb":
                                link = "https://uk-store.acer.com/click-to-pray-erosary";
                                break;
                            case "es-es":
                                link = "https://devices.vendor.example/es-mx/index.html";
                                break;
                            case "de-de":
                            case "fr-fr":
                            case "it-it":
                            case "pl-pl":
                                link = String.format("https://%s-store.acer.com/click-to-pray-erosary", country.toLowerCase());
                                break;
                            case "pt-pt":
                                link = "https://br-store.acer.com/acer-smart-gwd902-click-to-pray-erosary-black-gp-g0a11-002/p";
                                break;
                            case "en-us":
                            case "en-ca":
                            case "fr-ca":
                                link = String.format("https://store.acer.com/%s/click-to-pray-erosary", code.toLowerCase());
                                break;
                            default:
                                link = "https://devices.vendor.example/en-us/index.html";
                                break;
                        }
                        Logger.e("dddd url=" + link);
                        Intent intentAmazon = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(intentAmazon);
                    }
                })
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Passes a null title, which showDialogMessage skips, so the warning appears without a title
     * bar.
     */
    private void showDisableBluetoothDialog() {
        String message = getString(R.string.Common_noBluetoothWarning);
        showDialogMessage(null, message);
    }

    /**
     * Sets the status item from the device state, checked in priority order: not paired, then
     * Bluetooth off, then connected with device info, then connecting timed out, then still
     * connecting. Each earlier branch returns, so for example a paired bead with Bluetooth off
     * never reaches the battery display even if stale device info is still cached.
     */
    protected void refreshBeadState() {
        // getResources and getString need an attached context, so a refresh that arrives after
        // detach does nothing.
        if (!isAdded())
            return;

        MenuItem deviceItem = null;
        if (menuMain != null) {
            deviceItem = menuMain.findItem(R.id.battery);
        }
        if (deviceItem == null) {
            return;
        }
        // Not paired: the battery state is reset to NoPaired, the BeadsManager connecting and
        // reconnecting UI work is removed, and the item shows the disconnected icon. Tapping the
        // item opens the buy-or-pair dialog.
        if (!DIPreference.getInstance().isBeadDevicePaired()) {
            BeadsManager.shared().setBatteryState(BeadsManager.Battery_State.NoPaired);
            BeadsManager.shared().removeUIConnecting();
            BeadsManager.shared().removeUIDisReConnecting();
            Logger.d("\n BLE refreshBeadState not paired ");
            connectingLottieView.setVisibility(View.INVISIBLE);
            if (deviceItem != null) {
                deviceItem.setVisible(true);
                deviceItem.setIcon(getResources().getDrawable(R.drawable.image_battery_disconnected));

                deviceItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The paired flag is read again at tap time, because pairing may have
                        // finished after this listener was installed; in that case the tap does
                        // nothing.
                        if (!DIPreference.getInstance().isBeadDevicePaired()) {
                            Logger.d("BLE refreshBeadState No paired beads");
                            showNoPairedDialog();
                        }
                        // Returning false leaves the tap unconsumed, so the normal menu handling
                        // still runs after this listener.
                        return false;
                    }
                });
            }

            // Only the not-paired branch calls the hide hook; every other branch calls
            // showPairLayout.
            hidePairLayout();
            return;
        }

        // Paired but the adapter is off: the state becomes BluetoothClose and tapping the item
        // explains that Bluetooth is disabled instead of starting a connection.
        if (!BLEManager.shared().isBluetoothEnable()) {
            BeadsManager.shared().setBatteryState(BeadsManager.Battery_State.BluetoothClose);
            BeadsManager.shared().removeUIConnecting();
            BeadsManager.shared().removeUIDisReConnecting();
            showPairLayout();
            Logger.d("\n BLE refreshBeadState Bluetooth disable ");
            connectingLottieView.setVisibility(View.INVISIBLE);
            if (deviceItem != null) {
                deviceItem.setVisible(true);
                deviceItem.setIcon(getResources().getDrawable(R.drawable.image_battery_disconnected));
                deviceItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        showDisableBluetoothDialog();
                        return false;
                    }
                });
            }
            return;
        }

        // Both the link and the cached device info are required here, because the battery value is
        // read from getDeviceInfo. For example, 55 sets the title to "55%" and the icon to the 60
        // image.
        if (BLEManager.shared().isConnected() && BeadsManager.shared().getDeviceInfo() != null) {
            BeadsManager.shared().removeUIConnecting();
            BeadsManager.shared().removeUIDisReConnecting();
            BeadsManager.shared().setBatteryState(BeadsManager.Battery_State.Connected);
            showPairLayout();
            connectingLottieView.setVisibility(View.INVISIBLE);
            int battery = BeadsManager.shared().getDeviceInfo().getBatteryPower();
            Logger.d("\n BLE refreshBeadState Connected power:" + battery);
            if (deviceItem != null) {
                deviceItem.setVisible(true);
                deviceItem.setIcon(getBatteryDrawable(battery));
                deviceItem.setTitle(battery + "%");
                deviceItem.setOnMenuItemClickListener(null);
            }

        } else if (BeadsManager.shared().getBatteryState() == BeadsManager.Battery_State.ConnectingTimeout) {
            // The timeout toast and the retry listener only appear while the spinner is still
            // visible. This branch hides the spinner itself, so later refreshes in the same
            // timeout state return here silently and the toast shows once per attempt.
            if (connectingLottieView.getVisibility() != View.VISIBLE)
                return;

            Toast.makeText(getContext(), getString(R.string.Common_failToConnectDeviceWarning), Toast.LENGTH_LONG).show();
            showPairLayout();
            if (connectingLottieView != null)
                connectingLottieView.setVisibility(View.INVISIBLE);
            if (deviceItem != null) {
                deviceItem.setVisible(true);
                deviceItem.setIcon(getResources().getDrawable(R.drawable.image_battery_disconnected));
                deviceItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Retry: the state is set to Connecting and the item refreshed. With the
                        // state no longer ConnectingTimeout and the spinner hidden, the refresh
                        // reaches the final branch, which shows the spinner again.
                        BeadsManager.shared().startUIConnecting();
                        BeadsManager.shared().setBatteryState(BeadsManager.Battery_State.Connecting);
                        refreshBeadState();
                        return false;
                    }
                });
            }
        } else {

            // Still connecting: the battery item is hidden. The spinner is shown and a connection
            // attempt is started only when the spinner was not already visible, so repeated
            // refreshes during one attempt do not start it again.
            if (deviceItem != null) {
                deviceItem.setVisible(false);
            }
            showPairLayout();
            if (connectingLottieView != null && connectingLottieView.getVisibility() != View.VISIBLE) {
                connectingLottieView.setVisibility(View.VISIBLE);
                BeadsManager.shared().startUIConnecting();
                BeadsManager.shared().setBatteryState(BeadsManager.Battery_State.Connecting);
            }

        }
    }

    /**
     * Hook with an empty default. refreshBeadState calls it when no bead is paired.
     */
    protected void hidePairLayout() {

    }

    /**
     * Hook with an empty default. refreshBeadState calls it for every paired state.
     */
    protected void showPairLayout() {

    }

    /**
     * Loads the close icon and tints it with colorAccent using SRC_IN, which keeps the icon's
     * alpha shape and replaces its colours.
     */
    protected Drawable getCloseIcon() {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_close);
        drawable.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Same tinting as getCloseIcon, applied to the back arrow.
     */
    protected Drawable getBackIcon() {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_android_back);
        drawable.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Returns null whenever no device info is cached, whatever the battery value. Otherwise it
     * picks an image in steps of ten, with the upper bound included: 10 gives the 10 image, 11
     * gives 20, 95 gives 100. Values below 0 fall into the lowest step and values above 100 into
     * the full one.
     */
    protected Drawable getBatteryDrawable(int battery) {
        if (BeadsManager.shared().getDeviceInfo() == null)
            return null;

        if (battery <= 10) {
            return getResources().getDrawable(R.drawable.image_battery_10);
        } else if (battery <= 20) {
            return getResources().getDrawable(R.drawable.image_battery_20);
        } else if (battery <= 30) {
            return getResources().getDrawable(R.drawable.image_battery_30);
        } else if (battery <= 40) {
            return getResources().getDrawable(R.drawable.image_battery_40);
        } else if (battery <= 50) {
            return getResources().getDrawable(R.drawable.image_battery_50);
        } else if (battery <= 60) {
            return getResources().getDrawable(R.drawable.image_battery_60);
        } else if (battery <= 70) {
            return getResources().getDrawable(R.drawable.image_battery_70);
        } else if (battery <= 80) {
            return getResources().getDrawable(R.drawable.image_battery_80);
        } else if (battery <= 90) {
            return getResources().getDrawable(R.drawable.image_battery_90);
        } else {
            return getResources().getDrawable(R.drawable.image_battery_100);
        }
    }

    /**
     * Goes through getActivity, so it must only be called while attached.
     */
    public void openWebsite(String link) {

        Intent intentAmazon = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        getActivity().startActivity(intentAmazon);
    }

    /**
     * Takes a string resource, not a colour resource: the string text such as "#RRGGBB" is parsed
     * by Color.parseColor, which throws IllegalArgumentException on a format it does not know.
     */
    public int getColor(int color) {
        int color1 = Color.parseColor(getString(color));
        return color1;
    }

    /**
     * The message/rfc822 type limits the chooser to apps that handle mail. If no app can take the
     * intent, a toast is shown instead of crashing.
     */
    public void sendEmail(Context context, String subject, String content, String[] recipient) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipient);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);

        try {
            startActivity(Intent.createChooser(emailIntent, "請選擇..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "沒有安裝任何Email App..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The context is cast to Activity, so an Activity must be passed. With no focused view there
     * is no window token to hide from, so the method returns.
     */
    public void hideKeyboard(Context context) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View view = ((Activity) context).getCurrentFocus();
        if (view == null) {
            return;
        }

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * toggleSoftInputFromWindow flips the keyboard state, so calling this while the keyboard is
     * already open closes it. A missing context while detached shows up as a NullPointerException,
     * which is ignored.
     */
    public void showKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        } catch (NullPointerException e) {
            // do nothing
        }
    }

    /**
     * Null or empty title and message are left out, so an empty title gives a dialog without a
     * title bar. The single button has no listener and only closes the dialog. Any failure during
     * building, for example a missing context, is printed and no dialog appears.
     */
    protected void showDialogMessage(String title, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            if (title != null && !title.isEmpty()) {
                builder.setTitle(title);
            }
            if (message != null && !message.isEmpty()) {
                builder.setMessage(message);
            }
            alertDialog = builder.setPositiveButton(getString(R.string.Common_dismiss), null)
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's label goes on the negative button and a fixed cancel label on the positive one.
     * Either listener may be null, in which case that button only closes the dialog.
     */
    public void showDialogMessage(String title, String message, String buttonText, @Nullable DialogInterface.OnClickListener listener, @Nullable DialogInterface.OnClickListener listener2) {
        alertDialog = new AlertDialog.Builder(getContext()).setTitle(title)
                .setMessage(message)
                .setNegativeButton(buttonText, listener)
                .setPositiveButton(getString(R.string.Common_cancel), listener2)
                .create();
        alertDialog.show();
    }

    /**
     * Same buttons without a title. setCancelable(false) stops the back key from closing it, so
     * one of the two buttons must be chosen.
     */
    public void showDialogMessage(String message, String buttonText, @Nullable DialogInterface.OnClickListener listener, @Nullable DialogInterface.OnClickListener listener2) {
        alertDialog = new AlertDialog.Builder(getContext()).setMessage(message)
                .setCancelable(false)
                .setNegativeButton(buttonText, listener)
                .setPositiveButton(getString(R.string.Common_cancel), listener2)
                .create();
        alertDialog.show();
    }

    /**
     * Skipped when any dialog from this fragment is already showing. It cannot be cancelled, so
     * the only way out is the logout button, which forces logout and unpair with no further
     * confirmation.
     */
    public void showForceLogoutDialogMessage() {
        try {
            if (alertDialog != null && alertDialog.isShowing())
                return;

            alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.Common_forceLogoutTitle))
                    .setMessage(getString(R.string.Common_forceLogoutMessage))
                    .setIcon(R.mipmap.ic_launcher)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Settings_logout), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            logoutAndUnpait(true);
                        }
                    })
                    .create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logoutNoPair() {
        alertDialog = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.Settings_logoutConfirmMessage))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.Settings_logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 100 ms delay lets the confirm dialog close first. isAdded is checked
                        // again because the fragment may be detached by the time the delay ends.
                        baseHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    logout(true);
                                }
                            }
                        }, 100);
                    }
                })
                .setPositiveButton(getString(R.string.Common_cancel), null)
                .create();
        alertDialog.show();
    }

    /**
     * When offline with showNetworkDialog true, only the network dialog is shown and the user
     * stays logged in. When offline with it false, local data is cleared and WelcomeActivity
     * restarts with no server call. When online, the server logout runs behind the loading dialog.
     */
    protected void logout(boolean showNetworkDialog) {
        if (!DIApplication.getInstance().getNetworkConnectivity()) {
            if (showNetworkDialog) {
                CommManager.getInstance().showNetworkDialog(getContext());
            } else {
                // The offline local logout is posted rather than run inline and checks isAdded, so
                // it does nothing if the fragment is already gone when it runs.
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded())
                            return;

                        DIPreference.getInstance().logoutData();
                        dismissLoadingDialog();
                        Intent intent = new Intent(DIApplication.getAppContext(), WelcomeActivity.class);
                        Bundle bundle = new Bundle();
                        // WelcomeActivity receives isLogin false on every logout path in this
                        // method.
                        bundle.putBoolean("isLogin", false);
                        intent.putExtras(bundle);
                        // NEW_TASK is needed because the activity is started from the application
                        // context, which is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DIApplication.getAppContext().startActivity(intent);
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                });
            }
            return;
        }

        showLoadingDialog();
        // Success and failure both clear local data and return to WelcomeActivity, so a failed
        // server call never keeps the user logged in. Only the success path also calls logoutClear
        // before logoutData.
        CommManager.getInstance().logoutURL(new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Request request, Object obj) {
                // Posted through baseHandler so the dialog and activity calls run on the handler's
                // looper, whatever thread calls the listener.
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        DIPreference.getInstance().logoutClear();


                        Intent intent = new Intent(DIApplication.getAppContext(), WelcomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isLogin", false);
                        DIPreference.getInstance().logoutData();
                        intent.putExtras(bundle);

                        DIApplication.getAppContext().startActivity(intent);
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                });
            }

            @Override
            public void onFail(Request request, RequestError error) {
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DIPreference.getInstance().logoutData();
                        dismissLoadingDialog();
                        Intent intent = new Intent(DIApplication.getAppContext(), WelcomeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isLogin", false);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DIApplication.getAppContext().startActivity(intent);
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                });
            }

            @Override
            public void onEnd(Request request) {

            }
        });
    }

    /**
     * With force, logout(false) starts and the device is unpaired at the same time without a
     * callback: a disconnected bead is forgotten locally right away, and a connected one gets the
     * unbond command, whose failure also forgets it locally because no callback is passed. Without
     * force, the user confirms first and the logout then waits for the unpair flow.
     */
    public void logoutAndUnpait(boolean force) {
        if (force) {
            logout(false);

            if (!BLEManager.shared().isConnected()) {
                bleForceUnPairAndRelease();
            } else {
                unPairCommand(null);
            }

        } else {
            showDialogMessage(getString(R.string.Settings_unpairAndLogoutConfirmMessage),
                    getString(R.string.Settings_unpairAndLogout),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // After a 500 ms delay a paired bead goes through unPairShowErase, and
                            // logout(true) runs only when that flow calls completion. If the user
                            // cancels any step or the bead reports busy, no logout happens.
                            baseHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded())
                                        return;

                                    if (DIPreference.getInstance().isBeadDevicePaired()) {
                                        unPairShowErase(new OnFinishCallback() {
                                            @Override
                                            public void completion() {
                                                Logger.d("unPairShowErase completion");

                                                baseHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!isAdded())
                                                            return;

                                                        logout(true);
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        logout(true);
                                    }
                                }
                            }, 500);

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
    }

    /**
     * Cannot be cancelled and has only the update button. That button opens
     * SettingsBeadsUpgradeFragment under MainActivity, PrayActivity or DailyReadingActivity and
     * does nothing under any other host.
     */
    public void showFWUpdateDialogMessage(String message) {
        try {
            if (alertDialog != null && alertDialog.isShowing())
                return;

            alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(message)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.Common_update), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).addFragment(new SettingsBeadsUpgradeFragment(), R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                            } else if (getActivity() instanceof PrayActivity) {
                                ((PrayActivity) getActivity()).addFragment(new SettingsBeadsUpgradeFragment(), R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                            } else if (getActivity() instanceof DailyReadingActivity) {
                                ((DailyReadingActivity) getActivity()).addFragment(new SettingsBeadsUpgradeFragment(), R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                            }
                        }
                    })
                    .create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped while another dialog is showing. The update button opens the app's store page
     * through a market: URI, and the dialog cannot be dismissed any other way.
     */
    public void showAppUpdateDialogMessage(String message) {
        try {
            if (alertDialog != null && alertDialog.isShowing())
                return;
            alertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.Common_update), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.ixletix"));
                            startActivity(intent);
                        }
                    })
                    .create();
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showLoadingDialog() {
        // Empty title, the common loading text, and no cancel by back key.
        showLoadingDialog(null, null, false);
    }

    /**
     * If a progress dialog is already up it is kept as is, so a second call with new text does not
     * change what is shown. The dialog is indeterminate, and calls made while detached are
     * ignored.
     */
    protected void showLoadingDialog(@Nullable String title, @Nullable String message, boolean canceable) {
        if (!isAdded())
            return;

        if (title == null)
            title = "";

        if (message == null)
            message = getString(R.string.Common_loading);

        try {
            if (dialog != null && dialog.isShowing())
                return;
        } catch (NullPointerException e) {
            // do nothing
        }

        dialog = ProgressDialog.show(getContext(), title, message, true);
        dialog.setCancelable(canceable);
    }

    /**
     * Safe to call repeatedly or with no dialog ever shown; both null and already-dismissed
     * dialogs are skipped.
     */
    protected void dismissLoadingDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    protected boolean isShowLoading() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Below API 23 permissions are granted at install, so true is returned without checking. From
     * API 23, false means a request for both permissions was just sent to the activity. Its result
     * arrives later in the activity's permission callback, so the caller must retry from there.
     */
    public boolean checkExternalStoragePermissions() {
        final int sdkInt = Build.VERSION.SDK_INT;
        int readPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (sdkInt >= Build.VERSION_CODES.M) {
            if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_EXTERNAL_STORAGE_REQUEST_CODE);
                return false;
            }
        }
        return true;
    }

    /**
     * Without a link or with Bluetooth off, the bead cannot be asked to do anything, so this goes
     * straight to the forced local unpair. Otherwise the user chooses: erase data and unbind,
     * unbind and keep data, or cancel. Cancel never calls the callback.
     */
    protected void unPairShowErase(OnFinishCallback callback) {
        Logger.e("BLE Logout unPairShowErase ");
        if (!BLEManager.shared().isConnected() || !BLEManager.shared().isBluetoothEnable()) {
            unPairForce(callback);
            return;
        }

        alertDialog = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.Settings_deleteDeviceDataConfirmMessage))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.Settings_deleteDeviceData), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearBeadData(callback);
                    }
                })
                .setNeutralButton(getString(R.string.Settings_keepData), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unPairCommand(callback);
                    }
                })
                .setPositiveButton(getString(R.string.Common_cancel), null)
                .create();
        alertDialog.show();
    }

    /**
     * Local-only unpair: the paired flag is cleared, the stored address emptied and BLE released.
     * No command reaches the bead.
     */
    private void bleForceUnPairAndRelease() {
        DIPreference.getInstance().setBeadDeviceIsPaired(false);
        DIPreference.getInstance().setPairedBeadMacAddress("");
        BLEManager.shared().release();
    }

    /**
     * The clear command is sent only over a live link; a lost link falls back to the forced unpair
     * prompt. The unbind runs only after the clear succeeds. On failure a busy message is shown
     * and the callback is not called.
     */
    protected void clearBeadData(OnFinishCallback callback) {
        Logger.e("BLE Logout clearBeadData ");
        if (!BLEManager.shared().isConnected()) {
            unPairForce(callback);
            return;
        }

        BLEManager.shared().settingClearData(true, new OnFetchListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                unPairCommand(callback);
            }

            @Override
            public void onFailure(DIException e) {
                showBusyBeadDialog();
            }
        });
    }

    /**
     * If the bead cannot be reached, it is forgotten locally and completion is called at once.
     * Otherwise the unbind command is sent, and on success local state is cleared before
     * completion.
     */
    protected void unPairCommand(OnFinishCallback callback) {
        Logger.e("BLE Logout unPairCommand ");
        if (!BLEManager.shared().isConnected() ||
                !BLEManager.shared().isBluetoothEnable()) {
            bleForceUnPairAndRelease();
            if (callback != null)
                callback.completion();
            return;
        }

        BLEManager.shared().sendUnBonDcommand(true, new OnFetchListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                bleForceUnPairAndRelease();
                if (callback != null)
                    callback.completion();
            }

            @Override
            public void onFailure(DIException e) {
                // With a callback, a failure only shows the busy message and leaves the pairing in
                // place. With no callback, as on the forced-logout path, the bead is forgotten
                // locally anyway.
                if (callback != null)
                    showBusyBeadDialog();
                else
                    bleForceUnPairAndRelease();
            }
        });
    }

    /**
     * Posted and guarded by isAdded so it can be called from BLE callbacks or after detach.
     * Confirming clears the same preferences as bleForceUnPairAndRelease and then calls
     * completion. Cancel leaves the pairing in place and never calls the callback.
     */
    protected void unPairForce(OnFinishCallback callback) {
        Logger.e("BLE Logout unPairForce ");
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;

                alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.Error_11_4))
                        .setMessage(getString(R.string.Pair_forceToUnpairConfirmMessage))
                        .setNegativeButton(getString(R.string.Pair_forceToUnpair), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DIPreference.getInstance().setBeadDeviceIsPaired(false);
                                DIPreference.getInstance().setPairedBeadMacAddress("");
                                BLEManager.shared().release();

                                if (callback != null)
                                    callback.completion();
                            }
                        })
                        .setPositiveButton(getString(R.string.Common_cancel), null)
                        .create();
                alertDialog.show();
            }
        });
    }

    /**
     * Opens a 12-hour picker that starts at 1:01. The callback gets the hour of day from 0 to 23,
     * so 1 PM arrives as 13.
     */
    protected void askTimeOptions(@Nullable OnTimeCallback callback) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), R.style.DateTimeDialogTheme, new TimePickerDialog
                .OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minutes) {
                Logger.w("Time", hour + ":" + minutes);
                if (callback != null)
                    callback.completion(hour, minutes);
            }
        }, 1, 1, false);
        timePickerDialog.show();
    }

    /**
     * Same picker with a caller-chosen start time. The listener's own hour and minutes parameters
     * hide the method's arguments, so the callback always gets the picked time.
     */
    protected void askTimeOptions(@Nullable OnTimeCallback callback, int hour, int minute) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), R.style.DateTimeDialogTheme, new TimePickerDialog
                .OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minutes) {
                Logger.w("Time", hour + ":" + minutes);
                if (callback != null)
                    callback.completion(hour, minutes);
            }
        }, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Posted so it can be called from BLE failure callbacks. The empty title is skipped by
     * showDialogMessage, leaving only the message and the dismiss button.
     */
    protected void showBusyBeadDialog() {
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                showDialogMessage("", getString(R.string.Error_3_4));
            }
        });
    }

    /**
     * Same pattern as showBusyBeadDialog, using the disconnected-bead message.
     */
    protected void showDisconnectedBeadDialog() {
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                showDialogMessage("", getString(R.string.Error_11_10));
            }
        });
    }

    /**
     * Returns true only when READ_PHONE_STATE is already granted. Otherwise it sends the request
     * under PERMISSION_IMCOMING_CALL_REQUEST to the activity and returns false, and the caller
     * must wait for that result.
     */
    protected boolean checkPhoneCallPermissions() {
        int readPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE);
        if (readPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    PERMISSION_IMCOMING_CALL_REQUEST);
            return false;
        }
    }

    /**
     * Called once when an unpair flow ends with the bead forgotten. Never called when the user
     * cancels or the bead reports busy.
     */
    public interface OnFinishCallback {
        void completion();
    }

    /**
     * Receives the picked time, with the hour from 0 to 23 and the minute from 0 to 59.
     */
    public interface OnTimeCallback {
        void completion(int hour, int minute);
    }
}
