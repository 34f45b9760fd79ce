/*
 * Maps each named in-app destination to the code that opens it, so callers navigate with a Page
 * constant, an optional Bundle and an optional request code instead of building intents
 * themselves. Every constant overrides goTo. Most reject guest members with the login prompt,
 * build an Intent for one target activity, copy the caller's extras, sometimes add a fixed key,
 * and start it with or without a result code. PAGE_BOOKING instead resolves pickup points and
 * passes them to getBookingSetting, which fetches booking settings once, caches them on TaxiApp,
 * and then lets toBooking assemble the booking screen's extras. A few constants, such as
 * PAGE_168_RENT and PAGE_CALL_CASE, open their screen only after a background task completes.
 */
package com.obtetec.gettaxi.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.Controller;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.ZendeskManager;
import com.obtetec.gettaxi.asynctask.CallCaseLogin;
import com.obtetec.gettaxi.asynctask.GetBookingSetting;
import com.obtetec.gettaxi.asynctask.RentVerify;
import com.obtetec.gettaxi.booking.BookingMainActivity;
import com.obtetec.gettaxi.callcar.MainActivity;
import com.obtetec.gettaxi.callcar.WebCallCarActivity;
import com.obtetec.gettaxi.callcase.ActivityCallCaseLogin;
import com.obtetec.gettaxi.callcase.data.CallCaseLoginState;
import com.obtetec.gettaxi.chatting.activity.ChatRoomListActivity;
import com.obtetec.gettaxi.discount.ActivityPointPartnerAdd;
import com.obtetec.gettaxi.discount.DiscountMainRecordActivity;
import com.obtetec.gettaxi.favorite.FavoritePlace;
import com.obtetec.gettaxi.mPoint.ActivityPointAdd;
import com.obtetec.gettaxi.mPoint.ActivityPointRecord;
import com.obtetec.gettaxi.menu.MenuBlackListActivity;
import com.obtetec.gettaxi.menu.MenuEnterCoupon;
import com.obtetec.gettaxi.menu.MenuHelp;
import com.obtetec.gettaxi.menu.MenuHelpPageIdActivity;
import com.obtetec.gettaxi.menu.MenuHistory;
import com.obtetec.gettaxi.menu.MenuMainPage;
import com.obtetec.gettaxi.menu.MenuMember;
import com.obtetec.gettaxi.menu.MenuOnSale;
import com.obtetec.gettaxi.menu.MenuOther;
import com.obtetec.gettaxi.menu.MenuPaySetting;
import com.obtetec.gettaxi.menu.MenuShareCoupon;
import com.obtetec.gettaxi.menu.MenuSigning;
import com.obtetec.gettaxi.pay.PayMpayConfirmV2;
import com.obtetec.gettaxi.pay.PayMpayMainPage;
import com.obtetec.gettaxi.pay.PayMpaySigning;
import com.obtetec.gettaxi.rent.RentLaunchActivity;
import com.obtetec.gettaxi.twdd.TWDDActivity;
import com.obtetec.util.JDialog;
import com.obtetec.util.LocationUtil;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * The enum holds no fields. Everything navigation reads or writes lives in TaxiApp, in
 * SharedPreferences, or in the Bundle passed by the caller.
 */
public enum Page {
    PAGE_HOME(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            Intent intent = new Intent(activity, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP makes Android finish the activities above an existing
            // MainActivity in the task and deliver this intent to it, so going home does not stack
            // a second main screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(bundle != null){
                intent.putExtras(bundle);
            }
            // A non-null requestCode selects startActivityForResult, so the caller's
            // onActivityResult later receives that code. A null one starts the screen with no
            // result expected. Every constant that honours requestCode makes this same split.
            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_DISPATCH(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            Intent intent = new Intent(activity, Controller.class);
            // Uses the same clear-top behaviour as PAGE_HOME, applied to the Controller activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(bundle != null){
                intent.putExtras(bundle);
            }
            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_MENU(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            // Guest members never reach MenuMainPage. The shared login prompt is shown instead,
            // and false tells the caller that nothing was opened. Most constants below start with
            // this same guard.
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            Intent intent = new Intent(activity, MenuMainPage.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }
            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }
            return true;
        }
    },

    PAGE_MY(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            // PAGE_MY opens the same MenuMainPage behind the same guest guard, so it behaves
            // exactly like PAGE_MENU.
            Intent intent = new Intent(activity, MenuMainPage.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }
            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }
            return true;
        }
    },

    PAGE_MPAY(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            // PayMpayMainPage opens here with only the caller's extras. PAGE_MPAY_QR and
            // PAGE_MPAY_CONFIRM reuse the same screen with their own Bundle contents.
            Intent intent = new Intent(activity, PayMpayMainPage.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }
            if(requestCode != null) {
                activity.startActivityForResult(intent,requestCode);
            }else{
                activity.startActivity(intent);
            }
            return true;
        }
    },

    PAGE_MPAY_QR(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            Log.getStackTraceString(new Throwable());
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            Intent intent = new Intent(activity, PayMpayMainPage.class);
            // A missing Bundle is created here so the "action" key always reaches PayMpayMainPage.
            // Any "action" value the caller supplied is overwritten with "qr", and the caller's
            // own Bundle object is modified.
            if(bundle == null){
                bundle = new Bundle();
            }
            bundle.putString("action", "qr");
            intent.putExtras(bundle);
            if(requestCode != null) {
                activity.startActivityForResult(intent,requestCode);
            }else{
                activity.startActivity(intent);
            }
            return true;
        }
    },

    PAGE_MPAY_CONFIRM(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            Intent intent;
            // Only an explicit true under "isTips" selects PayMpayConfirmV2. A null Bundle, a
            // missing key or false all fall back to PayMpayMainPage, the screen PAGE_MPAY opens.
            if(bundle != null && bundle.containsKey("isTips") && bundle.getBoolean("isTips")) {
                intent = new Intent(activity, PayMpayConfirmV2.class);
            }else{
                intent = new Intent(activity, PayMpayMainPage.class);
            }
            if(bundle != null) {
                intent.putExtras(bundle);
            }
            if(requestCode != null) {
                activity.startActivityForResult(intent,requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_COUPON(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            // MenuEnterCoupon receives the caller's extras unchanged, and only members reach it.
            Intent intent = new Intent(activity, MenuEnterCoupon.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },


    PAGE_SIGNING(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            return true;
        }
    },

    PAGE_SHARE(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            Intent intent = new Intent(activity, MenuShareCoupon.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }
            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            // The analytics event is logged after the share screen has been started. It fires only
            // for members, since guests return above.
            UiHelper.FirebaseLog((TaxiApp)activity.getApplicationContext(),
                    "refer_page",
                    "01",
                    "refer_page");

            return true;
        }
    },

    PAGE_OTHER(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            // There is no guest check here, so guests can open MenuOther as well.
            Intent intent = new Intent(activity, MenuOther.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_PUSH_RECORD(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            Intent intent = new Intent(activity, MenuOther.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }else{
                bundle = new Bundle();
            }
            // The first putExtras call already copied the Bundle into the Intent before "tabIndex"
            // = 1 was added, so the second putExtras is what actually carries the tab index
            // across.
            bundle.putInt("tabIndex", 1);
            intent.putExtras(bundle);
            // requestCode is not consulted here; this screen is always started without expecting a
            // result.
            activity.startActivity(intent);

            return true;
        }
    },

    PAGE_PROFILE(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            // MenuMember is guarded against guests and forwards the caller's extras as they are.
            Intent intent = new Intent(activity, MenuMember.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_PREPAY_SIGNING_CHARGE(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            Intent intent = new Intent(activity, ActivityPointAdd.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }else{
                bundle = new Bundle();
            }
            // ActivityPointAdd receives "mode" = "2" from this constant, replacing any "mode" the
            // caller set; PAGE_MPOINTADD and PAGE_MPOINT_ADD pass "0" and PAGE_DISCOUNTADD passes
            // "5". As with "tabIndex", the second putExtras is needed because the first copy was
            // taken before the key was added.
            bundle.putString("mode", "2");
            intent.putExtras(bundle);

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_BOOKING(){
        @Override
        public boolean goTo(final BaseActivity activity, final Bundle bundle, final Integer requestCode){
            final TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                // A guest can still reach some booking pages on the web when the Bundle names a
                // "type", unless the R.string.appTypeNew value is "123" or "168". Every other
                // guest case goes to the booking login prompt.
                if(bundle != null && bundle.containsKey("type") && !"123".equals(activity.getString(R.string.appTypeNew)) && !"168".equals(activity.getString(R.string.appTypeNew))) {
                    switch (bundle.getString("type")) {
                        case "bookingtour":
                            String bookingTour = activity.getString(R.string.booking_airport_tour_web);
                            // Each known type opens its web address from string resources with
                            // ACTION_VIEW, leaving the handling to whichever app on the device
                            // accepts that URI. After the switch, the booking login prompt is
                            // still shown and false is returned.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bookingTour).buildUpon().build()));
                            break;
                        case "bookingairportseeoff":
                            String bookingAirportSeeoff = activity.getString(R.string.booking_airport_seeoff_web);
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bookingAirportSeeoff).buildUpon().build()));
                            break;
                        case "bookinggeneral":
                            String bookingGeneral = activity.getString(R.string.booking_airport_general_web);
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bookingGeneral).buildUpon().build()));
                            break;
                        case "traveltour":
                            String bookingTourList = activity.getString(R.string.booking_airport_tour_list_web);
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bookingTourList).buildUpon().build()));
                            break;
                        case "AirportPickUp":
                            String bookingPickUp = activity.getString(R.string.booking_airport_pickup_web);
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bookingPickUp).buildUpon().build()));
                            break;
                        // the kind names that Controller turns links into
                        case "General":
                        case "AirportSeeOff":
                        case "Tour":
                        case "TourList":
                            UiHelper.getBookingWeb(activity, bundle.getString("type"));
                            break;
                        // An unrecognised type shows the booking login prompt and returns at once,
                        // without opening any web page.
                        default:
                            UiHelper.loginLaterActBook(activity);
                            return false;
                    }
                }else{
                    UiHelper.loginLaterActBook(activity);
                    return false;
                }
                UiHelper.loginLaterActBook(activity);
                return false;
            }

            // The fallback coordinates are strings kept under "default_latitude" and
            // "default_longitude" in the "PickTeam" preferences. When absent, LocationUtil's
            // default LatLng is converted to text, so both cases parse the same way with
            // Double.valueOf later.
            final String latitude =  app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("default_latitude", String.valueOf(LocationUtil.getDefaultLatLng().latitude));
            final String longitude = app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("default_longitude", String.valueOf(LocationUtil.getDefaultLatLng().longitude));

            // Pickup points are resolved in priority order. A "fareId" needs none, so null is
            // passed. A ready "point" list is passed as is. An "origin_address" and
            // "destination_address" pair becomes a two-element list in that order. Otherwise, the
            // location path below builds a one-element list.
            if(bundle != null && bundle.containsKey("fareId")) {
                getBookingSetting(app, activity, null, bundle, requestCode);
            }else {
                final ArrayList<Address> pointList = new ArrayList<>();
                if (bundle != null && bundle.containsKey("point")) {
                    getBookingSetting(app, activity, (ArrayList<Address>) bundle.getSerializable("point"), bundle, requestCode);
                } else if (bundle != null && bundle.containsKey("origin_address") && bundle.containsKey("destination_address")) {
                    pointList.add((Address) bundle.getSerializable("origin_address"));
                    pointList.add((Address) bundle.getSerializable("destination_address"));
                    getBookingSetting(app, activity, pointList, bundle, requestCode);
                } else {
                    FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
                    // Without location permission, the permission is requested and booking
                    // continues at once with no points, rather than waiting for the user's answer.
                    if (!activity.checkLocationPermission()) {
                        activity.requestLocationPermission();
                        getBookingSetting(app, activity, null, bundle, requestCode);
                    } else {
                        // getLastLocation completes asynchronously. A listener registered with an
                        // activity is removed when that activity stops, so a late result then
                        // never reaches this code.
                        mFusedLocationClient.getLastLocation()
                                .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                                    @Override
                                    public void onSuccess(Location location) {
                                        LatLng[] latLng = new LatLng[1];
                                        // Reverse geocoding runs on the coordinates read from
                                        // "PickTeam" above. It uses a fresh single-thread executor
                                        // and the geocoding type from the app's map API setting.
                                        latLng[0] = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                                        new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
                                            @Override
                                            public void onTaskCompleted(ReverseGeocoding.Response response) {
                                                // A null geocoding response ends the flow silently:
                                                // no settings are fetched and no booking screen
                                                // opens.
                                                if (response != null) {
                                                    ArrayList<Address> pointList = new ArrayList<>();
                                                    pointList.add(response.getAddress());
                                                    getBookingSetting(app, activity, pointList, bundle, requestCode);
                                                }
                                            }
                                        }, app.getMapApiSetting().getType()).executeOnExecutor(Executors.newSingleThreadExecutor(), latLng);

                                    }
                                });
                    }
                }
            }
            // The result is false on every path, including those that later open the booking
            // screen asynchronously, so callers cannot use it to tell whether booking will appear.
            return false;
        }
    },

    PAGE_MPOINTADD(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            Intent intent = new Intent(activity, ActivityPointAdd.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }else{
                bundle = new Bundle();
            }
            // PAGE_MPOINTADD and PAGE_MPOINT_ADD do the same thing: guest guard, ActivityPointAdd
            // and "mode" = "0".
            bundle.putString("mode", "0");
            intent.putExtras(bundle);
            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_CREDIT(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            // MenuPaySetting is reached only by members and receives the caller's extras
            // unchanged.
            Intent intent = new Intent(activity, MenuPaySetting.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_HELP(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            // MenuHelp and MenuHelpPageIdActivity below share the same guarded pattern and differ
            // only in the target activity.
            Intent intent = new Intent(activity, MenuHelp.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },
    PAGE_HELP_PAGE_ID(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            Intent intent = new Intent(activity, MenuHelpPageIdActivity.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }
            return true;
        }
    },
    PAGE_DISCOUNTADD(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            // PAGE_DISCOUNTADD has no guest check, unlike the other constants that open
            // ActivityPointAdd.
            Intent intent = new Intent(activity, ActivityPointAdd.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }else{
                bundle = new Bundle();
            }
            bundle.putString("mode", "5");
            intent.putExtras(bundle);

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_DISCOUNTRECORD(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            Intent intent = new Intent(activity, DiscountMainRecordActivity.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }else{
                bundle = new Bundle();
            }
            // This constant puts DISCOUNT_RECORD_TAB_RECORD under the int key "type", and
            // PAGE_DISCOUNTUSABLEPOINT puts DISCOUNT_RECORD_TAB_USABLE_POINT. Both replace any
            // "type" the caller supplied.
            bundle.putInt("type", DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_RECORD);
            intent.putExtras(bundle);

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_DISCOUNTUSABLEPOINT(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            Intent intent = new Intent(activity, DiscountMainRecordActivity.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }else{
                bundle = new Bundle();
            }
            bundle.putInt("type", DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT);
            intent.putExtras(bundle);

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_MPOINTRECORD(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            Intent intent = new Intent(activity, ActivityPointRecord.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }else{
                bundle = new Bundle();
            }
            // ActivityPointRecord gets "mode" = "0", replacing any caller value.
            bundle.putString("mode", "0");
            intent.putExtras(bundle);

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_TRAVEL_DETAIL(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            // There is no guest check; MenuHistory opens whatever the member state.
            Intent intent = new Intent(activity, MenuHistory.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_POINT_PARTNER_ADD(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            // ActivityPointPartnerAdd, MenuOnSale and MenuBlackListActivity below are all opened
            // without a guest check, with the caller's extras forwarded unchanged.
            Intent intent = new Intent(activity, ActivityPointPartnerAdd.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_MGM_DIPLOMAT(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            Intent intent;
            intent = new Intent(activity, MenuOnSale.class);

            if(bundle != null){
                intent.putExtras(bundle);
            }

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }


            return true;
        }
    },

    PAGE_BLACKLIST_DRV(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            Intent intent = new Intent(activity, MenuBlackListActivity.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },
    PAGE_WEB_CAR_CAR(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            // PAGE_WEB_CAR_CAR and PAGE_WEB_CALL_CAR open WebCallCarActivity with identical steps.
            // When no Bundle is given, an empty one is created, so the Intent carries no caller
            // extras.
            Intent intent = new Intent(activity, WebCallCarActivity.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }else{
                bundle = new Bundle();
            }
            intent.putExtras(bundle);

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_WEB_CALL_CAR(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            Intent intent = new Intent(activity, WebCallCarActivity.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }else{
                bundle = new Bundle();
            }
            intent.putExtras(bundle);

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_MPOINT_ADD(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            Intent intent = new Intent(activity, ActivityPointAdd.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }else{
                bundle = new Bundle();
            }
            bundle.putString("mode", "0");
            intent.putExtras(bundle);

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_FAVORITE_ADDRESS(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            // FavoritePlace is guarded against guests and gets only what the caller put in the
            // Bundle.
            Intent intent = new Intent(activity, FavoritePlace.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }else{
                bundle = new Bundle();
            }
            intent.putExtras(bundle);

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }

            return true;
        }
    },

    PAGE_MPAYVOUCHER(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            // PAGE_MPAYVOUCHER opens PayMpaySigning, not PayMpayMainPage, and adds no keys of its
            // own.
            Intent intent = new Intent(activity, PayMpaySigning.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }else{
                bundle = new Bundle();
            }
            intent.putExtras(bundle);

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }
            return true;
        }
    },

    PAGE_CHATROOM(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){

            TaxiApp app = (TaxiApp) activity.getApplicationContext();

            // Guests can open the chat room list. requestCode is not consulted, and the screen
            // always starts without a result.
            Intent intent = new Intent(activity, ChatRoomListActivity.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }else{
                bundle = new Bundle();
            }
            intent.putExtras(bundle);
            activity.startActivity(intent);
            return true;
        }
    },

    PAGE_ZENDESK(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode) {

            TaxiApp app = (TaxiApp) activity.getApplicationContext();

            // Only the activity and app are passed to the messaging entry point, with null for the
            // other two arguments. The Bundle and requestCode are not used.
            ZendeskManager.Companion.showMessaging(activity, app, null, null);
            return true;
        }
    },

    PAGE_168_RENT(){
        @Override
        public boolean goTo(final BaseActivity activity, final Bundle bundle, final Integer requestCode){
            final TaxiApp app = (TaxiApp) activity.getApplicationContext();
            // 尚未登入，先引導去登入
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }

            // The rent screen opens only when RentVerify completes, by which time goTo has already
            // returned true. The Boolean the task delivers is not read before the screen is
            // started.
            RentVerify rentVerify = new RentVerify(app, new OnTaskCompleted<Boolean>() {
                @Override
                public void onTaskCompleted(Boolean aBoolean) {
                    Intent intent = new Intent(activity, RentLaunchActivity.class);
                    // The rent token is read from TaxiApp when the callback runs, after
                    // verification. The caller's extras are merged afterwards, so a caller key
                    // named "extra_rent_auth_token" would replace it.
                    intent.putExtra("extra_rent_auth_token", app.getRentToken());

                    if(bundle != null){
                        intent.putExtras(bundle);
                    }

                    if(requestCode != null) {
                        activity.startActivityForResult(intent, requestCode);
                    }else{
                        activity.startActivity(intent);
                    }
                }
            }) ;
            // A new single-thread executor is created on every call. The other background tasks in
            // this enum are started the same way.
            rentVerify.executeOnExecutor(Executors.newSingleThreadExecutor());

            return true;
        }
    },

    PAGE_CALL_DRV(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            if(app.getMemberProfile().isGuest()){
                UiHelper.loginLaterAct(activity, false);
                return false;
            }
            // TWDDActivity is guarded against guests and gets the caller's extras with no added
            // keys.
            Intent intent = new Intent(activity, TWDDActivity.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }else{
                bundle = new Bundle();
            }
            intent.putExtras(bundle);

            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }
            return true;
        }
    },

    PAGE_SIGNING_USABLE(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();

            // PAGE_SIGNING_USABLE and PAGE_EBQR_REDEEM both open MenuSigning with the caller's
            // extras and no guest check. Neither honours requestCode.
            Intent intent = new Intent(activity, MenuSigning.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }else{
                bundle = new Bundle();
            }
            intent.putExtras(bundle);
            activity.startActivity(intent);
            return true;
        }
    },

    PAGE_EBQR_REDEEM(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();

            Intent intent = new Intent(activity, MenuSigning.class);
            if(bundle != null){
                intent.putExtras(bundle);
            }else{
                bundle = new Bundle();
            }
            intent.putExtras(bundle);
            activity.startActivity(intent);
            return true;
        }
    },

    PAGE_OPEN_SIGNING(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            Intent intent = new Intent(activity, MenuSigning.class);
            // PAGE_OPEN_SIGNING differs from the two constants above: it clears activities above
            // an existing MenuSigning and honours requestCode.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(bundle != null){
                intent.putExtras(bundle);
            }
            if(requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            }else{
                activity.startActivity(intent);
            }
            return true;
        }
    },

    PAGE_CALL_CASE(){
        @Override
        public boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode){
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            // Saved call-case credentials come from the "CallCase" preferences. Both account and
            // password must be non-empty to log in automatically, while "callCaseExt" defaults to
            // an empty string.
            SharedPreferences callcase = activity.getSharedPreferences("CallCase", Context.MODE_PRIVATE);
            if(callcase.getString("callCaseAccount", "").length() > 0 && callcase.getString("callCasePassword", "").length() > 0){
                CallCaseLogin callCaseLogin = new CallCaseLogin(new OnTaskCompleted<CallCaseLoginState>() {
                    @Override
                    public void onTaskCompleted(CallCaseLoginState callCaseCoreData) {
                        // The login screen opens only when the task returns a state whose
                        // isCorrect is true. A null state or rejected credentials open nothing,
                        // yet goTo has already returned true.
                        if(callCaseCoreData != null && callCaseCoreData.isCorrect()) {
                            Intent intent = new Intent(activity, ActivityCallCaseLogin.class);
                            Bundle mBundle = new Bundle();
                            // The verified state travels under "callCaseLoginState" in a fresh
                            // Bundle. The caller's Bundle and requestCode are used on neither
                            // branch.
                            mBundle.putSerializable("callCaseLoginState", callCaseCoreData);
                            intent.putExtras(mBundle);
                            activity.startActivity(intent);
                        }
                    }
                });
                callCaseLogin.executeOnExecutor(Executors.newSingleThreadExecutor(), callCaseLogin.new Request(callcase.getString("callCaseAccount", ""), callcase.getString("callCasePassword", ""), callcase.getString("callCaseExt", "")));
            }else {
                // With no saved credentials, the login screen opens directly with clear-top, so
                // activities above an existing instance are finished.
                Intent intent = new Intent(activity, ActivityCallCaseLogin.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
            return true;
        }
    }
    /**
     * This ends the constant list. The static helpers below serve PAGE_BOOKING.
     */
    ;

    /**
     * Booking settings are fetched once and cached on TaxiApp; later calls skip the network task
     * and go straight to toBooking with the cached list. pointList may be null, for example when a
     * "fareId" is given or location permission is missing.
     */
    public static void getBookingSetting(final TaxiApp app, final BaseActivity activity, final ArrayList<Address> pointList, final Bundle bundle, final Integer requestCode){
        if(app.getBookingSettingList() == null) {
            GetBookingSetting getBookingSetting = new GetBookingSetting(app, new OnTaskCompleted<ArrayList<BookingSetting>>() {
                @Override
                public void onTaskCompleted(ArrayList<BookingSetting> bookingSettings) {
                    // The loading indicator is dismissed on completion whether the request
                    // succeeded or not.
                    JDialog.cancelLoading();
                    // On a null result nothing is cached and no screen opens, so the next call
                    // fetches again.
                    if (bookingSettings != null) {
                        app.setBookingSettingList(bookingSettings);
                        toBooking(app.getBookingSettingList(), activity, pointList, bundle, requestCode);
                    }
                }
            });
            // The request identifies the caller by the appTypeNew string, the platform name
            // "Android" and the member's phone.
            GetBookingSetting.Request request = getBookingSetting.new Request(app.getString(R.string.appTypeNew), "Android", app.getPhone());
            getBookingSetting.executeOnExecutor(Executors.newSingleThreadExecutor(), request);
        }else{
            toBooking(app.getBookingSettingList(), activity, pointList, bundle, requestCode);
        }
    }

    /**
     * Translates the caller's Bundle into the extras BookingMainActivity expects, then starts it.
     * Without input, the defaults are type "General", an empty terminal, promo code and fareId,
     * route 0, time 0, back false, no pay method or reminder, and tab position 1.
     */
    public static void toBooking(final ArrayList<BookingSetting> bookingSettings, final BaseActivity activity, final ArrayList<Address> pointList, Bundle bundle, Integer requestCode){
        String type = "General";//預設booking type為接送
        String airportTerminal = "";
        String promoCode = "";
        String fareId = "";
        int route = 0;
        long time = 0;
        boolean isBack = false;
        PayMethod temPayMethod = null;

        BookingRemind temBookingRemind = null;

        int position = 1;
        // These five keys are removed from the caller's Bundle as they are read, so reusing the
        // same Bundle later falls back to the defaults above. "fareId", "back", "route",
        // "PartnerKey" and "TransactionID" stay in place.
        if(bundle != null){
            if(bundle.containsKey("type")){
                type = bundle.getString("type");
                bundle.remove("type");
            }
            if(bundle.containsKey("airportTerminal")){
                airportTerminal = bundle.getString("airportTerminal");
                bundle.remove("airportTerminal");
            }
            if(bundle.containsKey("selectedPaymethod")){
                temPayMethod = (PayMethod) bundle.getSerializable("selectedPaymethod");
                bundle.remove("selectedPaymethod");
            }
            if(bundle.containsKey("promoCode")){
                promoCode  = bundle.getString("promoCode");
                bundle.remove("promoCode");
            }
            if(bundle.containsKey("time")){
                time = bundle.getLong("time");
                bundle.remove("time");
            }
        }

        if(bundle != null && bundle.containsKey("fareId")){
            fareId = bundle.getString("fareId", "");
        }

        if(bundle != null && bundle.containsKey("back")){
            isBack = bundle.getBoolean("back");
        }

        if(bundle != null){
            // "route" is stored as a String and parsed, so "12" gives 12 and a missing key gives
            // 0. A non-numeric string makes Integer.valueOf throw NumberFormatException.
            route = Integer.valueOf(bundle.getString("route", "0"));
        }

        // The reminder is read from the key "booingRemind" and written to the new Bundle under
        // "bookingRemind". With a "fareId" but no reminder, getSerializable yields null and
        // temBookingRemind stays null.
        if(bundle != null && (bundle.containsKey("fareId") || bundle.getSerializable("booingRemind") != null)){
            temBookingRemind = (BookingRemind) bundle.getSerializable("booingRemind");
        }

        // A reminder with a positive tour serial overrides the parsed route. For example, "route"
        // = "3" with getTourSn() = 7 gives route 7.
        if(temBookingRemind != null && temBookingRemind.getTourSn() > 0){
            route = temBookingRemind.getTourSn();
        }

        boolean isTourCustom = false;
        // The tab is the index of the first setting whose getTypes() equals type. For example,
        // types ["Airport", "General", "Tour"] with type "General" give position 1. A type that
        // matches nothing, or an empty list, also leaves position at 1.
        for(int i = 0;i < bookingSettings.size();i ++){
            if(type.equals(bookingSettings.get(i).getTypes())){
                position = i;
                break;
            }
        }

        Intent intent = new Intent(activity, BookingMainActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("tabPosition", position);
        mBundle.putSerializable("bookingSettings", bookingSettings);
        mBundle.putString("airportTerminal", airportTerminal);
        mBundle.putString("type", type);
        mBundle.putString("fareId", fareId);
        mBundle.putInt("route", route);
        // pointList is stored even when null, and so is the selected pay method.
        mBundle.putSerializable("point", pointList);
        mBundle.putSerializable("selectedPaymethod", temPayMethod);
        mBundle.putBoolean("back", isBack);
        if(temBookingRemind != null) {
            mBundle.putSerializable("bookingRemind", temBookingRemind);
            // When a reminder exists, "route" is rewritten with its tour serial even when that
            // serial is 0. For example, "route" = "5" with getTourSn() = 0 ends as route 0.
            mBundle.putInt("route", temBookingRemind.getTourSn());
            if(temBookingRemind.getTourSn() == 0 && temBookingRemind.getTourHour() > 0){//如果不是普通包車，卻有包車小時數需求，則更換成小時數計算
                isTourCustom = true;
                mBundle.putBoolean("isTourCustom", isTourCustom);
            }
        }
        // getString returns null when the stored value is null, so both checks are needed. An
        // empty promo code is not forwarded.
        if(promoCode != null && promoCode.length() > 0) {
            mBundle.putString("promoCode", promoCode);
        }

        // Partner identifiers are copied only when present and are left in the caller's Bundle.
        if(bundle != null && bundle.containsKey("PartnerKey")){
            mBundle.putString("PartnerKey", bundle.getString("PartnerKey"));
        }
        if(bundle != null && bundle.containsKey("TransactionID")){
            mBundle.putString("TransactionID", bundle.getString("TransactionID"));
        }
        // Only a positive time is forwarded; with 0 or a negative value the key is simply absent.
        if(time > 0){
            mBundle.putLong("time", time);
        }
        intent.putExtras(mBundle);
        if(requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        }else{
            activity.startActivity(intent);
        }
    }

    /**
     * Returns false when the guest guard diverts to login, and on every path of PAGE_BOOKING. True
     * only means the request was handed off: PAGE_168_RENT and PAGE_CALL_CASE open their screens
     * after a background task and may open nothing at all.
     */
    public abstract boolean goTo(BaseActivity activity, Bundle bundle, Integer requestCode);
}
