/*
 * Base of the one-text gesture guides: a full-screen page (the turn-beads guide layout) that
 * swallows touches, shows the guide text, marks the guide as shown in preferences as soon as its
 * view is built, and goes back when "got it" is tapped.
 */
package com.ixletix.shared.gesture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixletix.R;
import com.ixletix.shared.base.BaseFragment;

abstract class GuideFragment extends BaseFragment {

  abstract int getTextId();

  abstract void setShown();

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_guide_turn_beads, container, false);
    rootView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
      }
    });
    ((TextView) rootView.findViewById(R.id.txv_content)).setText(getTextId());
    setShown();
    rootView.findViewById(R.id.btn_gotit).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().onBackPressed();
      }
    });
    return rootView;
  }
}
