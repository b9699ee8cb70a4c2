/*
 * Dashboard guide: making the sign of the cross with the beads starts the standard rosary.
 */
package com.ixletix.shared.gesture;

import com.ixletix.R;
import com.ixletix.shared.DIPreference;

public class GuideCrossPrayingFragment extends GuideFragment {

  @Override int getTextId() {
    return R.string.Guide_crossPraying;
  }

  @Override void setShown() {
    DIPreference.getInstance().setFirstShowGuideCrossPray(true);
  }
}
