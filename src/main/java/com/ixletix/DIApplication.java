/*
 * Application subclass that sets up process-wide services at startup and gives the rest of the app
 * static helpers. onCreate stores the application context and a main-thread Handler in static
 * fields, registers a connectivity receiver, initialises Realm, the image loader and the image
 * picker, and copies up to ten serial characters into a byte buffer. The toast and runOnUiThread
 * helpers post through that Handler and do nothing, or fail, before onCreate has run. It also
 * watches the process lifecycle, rebroadcasts foreground and background changes, and picks the UI
 * language from a fixed list.
 */
package com.ixletix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.beads.BeadsManager;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.ble.BLENotificationManager;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.view.GlideImageLoader;
import com.imnjh.imagepicker.PickerConfig;
import com.imnjh.imagepicker.SImagePicker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.realm.Realm;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class DIApplication extends MultiDexApplication implements LifecycleObserver {
    private static DIApplication appInstance;
    public static final String BASE_TAG = "com.ixletix";
    private static Context context;
    private static Handler mHandler;
    private boolean isNetworkConnectionOK;
    private DisplayMetrics displayMetrics = null;
    static String[] supportedLanguages = { "en", "es", "it", "fr", "pt"};
    /**
     * Recomputes the flag from scratch on every connectivity broadcast. It starts false and
     * becomes true if any network from ConnectivityManager is CONNECTED, so a disconnected Wi-Fi
     * next to a connected mobile network still gives true.
     */
    private final BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent) {

            DIApplication.this.isNetworkConnectionOK = false;
            Context ctx = paramAnonymousContext.getApplicationContext();
            ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] allInfo = connectivity.getAllNetworkInfo();
                if (allInfo != null) {
                    for (NetworkInfo info : allInfo) {
                        Log.i("TrafficService", "SM CONNECTIVITY_ACTION state: "
                                + info.getState());
                        if (info.getState() == NetworkInfo.State.CONNECTED) {
                            DIApplication.this.isNetworkConnectionOK = true;
                        }
                    }
                }
            } else {
                DIApplication.this.isNetworkConnectionOK = false;
            }

        }
    };

    long mobileRx;
    long mobileTx;

    @Override
    protected void attachBaseContext(Context base) {
        // Installing MultiDex before super.attachBaseContext lets classes in secondary dex files
        // load before any other startup code needs them.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These statics must be set first because the toast helpers, the UI-thread helpers and the
        // locale getters read them. The Handler is created here on the main thread, so everything
        // posted to it runs on the main thread.
        context = getApplicationContext();
        mHandler = new Handler();

        if (appInstance == null) {
            appInstance = this;
        }

        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mNetworkStateReceiver, intentFilter);

        // Realm
        Realm.init(this);

        // Realm.init just above must come before this call, since Realm cannot be used before it
        // is initialised.
        RealmManager.getInstance().init();

        //UIL Image caching
        initImageLoader();

        //build picker config
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // ContextCompat.getColor is used up to API 23 and Context.getColor after it; both give
            // the picker the same primary colour.
            SImagePicker.init(new PickerConfig.Builder().setAppContext(this)
                    .setImageLoader(new GlideImageLoader())
                    .setToolbaseColor(ContextCompat.getColor(this, R.color.colorPrimary)).build());
        } else {
            SImagePicker.init(new PickerConfig.Builder().setAppContext(this)
                    .setImageLoader(new GlideImageLoader())
                    .setToolbaseColor(getColor(R.color.colorPrimary)).build());
        }

        // Keep the first 10 characters of the device serial as raw bytes
        String deviceSerial = Build.SERIAL;
        String deviceSerial10 = "";
        // substring throws when the serial is shorter than ten characters, and the catch then
        // keeps the whole serial. For example, "ABC" stays "ABC", while "0123456789XY" becomes
        // "0123456789".
        try {
            deviceSerial10 = deviceSerial.substring(0, 10);
        } catch (Exception e) {
            deviceSerial10 = deviceSerial;
        }
        mySerialImei = deviceSerial10;

        int index = 0;
        // The bytes fill the front of the 11-byte serialImei buffer. With ten or fewer bytes
        // copied, the last byte always stays zero.
        byte[] myByteArray = deviceSerial10.getBytes();
        for (byte b : myByteArray) {
            serialImei[index++] = b;
        }

        // Registers this object so the annotated ON_START and ON_STOP methods run when the whole
        // app enters or leaves the foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Returns the first instance whose onCreate ran, or null before that.
     */
    public static DIApplication getInstance() {
        return appInstance;
    }

    public static Context getAppContext() {
        return DIApplication.context;
    }

    public boolean getNetworkConnectivity() {
        return isNetworkConnectionOK;
    }

    /**
     * Display options turn memory caching off and disk caching on. The configuration still gives a
     * 2 MiB LRU memory cache, a 100 MiB disk cache with MD5-hashed file names, three threads, and
     * LIFO order, so the most recently requested images load first.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true).build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(3)
                .defaultDisplayImageOptions(defaultOptions)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024) // 100 MiB
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .threadPoolSize(3);

        ImageLoaderConfiguration config = builder.build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * The text is read before the finally block runs. Closing a StringWriter leaves its buffer
     * intact, so the overload below may close it.
     */
    public static String joinStackTrace(Throwable e) {
        StringWriter writer = null;
        try {
            writer = new StringWriter();
            joinStackTrace(e, writer);
            return writer.toString();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e1) {
                    // ignore
                }
            }
        }
    }

    /**
     * Prints the throwable and each of its frames, then follows getCause and prints every cause
     * after a "Caused by:" line, stopping at a null cause. Closing the PrintWriter also closes the
     * writer passed in.
     */
    public static void joinStackTrace(Throwable e, StringWriter writer) {
        PrintWriter printer = null;
        try {
            printer = new PrintWriter(writer);
            while (e != null) {
                printer.println(e);
                StackTraceElement[] trace = e.getStackTrace();
                for (StackTraceElement aTrace : trace) {
                    printer.println("\tat " + aTrace);
                }
                e = e.getCause();
                if (e != null) {
                    printer.println("Caused by:\r\n");
                }
            }
        } finally {
            if (printer != null) {
                printer.close();
            }
        }
    }

    /**
     * true maps to duration 1 (Toast.LENGTH_LONG) and false to 0 (Toast.LENGTH_SHORT). Nothing is
     * shown if this is called before onCreate has created the Handler.
     */
    public static void showToastMsg(String msgData, boolean paramBoolean) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (DIApplication.context != null) {
                        Toast.makeText(DIApplication.context, msgData, paramBoolean ? 1 : 0).show();
                    }
                }
            });
        }
    }

    /**
     * Posts are dropped silently until onCreate has created the Handler.
     */
    public void runOnUiThread(Runnable r) {
        if (mHandler != null) {
            mHandler.post(r);
        }
    }

    public void runOnUiThreadDelay(Runnable r, long nMillis) {
        if (mHandler != null) {
            mHandler.postDelayed(r, nMillis);
        }
    }

    /**
     * Display metrics are read on first use and then cached, so later changes are not seen unless
     * setDisplayMetrics is called again.
     */
    public float getScreenDensity() {
        if (displayMetrics == null) {
            setDisplayMetrics(getResources().getDisplayMetrics());
        }
        return displayMetrics.density;
    }

    public int getScreenHeight() {
        if (displayMetrics == null) {
            setDisplayMetrics(getResources().getDisplayMetrics());
        }
        return displayMetrics.heightPixels;
    }

    public int getScreenWidth() {
        if (displayMetrics == null) {
            setDisplayMetrics(getResources().getDisplayMetrics());
        }
        return displayMetrics.widthPixels;
    }

    public void setDisplayMetrics(DisplayMetrics metrics) {
        displayMetrics = metrics;
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: at density 2.0,
     * 10.3 dp gives 20.6 + 0.5 = 21.1, so 21. px2dp rounds the same way: 25 px gives 12.5 + 0.5,
     * so 13.
     */
    public int dp2px(float dpValue) {
        final float scale = getScreenDensity();
        return (int) (dpValue * scale + 0.5f);
    }

    public int px2dp(float pxValue) {
        final float scale = getScreenDensity();
        return (int) (pxValue / scale + 0.5f);
    }

    public String getFilesDirPath() {
        return getFilesDir().getAbsolutePath();
    }

    public String getCacheDirPath() {
        return getCacheDir().getAbsolutePath();
    }

    private byte[] serialImei = new byte[11];
    private String mySerialImei = "";

    public byte[] getSerialImei() {
        return serialImei;
    }

    /**
     * Formats each of the 11 bytes as two hex digits, then removes every "00" pair in the string,
     * which drops the zero padding. Serial "AB12" gives 41 42 31 32 plus seven zero bytes, so
     * "41423132".
     */
    public String getMySerialImei() {
        StringBuilder sb = new StringBuilder();

        for (byte b : serialImei) {
            sb.append(String.format(Locale.getDefault(), "%02X", b));
        }
        return sb.toString().replace("00", "");
    }

    /**
     * Same hex form but keeps the padding, so the result is always 22 characters.
     */
    public String getMySerialImei2() {
        StringBuilder sb = new StringBuilder();

        for (byte b : serialImei) {
            sb.append(String.format(Locale.getDefault(), "%02X", b));
        }
        return sb.toString();
    }

    /**
     * Unlike showToastMsg, this uses mHandler without a null check, so it must only be called
     * after onCreate.
     */
    public void toast(final String msg) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the shared BLE manager and then the BLE notification manager, both with this
     * application as their context.
     */
    public void buildBodhiManager() {
        BLEManager.shared().build(this);
        BLENotificationManager.shared().build(this);
    }

    /**
     * The process-level ON_STOP fires when the app as a whole leaves the foreground, not per
     * activity. The broadcast lets other components react.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        Logger.d("App in background");
        this.sendBroadcast(new Intent("com.ixletix.background"));
    }

    /**
     * The shared low-battery warning flag is cleared each time the app returns to the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        BeadsManager.shared().setHasAlertLowBatteryLevelWarning(false);
        Logger.d("App in foreground");
        this.sendBroadcast(new Intent("com.ixletix.foregrounded"));
    }

    /**
     * Uses the stored language, or the device language when none is stored, and falls back to "en"
     * when the result is not in supportedLanguages; it then saves the result. A German device with
     * nothing stored thus saves "en", and later calls return the saved value without reading the
     * locale.
     */
    public String getAppLocaleLanguage()
    {
    	String result = DIPreference.getInstance().getAppLanguage();
    	if ( result.equals("") )
    	{
    		result = getLocaleLanguage();
    	}
		boolean supported = false;
		for(int i = 0; i < supportedLanguages.length; i++)
		{
			if(result.equals(supportedLanguages[i]))
				supported = true;
		}
		if(!supported)
		{
			result = "en";
		}
    	DIPreference.getInstance().setAppLanguage(result);
    	return result;
    }

    /**
     * From API 24 the first entry of the configuration's locale list is used, before that the
     * single locale field. Both read the static context, so onCreate must have run first.
     */
    public String getLocaleLanguage()
    {
        Locale myLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            myLocale = context.getResources().getConfiguration().getLocales().get(0);
        else
            myLocale = context.getResources().getConfiguration().locale;

        return myLocale.getLanguage();
    }

    /**
     * Chooses the locale the same way as getLocaleLanguage but returns its country code.
     */
    public String getLocaleCountry()
    {
        Locale myLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            myLocale = context.getResources().getConfiguration().getLocales().get(0);
        else
            myLocale = context.getResources().getConfiguration().locale;

        return myLocale.getCountry();
    }
}
