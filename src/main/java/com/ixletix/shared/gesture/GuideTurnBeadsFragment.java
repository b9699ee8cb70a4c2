/*
 * Shows a full-screen guide for turning beads and swallows every touch so that nothing beneath it
 * reacts. The guide is marked as shown in preferences as soon as its view is built. When created
 * with willFun false, the dismiss button is hidden and the text is replaced with the settings
 * wording, so only back navigation can close it. The button goes back and then tells an optional
 * listener. Every view teardown broadcasts a close intent, whatever caused it.
 */
package com.ixletix.shared.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.pray.PrayFragment;

public class GuideTurnBeadsFragment extends BaseFragment {

  Button btnClose;
  TextView txv_content;

  Handler handler;
  View rootView;
  /**
   * Read only in onCreateView, so it must be set through newInstance or setShowFun before the view
   * is created; it defaults to showing the button.
   */
  boolean isShowFun = true;
  PrayFragment.GuideListener listener;

  public void setShowFun(boolean isShowFun){
    this.isShowFun = isShowFun;
  }

  /**
   * Same as passing a null listener, so the button only navigates back.
   */
  public static Fragment newInstance(boolean willFun){
    return newInstance(willFun, null);
  }

  public static Fragment newInstance(boolean willFun, PrayFragment.GuideListener listener) {
    GuideTurnBeadsFragment fragment = new GuideTurnBeadsFragment();
    fragment.setShowFun(willFun);
    fragment.listener = listener;
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    handler = new Handler();
    /** Getting the fragment view */
    rootView = inflater.inflate(R.layout.fragment_guide_turn_beads, container, false);
    // Returning true consumes every touch, so taps on empty parts of the guide never reach views
    // underneath.
    rootView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
      }
    });
    btnClose = (Button) rootView.findViewById(R.id.btn_gotit);
    txv_content = (TextView) rootView.findViewById(R.id.txv_content);

    // The flag is written on every view creation, not on dismissal, so being displayed once is
    // enough to count as shown.
    DIPreference.getInstance().setFirstShowGuideTurnBeads(true);

    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The back press runs before the listener, so the listener is told only after the guide
        // has been popped.
        getActivity().onBackPressed();
        if(listener!=null){
          listener.TurnBeadsGuideCompleted();
        }
      }
    });
    if(!isShowFun){
      btnClose.setVisibility(View.GONE);
      txv_content.setText(R.string.Settings_guideToTurnBeads);
    }
    return rootView;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Sent on every view teardown, whether it comes from the button, the back key or removal, so
    // receivers hear about each close exactly once per view.
    getActivity().sendBroadcast(new Intent("com.ixletix.guide.turn.close"));
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }
}
