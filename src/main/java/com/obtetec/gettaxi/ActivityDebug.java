/*
 * Hidden debug screen, opened by tapping the login page's debug spot three times. Nothing in the
 * code tells what it shows or sets: its binding holds only its root, a NestedScrollView, and it
 * shows that.
 */
package com.obtetec.gettaxi;

import android.os.Bundle;

import com.obtetec.gettaxi.databinding.ActivityDebugBinding;

public class ActivityDebug extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityDebugBinding.inflate(getLayoutInflater()).getRoot());
    }
}
