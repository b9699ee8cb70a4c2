/*
 * Shows the paired bead device's status (connection, battery, serial number and firmware version)
 * and offers firmware upgrade, device data reset and unpairing. refreshBeadState maps BLEManager
 * and BeadsManager state onto the views and also writes the resulting Battery_State back into
 * BeadsManager. refresh compares the server's latest firmware version with the device's and shows
 * either the version text or an update badge. Both methods rerun whenever the
 * "com.ixletix.beads.battery.change" broadcast arrives. The receiver is registered at
 * the end of onCreateView and unregistered in onDestroyView, so those two calls must stay paired.
 * The latest version info is fetched on each view creation and cached in swInfo.
 */
package com.ixletix.shared.settings;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.beads.BeadsManager;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.response.SWVersionInfo;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.view.BadgeView;

import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIException;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

public class SettingsBeadsFragment extends BaseFragment {

	private View rootView;

	private TextView 		snTxv, stateTxv;
	private TextView 		batteryTxv;
	private View 			snView;
	private ProgressBar		batteryProgressBar;
	private BadgeView 		badgeView;
	private View 			updateView, resetView, unpairView,bleStateDot;
	private View 			batterLayout;
	private TextView		versionTxv;
	/**
	 * Holds the last SWVersionInfo the server returned; it stays null until
	 * refreshUpgradeInformation succeeds, so until then refresh(swInfo) only shows plain version
	 * text.
	 */
	private SWVersionInfo   swInfo = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the base class's view if it returns one, and otherwise inflates the settings layout
		// without attaching it to a parent.
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		if(this.rootView == null){
			this.rootView = inflater.inflate(R.layout.fragment_settings_beads, null, false);
		}
		this.rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		snTxv = (TextView) rootView.findViewById(R.id.sn_txv);
		stateTxv = (TextView) rootView.findViewById(R.id.ble_state);
		batteryTxv = (TextView) rootView.findViewById(R.id.txv_battery);
		batteryProgressBar =(ProgressBar) rootView.findViewById(R.id.battery_progress);
		updateView  = rootView.findViewById(R.id.update_layout);
		resetView = rootView.findViewById(R.id.reset_layout);
		unpairView = rootView.findViewById(R.id.unpair_layout);
		versionTxv = (TextView) rootView.findViewById(R.id.bead_version);
		bleStateDot = rootView.findViewById(R.id.ble_state_dot);
		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		batterLayout = rootView.findViewById(R.id.txv_batter_layout);
		badgeView = (BadgeView) rootView.findViewById(R.id.bead_badge);
		snView = rootView.findViewById(R.id.sn_layout);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		toolbar.setNavigationIcon(getBackIcon());

		// Runs once all views are looked up, because both refresh methods write to them directly.
		refresh(swInfo);
		refreshBeadState();
		resetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				unReset();
			}
		});
		unpairView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unPair();
			}
		});
		updateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The upgrade screen opens only while the BLE link is up; otherwise a
				// not-connected error dialog is shown.
				if(BLEManager.shared().isConnected()){
					((MainActivity) getActivity()).addFragment(new SettingsBeadsUpgradeFragment());
				}else{
					showDialogMessage(getString(R.string.Error_beadsNotConnected), null);
				}
			}
		});
		snView.setOnClickListener(this.snClick);
		refreshUpgradeInformation();
		this.setupReceiver();
		return rootView;

	}


	@Override
	protected void refreshBeadState(){
		if(!isAdded()) return;

		// When no device is paired, the connecting indicators are stopped, the state is marked
		// NoPaired and the pair layout is hidden; no other view is updated.
		if(!DIPreference.getInstance().isBeadDevicePaired()){
			BeadsManager.shared().removeUIConnecting();
			BeadsManager.shared().removeUIDisReConnecting();
			BeadsManager.shared().setBatteryState(BeadsManager.Battery_State.NoPaired);
			hidePairLayout();
			return;
		}

		if(!BLEManager.shared().isBluetoothEnable()){
			BeadsManager.shared().removeUIConnecting();
			BeadsManager.shared().removeUIDisReConnecting();
			BeadsManager.shared().setBatteryState(BeadsManager.Battery_State.BluetoothClose);
			bleStateDot.setEnabled(false);
			setBatteryStateToUnknown();
			if(stateTxv != null)
				stateTxv.setText(getString(R.string.Settings_disconnected));
			return;
		}else if(BLEManager.shared().isConnected() && BeadsManager.shared().getDeviceInfo() != null){
			bleStateDot.setEnabled(true);
			BeadsManager.shared().removeUIConnecting();
			BeadsManager.shared().removeUIDisReConnecting();
			BeadsManager.shared().setBatteryState(BeadsManager.Battery_State.Connected);
			showPairLayout();
			bleStateDot.setActivated(true);
			if(stateTxv  != null)
				stateTxv.setText(getString(R.string.Settings_connected));
			if(batteryTxv != null && BeadsManager.shared().getDeviceInfo() != null){
				int power = BeadsManager.shared().getDeviceInfo().getBatteryPower();
				batteryTxv.setText(power +"%");
				// low battery (20% or less) is drawn red, otherwise green
				if(power <= 20){
					Drawable wrapDrawable = batteryProgressBar.getProgressDrawable().mutate();
					wrapDrawable.setColorFilter(getResources().getColor(R.color.inbox_red), PorterDuff.Mode.SRC_IN);
					batteryProgressBar.setProgressDrawable(wrapDrawable);
				}else if(power > 20 ){
					Drawable wrapDrawable = batteryProgressBar.getProgressDrawable().mutate();
					wrapDrawable.setColorFilter(getResources().getColor(R.color.battery_green), PorterDuff.Mode.SRC_IN);
					batteryProgressBar.setProgressDrawable(wrapDrawable);
				}
				// The progress takes the raw percentage. For example, power 15 gives "15%", a red
				// bar and progress 15, while power 21 gives a green bar.
				batteryProgressBar.setProgress(BeadsManager.shared().getDeviceInfo().getBatteryPower());
			}
		}else if(BeadsManager.shared().getBatteryState() == BeadsManager.Battery_State.ConnectingTimeout ){
			// When the label already reads disconnected, the method returns at once, so the toast
			// and the view changes happen once per timeout rather than on every later broadcast.
			if(stateTxv.getText().toString().equals(getString(R.string.Settings_disconnected))) return ;
			bleStateDot.setEnabled(false);
			setBatteryStateToUnknown();
			Toast.makeText(getContext(),getString(R.string.Common_failToConnectDeviceWarning), Toast.LENGTH_LONG).show();
			showPairLayout();
			if(stateTxv  != null)
				stateTxv.setText(getString(R.string.Settings_disconnected));
		}
		else{
			bleStateDot.setEnabled(true);
			bleStateDot.setActivated(false);
			showPairLayout();
			setBatteryStateToUnknown();
			// The same guard applies to connecting: startUIConnecting and the Connecting state are
			// set only when the label first changes, so repeated refreshes do not restart them.
			if(!stateTxv.getText().toString().equals(getString(R.string.Settings_connecting))){
				BeadsManager.shared().startUIConnecting();
				BeadsManager.shared().setBatteryState(BeadsManager.Battery_State.Connecting);
				if(stateTxv  != null)
					stateTxv.setText(getString(R.string.Settings_connecting));

			}
		}


	}

	/**
	 * Shows an empty bar and "--" while the battery level is unknown.
	 */
	private void setBatteryStateToUnknown(){
		batteryProgressBar.setProgress(0);
		batteryTxv.setText("--");
	}
	private View.OnClickListener snClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			baseHandler.post(new Runnable() {
				@Override
				public void run() {
					// show the serial number in groups of four characters
					String sn = "";
					char[] snChar = DIPreference.getInstance().getBeadSN().toCharArray();
					// Puts a space before index 4, 8 and so on, never at the start. For example,
					// "ABCDEFGHIJ" becomes "ABCD EFGH IJ", and an empty serial gives an empty
					// string.
					for(int ii = 0; ii < snChar.length; ii++){
						if (ii % 4 == 0 && ii > 0) {
							sn += " ";
						}
						sn += snChar[ii];
					}
					showDialogMessage(sn, getString(R.string.Common_copy), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							// The clipboard receives the stored serial without the grouping
							// spaces.
							ClipData clipData = ClipData.newPlainText("SN", DIPreference.getInstance().getBeadSN());
							clipboardManager.setPrimaryClip(clipData);
						}
					}, null);
				}
			});

		}
	};
	public void refresh(SWVersionInfo swVersion){
		if(!isAdded()) return;
		// The badge logic needs both the server version and the device info; if either is missing,
		// the version view is made visible with its current text and the badge is hidden.
		if(swVersion!= null && BeadsManager.shared().getDeviceInfo()!= null){

			String version = swVersion != null?swVersion.getVersion():null;
			int swVersionCode = 0;
			if(version != null){
				// Integer.valueOf throws NumberFormatException for a non-numeric version, and
				// nothing here catches it. For example, version "12" against device firmware 11
				// hides the text and shows the badge, while firmware 12 shows getDisplayFWVersion.
				swVersionCode = Integer.valueOf(version) ;
			}

			if(swVersionCode > BeadsManager.shared().getDeviceInfo().getFWVersion() ){
				versionTxv.setVisibility(View.GONE);
				badgeView.show();
			}else{
				versionTxv.setText(BeadsManager.shared().getDeviceInfo().getDisplayFWVersion());
				versionTxv.setVisibility(View.VISIBLE);
				badgeView.hide();
			}
		}else{
			versionTxv.setVisibility(View.VISIBLE);
			badgeView.hide();
		}
	}
	private void refreshUpgradeInformation() {
		// Resets to plain text before the request so that no badge from an earlier view remains; a
		// failed request leaves swInfo unchanged.
		versionTxv.setVisibility(View.VISIBLE);
		badgeView.hide();
		CommManager.getInstance().upgradeURL(new Request.RequestListener() {
			@Override
			public void onStart(Request request) {
			}

			@Override
			public void onSuccess(Request request, Object response) {
				if(response!= null && response instanceof SWVersionInfo){
					 final SWVersionInfo info =(SWVersionInfo) response;
					// Cached before posting, so a refresh triggered later by the broadcast
					// receiver also uses the fetched version.
					swInfo = info;
					baseHandler.post(new Runnable() {
						@Override
						public void run() {
							refresh(info);
						}
					});

				}
			}

			@Override
			public void onFail(Request request, RequestError e) {

			}

			@Override
			public void onEnd(Request request) {
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the registerReceiver call in setupReceiver, which runs on every onCreateView.
		getActivity().unregisterReceiver(this.receiver);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the battery-change action triggers a redraw of the version and the bead state.
			if (intent.getAction().equalsIgnoreCase("com.ixletix.beads.battery.change")) {
			    refresh(swInfo);
				refreshBeadState();
			}
		}
	};

	/**
	 * After the user confirms, asks BLEManager.resetData(true); on success, leaves the screen with
	 * a back press posted to baseHandler, and on failure shows the busy-bead dialog.
	 */
	private void unReset() {
		showDialogMessage(getString(R.string.Settings_deleteDeviceDataConfirmMessage), getString(R.string.Settings_deleteDeviceData), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!BLEManager.shared().isConnected() ) {
                    showDisconnectedBeadDialog();
                    return;
                }
                BLEManager.shared().resetData(true, new OnFetchListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        Logger.d("BLE resetData ");
						baseHandler.post(new Runnable() {
							@Override
							public void run() {
								getActivity().onBackPressed();
							}
						});
                    }

                    @Override
                    public void onFailure(DIException e) {

                        showBusyBeadDialog();
                    }
                });
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
	}

	/**
	 * After the user confirms, runs unPairShowErase; its completion broadcasts the battery-change
	 * action and then pops the back stack if the fragment still has an activity.
	 */
	private void unPair() {
		showDialogMessage(getString(R.string.Settings_unpairConfirmMessage), getString(R.string.Settings_unpair), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unPairShowErase(new OnFinishCallback() {
                    @Override
                    public void completion() {
						baseHandler.post(new Runnable() {
							@Override
							public void run() {
								// Every receiver of this action, this fragment included, then
								// redraws using the unpaired state.
								DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.beads.battery.change"));
								if(getActivity() != null) {
									getActivity().getSupportFragmentManager().popBackStack();
								}
							}

						});
                    }
                });
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
	}

	/**
	 * Registered on the activity, so the receiver lives until onDestroyView removes it.
	 */
	private void setupReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixletix.beads.battery.change");
		getActivity().registerReceiver(receiver,filter);
	}
}
