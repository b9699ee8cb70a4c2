/*
 * Settings "gesture guide": swipeable pages of the bead gesture guides (turn beads, in its
 * settings wording, then cross and shake) over a page indicator. Touches don't reach views below.
 */
package com.ixletix.shared.gesture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixletix.R;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.view.CirclePageIndicator;

public class GestureGuideFragment extends BaseFragment {

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The shared welcome layout must provide both the viewpager and indicator ids that are looked
    // up below.
    View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
    // Returning true consumes every touch, so taps never fall through to the fragments stacked
    // underneath.
    rootView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
      }
    });
    ViewPager viewPager = rootView.findViewById(R.id.viewpager);
    // The child fragment manager ties the page fragments to this fragment's lifecycle, and
    // FragmentStatePagerAdapter destroys off-screen pages while keeping their saved state.
    viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
      @Override
      public Fragment getItem(int position) {
        switch (position) {
          case 0:
            return GuideTurnBeadsFragment.newInstance(false);
          case 1:
            return new GuideCrossPrayingFragment();
          // Only position 2 reaches this default, because getCount limits positions to 0 through
          // 2.
          default:
            return new GuideShakeFragment();
        }
      }

      @Override
      public int getCount() {
        // This count must match the cases in getItem. A higher count would show extra shake pages,
        // and a lower one would hide a guide.
        return 3;
      }
    });
    ((CirclePageIndicator) rootView.findViewById(R.id.indicator)).setViewPager(viewPager);
    return rootView;
  }
}
