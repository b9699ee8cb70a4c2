/*
 * Prayer guide: shaking the beads starts the prayer and then moves on to the next step.
 */
package com.ixletix.shared.gesture;

import com.ixletix.R;
import com.ixletix.shared.DIPreference;

public class GuideShakeFragment extends GuideFragment {

  @Override int getTextId() {
    return R.string.Guide_shake;
  }

  @Override void setShown() {
    DIPreference.getInstance().setFirstShowGuideShake(true);
  }
}
