/*
 * Collects a display name and an optional avatar photo into a fresh User, sends that User to the
 * server, and on success replaces itself with PairFragment inside WelcomeActivity. The User is
 * built up bit by bit: every edit of the name field copies the text into it, and refreshImage
 * stores the path of a picked image. The finish button stays disabled until the name field holds
 * at least one character, and pressing it leads to doUploading. The network callbacks there are
 * re-posted to baseHandler and check isAdded before they touch the UI.
 */
package com.ixletix.shared.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.ixletix.R;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.pair.PairFragment;
import com.ixletix.shared.realm.User;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.view.SingleFileLimitInterceptor;
import com.ixletix.shared.welcome.WelcomeActivity;
import com.imnjh.imagepicker.SImagePicker;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

public class ProfileNameFragment extends BaseFragment {
	/**
	 * Created in onViewCreated and filled by the text watcher and refreshImage, then sent whole by
	 * doUploading.
	 */
	private User user;

	EditText editName;
	ImageView imgvAvatar;
	Button 		btnEditPhoto;
	Button		btnFinish;
	
	
	public static final int PERMISSION_REQUEST_CODE = 100;
	public static final int REQUEST_CODE_AVATAR = 100;
	public static final int REQUEST_CODE_IMAGE = 101;
	public static final int REQUEST_CODE_GROUP_ACTIVITY_IMAGE = 102;
	private String avatarUri;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.e(" Enter Profile page ");

		View view = inflater.inflate(R.layout.fragment_profile_name, container, false);
		// Consuming every touch on the root view stops taps from falling through to whatever lies
		// beneath this fragment's layout.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		editName = (EditText) view.findViewById(R.id.edit_name);
		imgvAvatar = (ImageView)view.findViewById(R.id.imgv_avatar);
		btnEditPhoto = (Button) view.findViewById(R.id.btn_edit_photo);
		btnFinish = (Button) view.findViewById(R.id.btn_send);
		
		btnFinish.setOnClickListener(onFinishClick);
		btnEditPhoto.setOnClickListener(onEditPhotoClick);
		imgvAvatar.setOnClickListener(onEditPhotoClick);
		
		editName.addTextChangedListener(this.textWatcher);
		// Whenever the name field loses focus, the soft keyboard is hidden using the fragment
		// view's window token.
		editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
				}
			}
		});
		toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		toolbar.setNavigationIcon(getBackIcon());
		return view;
	}
	
	View.OnClickListener onPrevClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	View.OnClickListener onEditPhotoClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideKeyboard(getContext());
			// The picker opens only when checkExternalStoragePermissions returns true; otherwise
			// this click does nothing more here.
			if (checkExternalStoragePermissions()) {
				String cropPath = getContext().getCacheDir().getPath() + "/crop.png";
				// Allows one image in a three-column grid with the camera offered, cropped to
				// cropPath; the request code 101 is the same value as REQUEST_CODE_IMAGE.
				SImagePicker.from(getActivity())
						.maxCount(1)
						.rowCount(3)
						.pickMode(2)
						.cropFilePath(cropPath)
						.fileInterceptor(new SingleFileLimitInterceptor())
						.showCamera(true)
						.forResult(101);

			}
			
		}
	}; 
	
	View.OnClickListener onFinishClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(checkInputFields()){
				doUploading();
			}
			

		}
	};
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable edt) {
			// An empty field disables finish, so uploading needs at least one character; the
			// user's name is still overwritten on every change, including the change to empty.
			btnFinish.setEnabled(edt.length() >0);
			user.setName(edt.toString());
		}
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Finish starts disabled and the User starts blank, so the button only enables after text
		// is typed.
		btnFinish.setEnabled(false);
		user = new User();

	}


	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void showKeyboard(){
		try {
			// Deferred by 300 ms on the field's message queue, after which the keyboard is shown
			// and the field takes focus.
			editName.postDelayed(new Runnable() {
				@Override
				public void run() {
					showKeyboard(editName);
					editName.requestFocus();
				}
				
			}, 300);
		} catch (NullPointerException e) {
		}
	}
	
	/**
	 * Decodes the file at the URI's path as ARGB_8888 into the avatar view and records that same
	 * path as the user's avatar_url. A null uri throws at decodeFile, which is caught, so the view
	 * and the user stay unchanged.
	 */
	public void refreshImage(Uri uri){
		try {
			Logger.d("onActivityResult refreshImage " + uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap b = BitmapFactory.decodeFile(uri.getPath(), options);
			imgvAvatar.setImageBitmap(b);
			avatarUri = uri.getPath();
			user.setAvatar_url(avatarUri);
		} catch (NullPointerException e) {
			return ;
		}
		
	}


	private void doUploading() {
		
		// Returns before any loading dialog is shown when checkNetWorkState reports no usable
		// network.
		if(!CommManager.getInstance().checkNetWorkState(getContext())){

			return ;
		}

		hideKeyboard(getContext());
		showLoadingDialog("",getString(R.string.Common_updatingUser) , false);
		CommManager.getInstance().updateUserProfile(user,new Request.RequestListener() {
			
			@Override
			public void onSuccess(Request request, Object object) {
				// The callback may arrive off the main thread, so the work is posted to
				// baseHandler and skipped if the fragment has since been detached, because
				// getActivity would no longer be usable.
				baseHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(! isAdded()) return ;
						// Only a User response advances the flow: this fragment is popped and
						// PairFragment is added with bottom-slide animations for both the enter
						// and the pop transitions.
						if(object!= null && object instanceof User){
							getActivity().getSupportFragmentManager().popBackStack();
							((WelcomeActivity)getActivity()).addFragment(new PairFragment(),R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom );
						}
					}
				});
			}
			
			@Override
			public void onStart(Request request) {
			}
			
			@Override
			public void onFail(Request request, final RequestError e) {
				baseHandler.post(new Runnable() {
					
					@Override
					public void run() {


						if (!isAdded()) return;
						// "201000": the session token is no longer valid
						if(e.getErrorCode().equalsIgnoreCase("201000")){
							showForceLogoutDialogMessage();
						}else{
							showDialogMessage(null,getString(R.string.Error_updateUserInfoErrorTitle)+" ("+ e.getResponseCode() + "." + e.getErrorCode() + ")");
						}
					}
				});
			}
			
			@Override
			public void onEnd(Request request) {
				baseHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(! isAdded()) return ;
							// Closes the loading dialog opened before the request was sent.
							dismissLoadingDialog();
					}
				});
				
			}
		});
		
	}



	private boolean checkInputFields() {
		return true;
	}

}
