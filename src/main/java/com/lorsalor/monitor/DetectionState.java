package com.lorsalor.monitor;

import com.quabetra.DrawableRes;

/**
 * Whether an OTG connection was seen, and the icon that shows it
 */
enum DetectionState {
  UNKNOWN, NOT_DETECTED, DETECTED;

  int getIconRes() {
    return this == DETECTED ? DrawableRes.btn_check_on_holo_dark : android.R.drawable.ic_delete;
  }
}
