/*
 * Builds the settings screen: it wires each row to open a sub-screen, shows the app version, the
 * user's name and avatar, and mirrors the bead device's pairing, connection and battery state.
 * Display state is pulled from DIPreference, BeadsManager and BLEManager, and refreshBeadState is
 * re-run whenever a battery-change broadcast arrives. User data is read from Realm in onResume and
 * on a user-info broadcast, cloned into the user field, then drawn by refreshUser on baseHandler.
 * The broadcast receiver is registered in onCreateView and unregistered in onDestroyView, so those
 * two calls must stay paired. Logout, account deletion, email or phone feedback, and a hidden log
 * screen are also started from here.
 */
package com.ixletix.shared.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.beads.BeadsManager;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.gesture.GestureGuideFragment;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.pair.PairFragment;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.User;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.welcome.WelcomeActivity;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class SettingsFragment extends BaseFragment {
	/**
	 * Unused in the code shown here.
	 */
	private boolean keyboardListenersAttached = false;
	private ImageView mAvator;
	private TextView versionTxv, stateTxv, batteryTxv, userNameTxv,loginTxv;
	/**
	 * Request code passed to requestPermissions for CALL_PHONE and matched again in
	 * onRequestPermissionsResult.
	 */
	public static final int CALL_REQUEST = 112;
	private ProgressBar batteryProgressBar;
	/**
	 * Latest clone fetched from Realm; it stays null until the first successful fetch, and
	 * refreshUser draws nothing while it is null.
	 */
	private User user;
	private RelativeLayout logoutBtn,deleteAccountBtn;
	private View rootView;
	
	private View  beadsView,
			guildView,reminderView,
			goalView,
			notificationsView, languageView,
			fbView,newPairView,
			termsView,copyrightView;
	
	private TextView feedbackTxv,praysTxv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.e(" Enter Setting page ");
		// Uses the base class's view if it supplies one; the settings layout is inflated only when
		// it returns null.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null){
			rootView = inflater.inflate(R.layout.fragment_settings, null, false);
		}
		// Returning true consumes every touch that reaches the root, so it is not handled by views
		// underneath this fragment.
		rootView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		Log.d("Fragment", "SettingsFragment onCreateView");

		versionTxv = (TextView) rootView.findViewById(R.id.version);
		stateTxv = (TextView) rootView.findViewById(R.id.ble_state);
		batteryTxv = (TextView) rootView.findViewById(R.id.txv_battery);
		mAvator = (ImageView) rootView.findViewById(R.id.imgv_portrait);
		userNameTxv = (TextView) rootView.findViewById(R.id.username_txv);
		batteryProgressBar = (ProgressBar) rootView.findViewById(R.id.battery_progress);
		logoutBtn = (RelativeLayout) rootView.findViewById(R.id.login_btn);
		deleteAccountBtn = (RelativeLayout) rootView.findViewById(R.id.delete_account_btn);
		loginTxv = (TextView) rootView.findViewById(R.id.login_txv);

		profileView = rootView.findViewById(R.id.profile_layout);
		beadsView = rootView.findViewById(R.id.beads_layout);
		reminderView = rootView.findViewById(R.id.reminder_layout);
		goalView = rootView.findViewById(R.id.goal_layout);
		notificationsView = rootView.findViewById(R.id.notifications_layout);
		languageView = rootView.findViewById(R.id.language_layout);
		fbView = rootView.findViewById(R.id.fb_layout);
		feedbackTxv = (TextView) rootView.findViewById(R.id.feedback_call);
		beadUnPdairedView = rootView.findViewById(R.id.bead_unpaired_layout);
		beadPairedView = rootView.findViewById(R.id.bead_paired_layout);
		newPairView = rootView.findViewById(R.id.new_paired_layout);
		praysTxv = (TextView) rootView.findViewById(R.id.prays_txv);
		bleStateDot = rootView.findViewById(R.id.ble_state_dot);
		batterLayout = rootView.findViewById(R.id.txv_batter_layout);
		guildView = rootView.findViewById(R.id.gesture_guide_layout);

		termsView = rootView.findViewById(R.id.terms_conditions_layout);
		copyrightView = rootView.findViewById(R.id.copyright_layout);

		profileView.setOnClickListener(profileClick);
		beadsView.setOnClickListener(beadsClick);
		reminderView.setOnClickListener(remindClick);
		goalView.setOnClickListener(goalClick);
		notificationsView.setOnClickListener(notifyClick);
		languageView.setOnClickListener(languageClick);
		fbView.setOnClickListener(serviceClick);
		newPairView.setOnClickListener(newPairClick);
		guildView.setOnClickListener(guideClick);
		termsView.setOnClickListener(termsClick);
		copyrightView.setOnClickListener(copyrightClick);

		// Starts with progress 0 and "--" until refreshBeadState reports a connected device.
		setBatteryStateToUnknown();
		PackageInfo pInfo = null;
		try {
			pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			// For example, versionName 1.2 and versionCode 15 give "v1.2(15)"; if the package
			// lookup fails, the text stays as the layout set it.
			String version = String.format(Locale.getDefault(), "v%s(%d)", pInfo.versionName, pInfo.versionCode);
			versionTxv.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (DIPreference.getInstance().getDisplayName() != null) {
			userNameTxv.setText(DIPreference.getInstance().getDisplayName());
		}

		// The keyboard height is the window height minus the visible frame. For example, with a
		// 1920 window and a frame from 72 to 1920, the height is 72, which is under 500, so the
		// keyboard is treated as hidden and the name field loses focus.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				int screenHeight = rootView.getRootView().getHeight();
				int keypadHeight = screenHeight - (r.bottom - r.top);
				if(keypadHeight < 500) {
					userNameTxv.clearFocus();
				}
			}
		});

		// Only the label and colour change here; the same logoutClick handler is attached in both
		// states.
		if (DIPreference.getInstance().isLogin()){
			loginTxv.setText(getString(R.string.Settings_logout));
			loginTxv.setTextColor(getResources().getColor(R.color.textColorWarning));
		}else {
			loginTxv.setText("Login");
			loginTxv.setTextColor(getResources().getColor(R.color.textColorGreen));
		}

		logoutBtn.setOnClickListener(logoutClick);
		deleteAccountBtn.setOnClickListener(deleteAccountClick);
		refreshUser();

		// Finds the toolbar child whose text equals the settings title and makes it the hidden tap
		// target; if no child matches, no listener is attached.
		toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
		if (toolbar != null){
			for ( int i = 0; i < toolbar.getChildCount(); i++) {
				View view = toolbar.getChildAt(i);
				if (view instanceof TextView) {
					if (((TextView) view).getText().toString().equals(getString(R.string.Settings_settingsTitle))) {
						view.setOnClickListener(meClick);
					}
				}
			}
		}
		refreshBeadState();

		setupReceiver();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		BLEManager.shared().setLogMode(false);
		if (getActivity() == null || getActivity().getSupportFragmentManager() == null) {
			return;
		}
		if (!this.isAdded()) {
			return;
		}
		Logger.d("Setting UI onResume");

		// Redraws first from the local Realm copy, then asks the server for fresh account info.
		fetchUserData();
		CommManager.getInstance().getMeInfoRequest(DIPreference.getInstance().getUserAuthToken(), null);
		// Shows the unpaired row directly from the stored pairing flag, before any connection
		// state is known.
		if (!DIPreference.getInstance().isBeadDevicePaired()){
			beadUnPdairedView.setVisibility(View.VISIBLE);
		}else {
			beadUnPdairedView.setVisibility(View.GONE);
		}
	}

	private void fetchUserData(){
		RealmManager.getInstance().fetchFirstItem(User.class,"id", DIPreference.getInstance().getUserId(), new RealmManager.OnSingleFetchCallback<User>() {
			@Override
			public void onSuccess(User fetchedData) {
				// A failed fetch leaves the previous user and the screen unchanged.
				user = fetchedData.cloneData();
				refreshUser();
			}

			@Override
			public void onFailure() {

			}
		});
	}

	@Override
	protected void refreshBeadState() {
		if (!isAdded()) {
			return;
		}
		if (!DIPreference.getInstance().isBeadDevicePaired()) {
			BeadsManager.shared().removeUIConnecting();
			BeadsManager.shared().removeUIDisReConnecting();
			BeadsManager.shared().setBatteryState(BeadsManager.Battery_State.NoPaired);
			hidePairLayout();
		}else if (!BLEManager.shared().isBluetoothEnable()) {
			BeadsManager.shared().removeUIConnecting();
			BeadsManager.shared().removeUIDisReConnecting();
			BeadsManager.shared().setBatteryState(BeadsManager.Battery_State.BluetoothClose);
			bleStateDot.setEnabled(false);
			setBatteryStateToUnknown();
			if (stateTxv != null){
				stateTxv.setText(getString(R.string.Settings_disconnected));
			}
		}else if (BLEManager.shared().isConnected() && BeadsManager.shared().getDeviceInfo() != null) {
			bleStateDot.setEnabled(true);
			BeadsManager.shared().removeUIConnecting();
			BeadsManager.shared().removeUIDisReConnecting();
			BeadsManager.shared().setBatteryState(BeadsManager.Battery_State.Connected);
			showPairLayout();
			bleStateDot.setActivated(true);
			batterLayout.setVisibility(View.VISIBLE);
			if (stateTxv != null){
				stateTxv.setText(getString(R.string.Settings_connected));
			}
			// For example, a battery of 15 shows "15%", tints the bar red and sets progress to 15,
			// while 21 tints it green.
			if (batteryTxv != null && BeadsManager.shared().getDeviceInfo() != null) {
				int battery = BeadsManager.shared().getDeviceInfo().getBatteryPower();
				batteryTxv.setText(battery + "%");
				if (battery <= 20) {
					// mutate() lets the tint apply to this bar's drawable without changing other
					// users of the same drawable resource.
					final Drawable drawable = batteryProgressBar.getProgressDrawable().mutate();
					drawable.setColorFilter(getResources().getColor(R.color.inbox_red), PorterDuff.Mode.SRC_IN);
					batteryProgressBar.setProgressDrawable(drawable);
				}else if (battery > 20) {
					final Drawable drawable = batteryProgressBar.getProgressDrawable().mutate();
					drawable.setColorFilter(getResources().getColor(R.color.battery_green), PorterDuff.Mode.SRC_IN);
					batteryProgressBar.setProgressDrawable(drawable);
				}
				batteryProgressBar.setProgress(battery);
			}

		}else if(BeadsManager.shared().getBatteryState() == BeadsManager.Battery_State.ConnectingTimeout) {
			// If the label already reads disconnected, the timeout was handled before, so the
			// toast is not shown again on later refreshes.
			if (stateTxv.getText().toString().equals(getString(R.string.Settings_disconnected))){
				return;
			}
			bleStateDot.setEnabled(false);
			setBatteryStateToUnknown();
			Toast.makeText(getContext(), getString(R.string.Common_failToConnectDeviceWarning), Toast.LENGTH_LONG).show();
			showPairLayout();
			if (stateTxv != null){
				stateTxv.setText(getString(R.string.Settings_disconnected));
			}
		}else {
			bleStateDot.setEnabled(true);
			bleStateDot.setActivated(false);
			showPairLayout();
			setBatteryStateToUnknown();
			// Connecting UI is started only on the first pass; repeat refreshes while the label
			// already reads connecting do not restart it.
			if (!stateTxv.getText().toString().equals(getString(R.string.Settings_connecting))){
				BeadsManager.shared().startUIConnecting();
				BeadsManager.shared().setBatteryState(BeadsManager.Battery_State.Connecting);
				if (stateTxv != null){
					stateTxv.setText(getString(R.string.Settings_connecting));
				}
			}

		}
	}

	/**
	 * Assigned in onCreateView. showPairLayout and hidePairLayout always show exactly one of the
	 * two pairing rows.
	 */
	private View beadUnPdairedView,beadPairedView,bleStateDot,batterLayout;
	@Override
	protected void showPairLayout() {
		beadUnPdairedView.setVisibility(View.GONE);
		beadPairedView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void hidePairLayout() {
		beadUnPdairedView.setVisibility(View.VISIBLE);
		beadPairedView.setVisibility(View.GONE);
		setBatteryStateToUnknown();
	}

	/**
	 * Resets both the progress bar and the percentage text so no stale battery value stays
	 * visible.
	 */
	private void setBatteryStateToUnknown() {
		batteryProgressBar.setProgress(0);
		batteryTxv.setText("--");
	}

	public void refreshUser(){
		// Posted to baseHandler so it can be called from Realm or broadcast callbacks; the isAdded
		// check skips drawing once the fragment is detached.
		baseHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isAdded()) {
					return;
				}
				if (user != null){
					userNameTxv.setText(user.getName());

					if (user.getAvatar_url()!=null && !user.getAvatar_url().isEmpty()){
						Picasso.with(getContext())
								.load(user.getAvatar_url())
								.stableKey(Uri.parse(user.getAvatar_url()).getPath())
								.placeholder(R.drawable.placeholder_profile_picture)
								.into(mAvator);
						Logger.d("Me page getAvatar_url " + user.getAvatar_url());
					}
				}

			}
		});


	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with setupReceiver in onCreateView.
		getActivity().unregisterReceiver(receiver);
	}


	/**
	 * Counts taps with no time limit and goes back to 0 only when the log screen opens, so five
	 * taps spread over a session also trigger it.
	 */
	private int meClickCount = 0;
	// Tapping the toolbar title five times opens the log screen
	private OnClickListener meClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			meClickCount++;
			if (meClickCount >= 5){
				meClickCount = 0;
				((MainActivity)getActivity()).addFragment(new LogFragment(),R.anim.enter_from_bottom,R.anim.exit_to_bottom,R.anim.enter_from_bottom,R.anim.exit_to_bottom);
			}
		}
	};

	/**
	 * The null check allows this to be called before onCreateView has bound the view.
	 */
	public void clearFocus() {
		if(userNameTxv != null) {
			userNameTxv.clearFocus();
		}
	}


	private View profileView;
	/**
	 * Target for the longest side. Because only powers of two are used for sampling, output can be
	 * larger; a 1000-pixel image gives ratio 1000/256 = 3, sample size 2, about 500 pixels.
	 */
	private int THUMBNAIL_SIZE = 256;
	private OnClickListener profileClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).addFragment(new SettingsProfileFragment());
		}
	};

	private OnClickListener serviceClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The feedback text decides the channel: text containing "@" opens an email compose
			// screen, and anything else is treated as a phone number.
			if (feedbackTxv.getText().toString().contains("@")){
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:"+feedbackTxv.getText().toString()));
				startActivity(intent);
			}else {
				checkPhonePermission();
			}
		}
	};

	// Decodes a downscaled copy of the image, caches it as a PNG and stores its path as the avatar
	public Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException {
		// The stream is opened twice because the bounds-only decode consumes it before the real
		// decode.
		InputStream input = DIApplication.getInstance().getContentResolver().openInputStream(uri);
		BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
		boundsOptions.inJustDecodeBounds = true;
		boundsOptions.inDither = true;
		boundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeStream(input, null, boundsOptions);
		input.close();
		// Bounds of -1 mean the data could not be decoded as an image, so null is returned and no
		// file is written.
		if (boundsOptions.outWidth == -1 || boundsOptions.outHeight == -1) {
			return null;
		}
		int originalSize = (boundsOptions.outHeight > boundsOptions.outWidth) ? boundsOptions.outHeight : boundsOptions.outWidth;
		// Integer division truncates, so 700/256 gives 2.0, not 2.73.
		double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		input = DIApplication.getInstance().getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();

		// Each call overwrites the same cache file. The PNG quality argument has no effect because
		// PNG is lossless.
		File file = new File(getContext().getCacheDir(), "rosaAvator.png");
		file.createNewFile();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
		byte[] bitmapData = bos.toByteArray();
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(bitmapData);
		fos.flush();
		fos.close();
		DIPreference.getInstance().setUserAvatorUri(file.getAbsolutePath());
		return bitmap;
	}

	private static int getPowerOfTwoForSampleRatio(double ratio) {
		// Rounds down to a power of two, so 7.0 gives 4 and 1.0 gives 1; anything below 1 gives 0
		// and falls back to 1.
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0) {
			return 1;
		}
		return k;
	}

	private OnClickListener newPairClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			((MainActivity) getActivity()).addFragment(PairFragment.newInstance(),R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom
			);
		}
	};

	private OnClickListener beadsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).addFragment(new SettingsBeadsFragment());
		}
	};

	private OnClickListener remindClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).addFragment(new SettingsReminderFragment());
		}
	};

	private OnClickListener goalClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).addFragment(new SettingsGoalFragment());
		}
	};

	private OnClickListener notifyClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).addFragment(new SettingsNotificationFragment());
		}
	};

	private OnClickListener languageClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).addFragment(new SettingsLanguageFragment());
		}
	};

	private OnClickListener guideClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).addFragment(new GestureGuideFragment());
		}
	};

	private OnClickListener termsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).addFragment(new SettingsTermsFragment());
		}
	};

	private OnClickListener copyrightClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).addFragment(new SettingsCopyrightFragment());
		}
	};

	public View.OnClickListener logoutClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Chooses the logout path by whether a bead device is stored as paired.
			if (DIPreference.getInstance().isBeadDevicePaired()){
				logoutAndUnpait(false);
			}else {
				logoutNoPair();
			}
		}
	};

	public View.OnClickListener deleteAccountClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showDialogMessage(getString(R.string.Settings_deleteAccountConfirmTitle),
					getString(R.string.Settings_deleteAccountConfirmMessage),
			getString(R.string.Common_delete),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Runs 500 ms after the dialog's confirm button and checks isAdded again,
					// because the fragment may be gone by then.
					baseHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isAdded()) {
								return;
							}
							if (DIPreference.getInstance().isBeadDevicePaired()){
								unPairShowErase(new OnFinishCallback() {
									@Override
									public void completion() {
										baseHandler.post(new Runnable() {
											@Override
											public void run() {
												if (!isAdded()) {
													return;
												}
												// Without a live connection the pairing is cleared
												// locally and BLE released; with one, an unpair
												// command is sent instead.
												if (!BLEManager.shared().isConnected()) {
													DIPreference.getInstance().setBeadDeviceIsPaired(false);
													DIPreference.getInstance().setPairedBeadMacAddress("");
													BLEManager.shared().release();
												}else {
													unPairCommand(null);
												}
												// Both branches end the same way: the delete request
												// is issued and logout follows right after the call,
												// with no callback passed.
												CommManager.getInstance().deleteAccount(null);
												logoutAfterDelete();
											}
										});

									}
								});
							}else {
								CommManager.getInstance().deleteAccount(null);
								logoutAfterDelete();
							}
						}
					}, 500);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			});

		}
	};

	private void logoutAfterDelete() {
		baseHandler.post(new Runnable() {
			@Override
			public void run() {
				DIPreference.getInstance().logoutData();
				// Starting from the application context requires FLAG_ACTIVITY_NEW_TASK; isLogin
				// false is passed to the welcome screen, and the current activity is finished if
				// still attached.
				Intent intent = new Intent(DIApplication.getAppContext(),WelcomeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isLogin", false);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				DIApplication.getAppContext().startActivity(intent);
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});

	}

	public void makeServiceCall() {
		// The dialog cannot be dismissed by tapping outside it. The call action sits on the
		// negative button and cancel on the positive button.
		alertDialog = new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.Common_call)+" " +feedbackTxv.getText().toString())
				.setIcon(R.mipmap.ic_launcher)
				.setCancelable(false)
				.setNegativeButton(getString(R.string.Common_call), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						callService();
					}
				})
				.setPositiveButton(getString(R.string.Common_cancel), null)
				.create();
		alertDialog.show();
	}

	private void callService() {
		// ACTION_CALL needs CALL_PHONE, so this is reached only through checkPhonePermission or a
		// granted permission result.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + feedbackTxv.getText().toString()));
		startActivity(intent);
	}

	private void setupReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Battery-change broadcasts re-run refreshBeadState, and user-info broadcasts re-read the
		// user from Realm.
		intentFilter.addAction("com.ixletix.beads.battery.change");
		intentFilter.addAction("com.ixletix.user.info.refresh");
        getActivity().registerReceiver(receiver, intentFilter);
    }
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("com.ixletix.beads.battery.change")) {
				refreshBeadState();
			}else if (intent.getAction().equalsIgnoreCase("com.ixletix.user.info.refresh")){
				fetchUserData();
			}
		}
	};

	private void checkPhonePermission() {
		// On devices without telephony the click does nothing. Below Android M the permission is
		// granted at install, so the dialog opens directly.
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] PERMISSIONS = {
						Manifest.permission.CALL_PHONE
				};
				if (!hasPermissions(getActivity(), PERMISSIONS)) {
					requestPermissions(PERMISSIONS, CALL_REQUEST);
				} else {
					makeServiceCall();
				}
			} else {
				makeServiceCall();
			}
		}
	}

	private static boolean hasPermissions(Context context, String... permissions) {
		// Returns true when below Android M or when context or permissions is null, and false at
		// the first permission not granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case CALL_REQUEST: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					makeServiceCall();
				}
				return;
			}
		}
	}

}
