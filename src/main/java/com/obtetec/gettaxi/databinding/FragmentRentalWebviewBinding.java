/*
 * Holds the views of an in-app web page screen under a LinearLayout root: a platform Button to
 * close, a ProgressBar, a title TextView and a WebView.
 */
package com.obtetec.gettaxi.databinding;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentRentalWebviewBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  /**
   * btnClose is the platform Button, not the PressButton that the other rental screens use.
   */
  @NonNull
  public Button btnClose;

  @NonNull
  public ProgressBar progressBar;

  @NonNull
  public TextView textTitle;

  @NonNull
  public WebView webView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
