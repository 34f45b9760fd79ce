/*
 * Common base for the app's fragments. It logs every lifecycle callback under the "lifecycleState"
 * tag, caches the host BaseActivity and the TaxiApp application once attached, and keeps hidden or
 * shown state across recreation. It also offers helpers to push fragments onto the back stack, to
 * go back one step or close the activity, and to request runtime permissions, delegating the
 * permission checks to the host activity. activity and app are set only in onAttach, so the
 * helpers that use them work only after attachment.
 */
package com.obtetec.gettaxi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment {

    public TaxiApp app;
    public BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        Log.i("lifecycleState",this.toString()+" onAttach");
        super.onAttach(context);
        // The casts require every host to be a BaseActivity and the application to be a TaxiApp;
        // otherwise attachment throws ClassCastException.
        activity = (BaseActivity) context;
        app = (TaxiApp) context.getApplicationContext();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i("lifecycleState",this.toString()+" onCreate");
        super.onCreate(savedInstanceState);
    }

    /**
     * Not a Fragment override: subclasses pass their inflated root here. The touch listener
     * consumes touches whenever the root has no click listener, so taps on an empty area do not
     * fall through to views underneath, such as a fragment added earlier to the same container.
     */
    public View onCreateView(View view) {
        Log.i("lifecycleState",this.toString()+" onCreateView");
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !view.hasOnClickListeners();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.i("lifecycleState", this.toString() + " onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.i("lifecycleState", this.toString() + " onSaveInstanceState");
        // Saved so onViewStateRestored can reapply hide or show after recreation.
        outState.putBoolean("hidden", isHidden());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        Log.i("lifecycleState", this.toString() + " onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
        // A bundle exists only on recreation. A separate transaction then hides or shows this
        // fragment again to match the saved flag.
        if( savedInstanceState != null ) {
            boolean hidden = savedInstanceState.getBoolean("hidden");
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if( hidden ) transaction.hide(this);
            else transaction.show(this);
            transaction.commit();
        }
    }

    @Override
    public void onStart() {
        Log.i("lifecycleState",this.toString()+" onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.i("lifecycleState",this.toString()+" onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i("lifecycleState",this.toString()+" onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i("lifecycleState",this.toString()+" onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.i("lifecycleState",this.toString()+" onDestroy");
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.i("lifecycleState",this.toString()+" onHiddenChanged "+hidden);
        super.onHiddenChanged(hidden);
        // Hiding and showing a fragment do not run pause and resume by themselves, so they are
        // called here, letting subclasses treat a hidden fragment as paused.
        if( hidden ) onPause();
        else onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("lifecycleState",this.toString()+" onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i("lifecycleState",this.toString()+" onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void startFragment(Fragment fragment, String tag) {
        startFragment(fragment,tag, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }

    /**
     * Adds the fragment on top of whatever is in the view with id 10000 and records it on the back
     * stack, so finish or the back key removes it again. Any exception, for example a commit after
     * the state was saved, is swallowed and nothing is shown.
     */
    public void startFragment(Fragment fragment, String tag, int transition) {
        try
        {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(10000,fragment,tag);
            transaction.addToBackStack(fragment.getTag());
            transaction.setTransition(transition);
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike startFragment, this replaces the current content of that container, using
     * slide_in_left for both enter and exit, and also goes on the back stack.
     */
    public void startFragmentWithAnimation(Fragment fragment,String tag, int num) {
        try
        {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_in_left);
            transaction.replace(10000,fragment,tag);
            transaction.addToBackStack(fragment.getTag());
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * With an empty back stack the whole host activity closes; otherwise only the top transaction
     * is popped, for example undoing the last startFragment.
     */
    public void finish() {
        try {
            FragmentManager manager = getFragmentManager();
            if( manager != null && manager.getBackStackEntryCount() == 0 ) activity.finish();
            else manager.popBackStack();
        } catch (Exception e) {
        }
    }

    /**
     * Requests only the permissions not yet granted. If all are granted, no request is made and
     * onRequestPermissionsResult is not called for this requestCode.
     */
    public final void getPermissions(String[] permissions, int requestCode){
        ArrayList<String> requestPermissions = new ArrayList<>();
        for( String permission: permissions ) if( ContextCompat.checkSelfPermission(activity,permission) != PackageManager.PERMISSION_GRANTED ) requestPermissions.add(permission);
        if( requestPermissions.size() > 0 ) requestPermissions(requestPermissions.toArray(new String[0]),requestCode);
    }

    public boolean checkPhonePermission(){
        return activity.checkPhonePermission();
    }

    public void requestPhonePermission(){
        // Each request helper runs only when its check fails and uses its own request code: 910
        // for phone, 911 for location and 912 for storage, so the results can be told apart.
        if( !checkPhonePermission() ) getPermissions(new String[]{Manifest.permission.CALL_PHONE},910);
    }

    public boolean checkLocationPermission(){
        return activity.checkLocationPermission();
    }

    public void requestLocationPermission(){
        if( !checkLocationPermission() ) getPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},911);
    }

    public boolean checkStoragePermission(){
        return activity.checkStoragePermission();
    }

    public void requestStoragePermission(){
        if( !checkStoragePermission() ) getPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},912);
    }

    public boolean checkCameraPermission(){
        return activity.checkCameraPermission();
    }
}
