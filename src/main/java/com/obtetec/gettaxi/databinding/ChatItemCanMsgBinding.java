/*
 * Wraps a RelativeLayout root as a ViewBinding, and getRoot returns whatever the public rootView
 * field currently holds.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ChatItemCanMsgBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
