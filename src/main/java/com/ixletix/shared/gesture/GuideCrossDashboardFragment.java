/*
 * Dashboard guide for the cross and shake gestures, shown full screen: the status bar is hidden
 * while the view is up, and exitFullscreen (called by the activity on back) shows it again.
 */
package com.ixletix.shared.gesture;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.ixletix.R;
import com.ixletix.shared.DIPreference;

public class GuideCrossDashboardFragment extends GuideFragment {

  @Override int getTextId() {
    return R.string.Guide_crossDashboard;
  }

  @Override void setShown() {
    DIPreference.getInstance().setFirstShowGuideCross(true);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  public void exitFullscreen(Activity activity) {
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }
}
