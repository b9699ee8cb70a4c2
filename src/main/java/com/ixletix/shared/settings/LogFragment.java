/*
 * Shows two debugging logs on one screen: log records streamed from a connected bead device over
 * BLE, and the app's own recent logcat output. When the view is created, it pauses other bead
 * activity, resets the BLE log buffer and asks the device to begin logging. A static one-second
 * timer retries that start until the device acknowledges it, and the state field tracks the
 * handshake from STOPED through BEGINED to STARTED. Device log updates arrive as a broadcast that
 * refreshes the first list. A worker thread reads logcat, fills the second list and writes the
 * text to a file that the export button shares. Tearing down the view ends device logging, resets
 * the buffer and unregisters the receiver.
 */
package com.ixletix.shared.settings;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.adapter.AppLogAdapter;
import com.ixletix.shared.adapter.LogAdapter;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.beads.BeadsManager;
import com.ixletix.shared.ble.BLELogManager;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.data.LogData;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.utilities.Config;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.SystemHelper;
import com.ixletix.shared.view.RecyclerViewEmptySupport;
import com.google.android.material.tabs.TabLayout;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.response.LogResponse;
import jalrivan.com.core.util.DIException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends BaseFragment, whose baseHandler receives every view update made from callbacks and
 * threads; each posted runnable checks isAdded first so a detached fragment never touches its
 * views.
 */
public class LogFragment extends BaseFragment {
    private List<LogResponse> LogResponseList = new ArrayList<>();
    /**
     * Parsed logcat entries for the second tab; every showAppLog call rebuilds this list from
     * scratch and hands it to appLogAdapter.
     */
    private List<LogData> appLogList = new ArrayList<>();
    private LogAdapter adapter;
    private AppLogAdapter appLogAdapter;
    private RecyclerViewEmptySupport recyclerView,recyclerView2;
    private TextView mEmptyView;
    private Button exportBtn, clearBtn, enableBtn;
    private View rootView;
    /**
     * Tag of the selected tab; tabs are tagged with their index as a string, so "0" is the
     * device-log tab that shows first.
     */
    private String currentTag = "0";
    protected TabLayout tabLayout;
    /**
     * Static, so a single retry timer exists across instances; null means none is scheduled, and
     * it is cancelled and nulled once the device accepts log-begin or returns bulk log data.
     */
    private static Timer startBLELogCommandTimer;
    /**
     * Starts as STOPED so the retry timer's first tick tries to begin logging; BEGIN_FAIL also
     * makes it retry.
     */
    private BLE_LOG_STATE bleLogState = BLE_LOG_STATE.STOPED;
    /**
     * Button labels that also carry state: onEnableClick compares the button text to ENABLE to
     * decide whether to turn device logging on or off, so these strings must match what
     * refreshDeviceInfo sets.
     */
    private String ENABLE = "Enable", DISABLE = "Disable";
    /**
     * Directory for the exported log; showAppLog creates it when absent, and writeToFile replaces
     * the file in it on every read.
     */
    private String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BeadLog/";
    private String file_name = "logcat.txt";

    /**
     * Phases of the device-log handshake; this class sets BEGINED, BEGIN_FAIL and STARTED, and the
     * retry timer acts only in STOPED or BEGIN_FAIL.
     */
    public enum BLE_LOG_STATE {
        STARTING, BEGINED, BEGIN_FAIL, STARTED, STOPING, STOPED,
    }

    public BLE_LOG_STATE getBleLogState() {
        return bleLogState;
    }

    public void setBleLogState(BLE_LOG_STATE bleLogState) {
        this.bleLogState = bleLogState;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.e(" Enter Log page ");
        // Reuses a view from the base class when it supplies one; otherwise inflates the layout
        // unattached, because the framework attaches the returned view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_log, null, false);
        }
        // Returning true consumes touches on the root, so they do not fall through to views
        // beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mEmptyView = (TextView) rootView.findViewById(R.id.empty_layout);
        exportBtn = (Button) rootView.findViewById(R.id.btn_export);
        clearBtn = (Button) rootView.findViewById(R.id.btn_clear);
        enableBtn = (Button) rootView.findViewById(R.id.btn_enadble);
        toolbar.setNavigationIcon(getBackIcon());
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        exportBtn.setOnClickListener(onExportClick);
        clearBtn.setOnClickListener(onClearClick);
        enableBtn.setOnClickListener(onEnableClick);

        recyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recyclerview);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Only the device-log list has an empty view; the app-log list shows nothing when empty.
        recyclerView.setEmptyView(mEmptyView);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView2 = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recyclerview2);
        recyclerView2.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView2.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        //Adapter
        adapter = new LogAdapter(getContext());
        appLogAdapter = new AppLogAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView2.setAdapter(appLogAdapter);
        setupReceiver();

        // Halts other bead activity and clears pending BLE commands before resetting the log
        // buffer and asking the device to begin logging.
        BeadsManager.shared().stopAllRuntimeTimer();
        BLEManager.shared().clearCommand();
        BLELogManager.shared().initBLELog();
        // If the device is not connected now, the retry timer started next begins logging once a
        // paired device connects.
        if (BLEManager.shared().isConnected()) {
            startBLELog();
        }

        initBLELogTimer();

        // The initial visibility matches tab "0": device list shown, app-log list hidden.
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView2.setVisibility(View.GONE);
        // Tags each tab with its index as a string, which onTabSelected compares against "0".
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setTag("" + i);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Logger.d("onTabSelected:" + tab.getTag());
                currentTag = tab.getTag().toString();
                // Tab "0" shows the device log with only the enable button; any other tab shows
                // the app log with export and clear.
                if (tab != null && currentTag.equals("0")) {
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView2.setVisibility(View.GONE);
                    exportBtn.setVisibility(View.GONE);
                    clearBtn.setVisibility(View.GONE);
                    enableBtn.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView2.setVisibility(View.VISIBLE);
                    exportBtn.setVisibility(View.VISIBLE);
                    clearBtn.setVisibility(View.VISIBLE);
                    enableBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Sets the enable button from cached device info and asks for the storage permission
        // needed to write the log file. Logcat is then read on a separate thread because reading
        // process output blocks.
        refreshDeviceInfo();
        checkWritePermissions();
        new Thread(appLogRunnable).start();
        return rootView;
    }

    /**
     * Returns true when write permission is already granted; otherwise starts the system request
     * and returns false, and the answer arrives later through the activity's permission callback.
     */
    protected boolean checkWritePermissions() {
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 30);
            return false;
        }
        return true;
    }

    /**
     * Three cases: no device info hides the button, logging on shows "Disable", and logging off
     * shows "Enable". onEnableClick reads this label to choose the command.
     */
    private void refreshDeviceInfo() {
        if (BeadsManager.shared().getDeviceInfo() != null && BeadsManager.shared().getDeviceInfo().isEnableLog()) {
            enableBtn.setVisibility(View.VISIBLE);
            enableBtn.setText(DISABLE);
        } else if (BeadsManager.shared().getDeviceInfo() != null && !BeadsManager.shared().getDeviceInfo().isEnableLog()) {
            enableBtn.setVisibility(View.VISIBLE);
            enableBtn.setText(ENABLE);
        } else {
            enableBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Runs showAppLog off the UI thread.
     */
    private Runnable appLogRunnable = new Runnable() {
        @Override
        public void run() {
            showAppLog();
        }
    };

    /**
     * Runs on a new thread but only posts the share work through baseHandler, so the exported file
     * is whatever showAppLog last wrote.
     */
    private Runnable exportAppLogRunnable = new Runnable() {
        @Override
        public void run() {
            shareOnOtherSocialMedia(getString(R.string.app_name) + " Log");
        }
    };
    
    private View.OnClickListener onExportClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The loading dialog is posted here and closed by shareOnOtherSocialMedia.
            baseHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    showLoadingDialog();
                }
            });
            new Thread(exportAppLogRunnable).start();
        }
    };

    private View.OnClickListener onClearClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rereads the log on a worker thread, so the list and the file reflect the cleared
            // buffer without blocking the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    clearAPPLog();
                    showAppLog();
                }
            }).start();
        }
    };

    /**
     * Empties the in-memory list and runs the clear command from Config against logcat; failures
     * to run the command are only printed.
     */
    private synchronized void clearAPPLog() {
        appLogList.clear();
        try {
            ///if you want to clear the application logs
            Runtime.getRuntime().exec(Config.LOGCAT_COMMAND_CLEAR).waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds both the second tab's list and the exported file from one logcat read; called from a
     * worker thread and from the clear click.
     */
    private synchronized void showAppLog() {
        // Cleared first so repeated calls replace the entries rather than append to them.
        appLogList.clear();
        StringBuilder log = new StringBuilder();

        File direct = new File(file_path);
        if (!direct.exists()) {
            direct.mkdirs();
        }
        // If the package lookup fails, the command falls back to a fixed name.
        PackageInfo pinfo = null;
        try {
            pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Standard logcat options: -t limits output to the most recent lines, -v time prefixes
        // each line with date and time, and *:W keeps warning level and above. The package name
        // follows grep in the same string.
        String command = "logcat -t 512000 -v time '*:W' | grep " +
                (pinfo == null ? "com.jalrivan" : pinfo.packageName);
        Logger.d("showAppLog command " + command);
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 1024*512);
            String line;
            while ((line = reader.readLine()) != null) {

                // Splitting on single spaces keeps empty tokens for repeated spaces, so rejoining
                // the first four tokens with spaces rebuilds the exact prefix, and its length
                // gives the message offset. For the line "a b c d msg text", the timestamp is "a
                // b", the prefix "a b c d" is 7 long, and substring(8) yields "msg text". Lines
                // with four or fewer tokens are dropped.
                String[] ls = line.split(" ");
                if (ls.length > 4) {
                    String timestamp = ls[0] + " " + ls[1];
                    String message = line.substring((ls[0] + " " + ls[1] + " " + ls[2] + " " + ls[3]).length() + 1);
                    log.append(timestamp + " > " + message);
                    log.append(System.getProperty("line.separator"));

                    appLogList.add(new LogData(timestamp, message));
                }
            }
            reader.close();
            // The list is handed to the adapter through baseHandler because Android views may only
            // be touched from the UI thread; the adapter receives a copy, so the next call can
            // clear this list safely.
            final List<LogData> appLogSnapshot = new ArrayList<>(appLogList);
            baseHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    if(appLogAdapter!=null) {
                        appLogAdapter.refresh(appLogSnapshot);
                    }
                }
            });
            // App info is appended after three blank lines, and the whole text then replaces the
            // file.
            log = log.append("\n\n\n" + SystemHelper.shared().getAPPInfo());
            writeToFile(file_path, log.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * The first parameter is the directory; the file name always comes from file_name.
     * FileOutputStream without the append flag truncates, so each call overwrites the previous
     * log, and errors are only printed.
     */
    public void writeToFile(String data, String appLog) {
        try {
            File appLogFile = new File(data, file_name);
            FileOutputStream fOut = new FileOutputStream(appLogFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.write(appLog);
            myOutWriter.flush();
            myOutWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener onEnableClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a connection, only an error message is shown.
            if (!BLEManager.shared().isConnected()) {
                showDialogMessage(null, getString(R.string.Error_11_10));
            } else {
                showLoadingDialog();
                // The second argument is true when the label reads ENABLE, so the current label
                // decides the requested state.
                BLEManager.shared().settingEnableLog(false, enableBtn.getText().equals(ENABLE), new OnFetchListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        baseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                dismissLoadingDialog();
                                // On success the label is flipped and a fresh device-info request
                                // is sent.
                                if (enableBtn.getText().equals(ENABLE)) {
                                    enableBtn.setText(DISABLE);
                                } else {
                                    enableBtn.setText(ENABLE);
                                }
                                BeadsManager.shared().getDeviceInfoCommand(false);
                            }
                        });
                    }

                    @Override
                    public void onFailure(DIException e) {
                        baseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                dismissLoadingDialog();
                                // On failure the label stays unchanged.
                                showDialogMessage(null, getString(R.string.Error_11_13));
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * Stops any running sync before requesting log mode; called from onCreateView and from the
     * retry timer's own thread.
     */
    private void startBLELog() {
        if (BLEManager.shared().isSynchronization()) {
            BLEManager.shared().forceStopSync();
        }
        logStart();
    }

    private void logStart() {
        // Returns silently when disconnected and leaves the state unchanged, so the timer tries
        // again.
        if (!BLEManager.shared().isConnected()) {
            return;
        }

        BLEManager.shared().logBegin(false, new OnFetchListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Log mode is set on any successful reply, but the state advances and the bulk
                // fetch starts only when the reply's command is LogBegin.
                BLEManager.shared().setLogMode(true);
                if (response.getCommandKit() == CommandKit.LogBegin) {
                    setBleLogState(BLE_LOG_STATE.BEGINED);
                    fetchBlukLog();
                    baseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            // Stops the retry timer once the device has accepted log-begin;
                            // nulling it lets initBLELogTimer schedule a new one later.
                            if (startBLELogCommandTimer != null) {
                                startBLELogCommandTimer.cancel();
                                startBLELogCommandTimer = null;
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(DIException e) {
                // BEGIN_FAIL makes the next timer tick call startBLELog again.
                setBleLogState(BLE_LOG_STATE.BEGIN_FAIL);
            }
        });
    }


    /**
     * Requests bulk log data; a successful reply cancels the retry timer and moves the state to
     * STARTED. A failure sets BEGIN_FAIL and schedules the retry timer again.
     */
    private void fetchBlukLog() {
        BLEManager.shared().bulklogCommand(true, new OnFetchListener<LogResponse>() {
            @Override
            public void onSuccess(LogResponse response) {
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        if (startBLELogCommandTimer != null) {
                            startBLELogCommandTimer.cancel();
                            startBLELogCommandTimer = null;
                        }
                        setBleLogState(BLE_LOG_STATE.STARTED);
                    }
                });
            }

            @Override
            public void onFailure(DIException e) {
                setBleLogState(BLE_LOG_STATE.BEGIN_FAIL);
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || getView() == null) {
                            return;
                        }
                        initBLELogTimer();
                    }
                });
            }
        });
    }

    /**
     * Sends bulk-log end and then log end; both callbacks only log success and ignore failures.
     */
    private void logEnd() {
        BLEManager.shared().bulklogEndCommand(true, new OnFetchListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                Logger.d("Log logBulkEnd onSuccess............................................");
            }

            @Override
            public void onFailure(DIException e) {
            }
        });
        BLEManager.shared().logEnd(true, new OnFetchListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                Logger.d("Log logEnd onSuccess............................................");
            }

            @Override
            public void onFailure(DIException e) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        Logger.w("Log onDestroyView");
        super.onDestroyView();
        // Teardown mirrors onCreateView: leave log mode, end device logging if still connected,
        // reset the log buffer, and unregister the receiver from setupReceiver. The activity is
        // cast to MainActivity, so this fragment must be hosted by one.
        BLEManager.shared().setLogMode(false);
        if (startBLELogCommandTimer != null) {
            startBLELogCommandTimer.cancel();
            startBLELogCommandTimer = null;
        }
        if (BLEManager.shared().isConnected()) {
            logEnd();
        }
        BLELogManager.shared().initBLELog();
        getActivity().unregisterReceiver(receiver);
        ((MainActivity) getActivity()).executeRoutine();
    }

    /**
     * Refreshes the device-log list from BLELogManager whenever its update action arrives; the
     * refresh is posted through baseHandler and skipped if the fragment is detached.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.ixletix.ble.log.update")) {
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        if (adapter != null) {
                            adapter.refresh(BLELogManager.shared().getLogResponseList());
                        }
                    }
                });
            }
        }
    };

    private void setupReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixletix.ble.log.update");
        // Registered on the activity, so onDestroyView must unregister it from that same activity.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * Shares the log as plain text rather than as a file: the log plus app info, joined with HTML
     * line breaks and converted by Html.fromHtml.
     */
    void shareContent(final String title, final String log) {
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                        .setType("text/plain").setSubject(title)
                        .setText(Html.fromHtml(log + "<br><br><br>" + SystemHelper.shared().getAPPInfo()))
                        .getIntent();
                startActivity(intent);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Builds one explicit send intent per matching app and offers them in a chooser, each
     * attaching the file written by showAppLog.
     */
    void shareOnOtherSocialMedia(final String subject) {
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<Intent> targetedShareIntents = new ArrayList<>();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                List<ResolveInfo> activitiesList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                File log = new File(file_path, file_name);
                if (!activitiesList.isEmpty()) {
                    for (ResolveInfo resolveInfo : activitiesList) {
                        String activityName = resolveInfo.activityInfo.packageName;
                        // Skips any package whose lowercased name contains one of these
                        // substrings; the last test drops every package whose name contains "line"
                        // anywhere.
                        if (!activityName.toLowerCase().contains("com.android.nfc")
                                && !activityName.toLowerCase().contains("com.google.android.apps.docs")
                                && !activityName.toLowerCase().contains("com.microsoft.skydrive")
                                && !activityName.toLowerCase().contains("com.android.bluetooth")
                                && !activityName.toLowerCase().contains("com.tagstand.writer")
                                && !activityName.toLowerCase().contains("android.hardware.wifi")
                                && !activityName.toLowerCase().contains("line")) {
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                uri = FileProvider.getUriForFile(DIApplication.getAppContext(),
                                        DIApplication.getAppContext().getApplicationContext().getPackageName() + ".provider", log);
                            } else {
                                uri = Uri.fromFile(log);
                            }

                            Intent targetedShareIntent = new Intent();
                            // The explicit component and package make each intent open exactly
                            // that app.
                            ComponentName comp = new ComponentName(activityName, resolveInfo.activityInfo.name);
                            targetedShareIntent.setComponent(comp);
                            targetedShareIntent.setAction(Intent.ACTION_SEND);
                            targetedShareIntent.setType("message/rfc822");
                            targetedShareIntent.setPackage(activityName);
                            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            targetedShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            targetedShareIntents.add(targetedShareIntent);
                        }
                    }
                }

                if (!targetedShareIntents.isEmpty()) {
                    // The first intent becomes the chooser's main target and the rest are added as
                    // initial intents; the loading dialog is dismissed whether or not a chooser opens.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose an Email client :");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
                    startActivity(chooserIntent);
                    dismissLoadingDialog();
                } else {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Schedules a daemon timer that first fires after 1000 ms and then every 1000 ms. Each tick
     * starts logging only if a bead is paired, the link is connected and the state is STOPED or
     * BEGIN_FAIL. Does nothing if a timer already exists.
     */
    public void initBLELogTimer() {
        if (startBLELogCommandTimer == null) {
            startBLELogCommandTimer = new Timer(true);
            startBLELogCommandTimer.schedule(new TimerTask() {
                public void run() {
                    if (DIPreference.getInstance().isBeadDevicePaired() && BLEManager.shared().isConnected()
                            && (getBleLogState() == BLE_LOG_STATE.STOPED
                            || getBleLogState() == BLE_LOG_STATE.BEGIN_FAIL)) {
                        startBLELog();
                    }
                }
            }, 1000, 1000);
        }
    }
}
