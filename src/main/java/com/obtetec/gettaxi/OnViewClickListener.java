/*
 * Tells a screen which page or item view of a pager or list was tapped, with its position.
 */
package com.obtetec.gettaxi;

import android.view.View;

public interface OnViewClickListener {
    void onItemClickListener(View v, int position);
}
