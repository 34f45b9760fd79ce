/*
 * Pay a ride with a company signing: on the pay choice screen's company tab, opened as the
 * call screen opens it for a signing ride, the member's redeemed e-bill is listed; choosing it
 * takes its company account from the signing service and opens the signing's details to fill,
 * whose car-pool help opens the picture tutorial.
 * On those details a negotiated fixed-price route of the company is picked. A colleague's
 * car-pool QR code is scanned into the ride's car-pool, and the rider is removed again. A task
 * charged to a project takes its fare code from the company's list, searched by name; on an
 * account whose rides take an amount tier, the first tier is taken and the ride goes out on it. A call
 * from the signing hub asks for the signing on that tab and goes out on it; on a phone the pay
 * choice's tabs show, and the company tab is reached again from the personal one.
 */
package com.obtetec.gettaxi.pay;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.obtetec.gettaxi.ActivityTutorialGallery;
import com.obtetec.gettaxi.Signing.SelectNego;
import com.obtetec.gettaxi.Signing.SelectSigningFareCode;
import com.obtetec.gettaxi.Signing.SigningCarpoolDeleteActivity;
import com.obtetec.gettaxi.Signing.SigningCarpoolScanQrcode;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.Signing.EditSigningFragment;
import com.obtetec.gettaxi.Signing.PaySelectSigningFragment;
import com.obtetec.gettaxi.Signing.PaySelectSigningListFragment;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.QRSigningItem;
import com.obtetec.gettaxi.callcar.CallCarActivity;
import com.obtetec.gettaxi.callcar.CallTaxiTest;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.menu.MenuQrcode;
import com.obtetec.gettaxi.pay.select.PaySelectActivity;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.util.ArrayListRecyclerAdapter;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.gettaxi.menu.MemberLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaySelectSigningTest {

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The member logs in and redeems an e-bill with the app's QR scanner. */
    private static void redeem(String phone, String eBill) throws Exception {
        MemberLogin.logIn(phone);
        MenuQrcode scanner = PayScreens.start(MenuQrcode.class, new Intent());
        scanner.handleDecode(new Result("https://ebill.example/ebqr_redeem?id=" + eBill, null, null, BarcodeFormat.QR_CODE), null);
        PayScreens.waitFor("redeemed", () -> PayScreens.dialogText().contains("兌換成功"));
    }

    /** Redeems an e-bill, chooses it on the company tab and returns the signing's details once loaded. */
    private static EditSigningFragment signingDetails(String eBill) throws Exception {
        redeem(PayScreens.PHONE, eBill);
        ArrayList<PayMethod> methods = new ArrayList<>();
        methods.add(new PayMethod());
        methods.add(new PayMethod(1, new JSONObject("{\"title\":\"企業簽單\",\"ui\":\"4\",\"dynamic_flag_flag\":\"\",\"dynamic_flag\":\"\","
                + "\"dispatch_cond_flag\":\"\",\"dispatch_cond\":\"\",\"fleet_flag\":\"\",\"fleet\":\"\"}")));
        Intent intent = new Intent().putExtra("paymethod", methods).putExtra("selected_paymethod", 0).putExtra("payUi", 0)
                .putExtra("selectedPayTabPosition", 4).putExtra("toSigningTab", true).putExtra("isLockOffset", false)
                .putExtra("isLockUnSelectedTab", false);
        PaySelectActivity select = PayScreens.start(PaySelectActivity.class, intent);

        // the company tab opens on the signing's details, which ask for a signing to be chosen first
        PayScreens.waitFor("choose-first note", () -> PayScreens.dialogText().contains("尚未選擇簽單"));
        PayScreens.clickDialogButton("我知道了");
        return chooseEBill(select, eBill);
    }

    /** Chooses the e-bill on the pay choice's company tab and returns the signing's details once loaded. */
    private static EditSigningFragment chooseEBill(PaySelectActivity select, String eBill) throws Exception {
        PayScreens.waitFor("e-bill row", () -> row(select, eBill) >= 0);
        ClickableRecyclerView rows = find(select.getSupportFragmentManager().getFragments(), PaySelectSigningListFragment.class).getView().findViewById(R.id.list_signing);
        int index = row(select, eBill);
        RentLaunchTest.tapRow(rows, index);
        PayScreens.waitFor("signing details", () -> {
            EditSigningFragment edit = find(select.getSupportFragmentManager().getFragments(), EditSigningFragment.class);
            return edit != null && edit.isResumed() && edit.selectedSigning != null;
        });
        return find(select.getSupportFragmentManager().getFragments(), EditSigningFragment.class);
    }

    /** The laid-out row of the e-bill on the company tab's list, -1 while there is none. */
    private static int row(PaySelectActivity select, String eBill) {
        PaySelectSigningListFragment list = find(select.getSupportFragmentManager().getFragments(), PaySelectSigningListFragment.class);
        RecyclerView rows = list == null ? null : list.getView().findViewById(R.id.list_signing);
        if (rows == null || rows.getAdapter() == null) return -1;
        for (int i = 0; i < rows.getChildCount() && i < rows.getAdapter().getItemCount(); i++) {
            if (eBill.equals(((ArrayListRecyclerAdapter<QRSigningItem, ?>) rows.getAdapter()).getItem(i).getPpId())) return i;
        }
        return -1;
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void chosenEBillOpensItsSigningDetails() throws Exception {
        EditSigningFragment edit = signingDetails("EB24536806A002");
        assertEquals("C24536806", edit.selectedSigning.getCompanyId());
        assertEquals("EB24536806A002", edit.selectedSigning.getSigningNo());
        // the car-pool help tells how a car-pool goes, and its gallery button opens the signing service's picture tutorial, a page at a time
        PayScreens.waitFor("car-pool section", () -> edit.carpoolList != null && edit.btnCarpoolHelp.isShown());
        RentLaunchTest.tap(edit.btnCarpoolHelp);
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains("共乘碼"));
        PayScreens.clickDialogButton(edit.getString(R.string.esigning_bill_carpool_help_gallery));
        PayScreens.waitFor("gallery", () -> shadowOf(edit.getActivity().getApplication()).peekNextStartedActivity() != null);
        ActivityTutorialGallery gallery = PayScreens.next(ActivityTutorialGallery.class);
        assertEquals("1 / 3", gallery.textIndicator.getText().toString());
        gallery.viewPager.setCurrentItem(1);
        assertEquals("2 / 3", gallery.textIndicator.getText().toString());
    }

    /** A call from the signing hub, made on the company's account, asks which signing first and goes out on it. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // labels measured as drawn
    public void signingHubCallGoesOutOnTheChosenEBill() throws Exception {
        redeem("0900000002", "EB24536806A004");
        PayMpaySigning hub = PayScreens.start(PayMpaySigning.class, new Intent());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.047924);
        here.setLongitude(121.517081);
        shadowOf(hub.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) hub.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.simulateLocation(here);
        MtaxiActivity.isWidListGetRunnung = false; // a new start of the app runs no fetch of the works yet
        RentLaunchTest.tap(hub.btnCallTaxi);
        PayScreens.until("the call screen from the hub", () -> shadowOf(hub).peekNextStartedActivity() != null);
        CallCarActivity call = PayScreens.next(CallCarActivity.class);
        PayScreens.until("the call screen's conditions", () -> call.dispatchInfo.getLastGetConditionTime("1") > 0 && !MtaxiActivity.isWidListGetRunnung);

        call.btnCallCar.performClick();
        Intent request = shadowOf(call).peekNextStartedActivityForResult().intent;
        PaySelectActivity select = PayScreens.next(PaySelectActivity.class);
        // the company tab opens on the signing's details, empty; its list tab holds the e-bills
        PayScreens.waitFor("company tab", () -> find(select.getSupportFragmentManager().getFragments(), PaySelectSigningFragment.class) != null);
        // on a phone the pay kinds' tabs show under the pager, which fills the rest, each label
        // whole under its icon; the member looks at the personal tab and goes back to the company's
        for (int i = 0; i < select.tabLayout.getTabCount(); i++) {
            TextView label = (TextView) select.tabLayout.getTabAt(i).getCustomView();
            assertTrue(label.getText() + " cut", label.getLayout().getLineCount() == label.getText().toString().split("\n").length
                    && label.getLayout().getHeight() <= label.getHeight() - label.getCompoundPaddingTop() - label.getCompoundPaddingBottom()
                    && label.getBottom() <= ((View) label.getParent()).getHeight());
        }
        int company = select.tabLayout.getSelectedTabPosition();
        RentLaunchTest.tap(select.tabLayout.getTabAt(0).view);
        RentLaunchTest.tap(select.tabLayout.getTabAt(company).view);
        assertEquals(company, select.viewPager.getCurrentItem());
        RentLaunchTest.tap(find(select.getSupportFragmentManager().getFragments(), PaySelectSigningFragment.class).binding.tabLayout.getTabAt(0).view);
        chooseEBill(select, "EB24536806A004").btnComplete.performClick();
        PayScreens.waitFor("the company choice returned", select::isFinishing);
        PayScreens.returnResult(select, call, request);
        ShadowChoreographer.setPaused(true);
        Work work = CallTaxiTest.callTaxi(call);
        assertEquals(4, work.getDispatchInfo().getPayUi());
        assertEquals("EB24536806A004", work.getDispatchInfo().getSigning().getSigningNo());
    }

    @Test
    public void negotiatedRouteIsPickedForTheRide() throws Exception {
        EditSigningFragment edit = signingDetails("EB24536806A001");
        PayScreens.waitFor("company routes", () -> edit.negoList != null && edit.negoList.size() == 2);
        edit.btnMethodFixed.performClick();
        assertEquals("臺北車站 至 台北101 固定 $350", edit.btnNego.getText().toString());

        edit.btnNego.performClick();
        edit.getActivity().getSupportFragmentManager().executePendingTransactions();
        SelectNego routes = find(edit.getActivity().getSupportFragmentManager().getFragments(), SelectNego.class);
        PayScreens.waitFor("route list", () -> routes.negoAdapter.getItemCount() == 2);
        int airport = routes.negoAdapter.getItem(0).getSn() == 2 ? 0 : 1;
        RentLaunchTest.tapRow(routes.listSigning, airport);
        assertEquals(2, edit.selectedNego.getSn());
        assertEquals("臺北車站 至 桃園國際機場第一航廈 固定 $1,200", edit.btnNego.getText().toString());
    }

    @Test
    public void colleagueScannedIntoCarpoolAndRemoved() throws Exception {
        EditSigningFragment edit = signingDetails("EB24536806A003");
        PayScreens.waitFor("the car-pool section for riders", () -> edit.carpoolList != null && edit.viewCarpool.getVisibility() == View.VISIBLE);
        // the colleague's app shows the QR code the signing service hands out for the car-pool
        HttpConnection http = new HttpConnection();
        http.setUrl("https://payapi.example/ebill/ppe_exec_sp.php");
        http.post(new JSONObject().put("exec_spid", "ppe_carpool_qrcode").put("tel", "0900000002").put("ppe_comid", "C24536806")
                .put("quota", "-1").put("new_version", "false").toString(), HttpConnection.MEDIA_TYPE_JSON);
        String qr = new JSONObject(http.getResponseData()).getJSONObject("payload").getString("qr_data");

        shadowOf(edit.getActivity().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        edit.btnCarpoolScan.performClick();
        Intent request = shadowOf(edit.getActivity()).peekNextStartedActivityForResult().intent;
        SigningCarpoolScanQrcode scanner = PayScreens.next(SigningCarpoolScanQrcode.class);
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(scanner.barcodeView.getBarcodeView()))
                .barcodeResult(new BarcodeResult(new Result(qr, null, null, BarcodeFormat.QR_CODE), null));
        PayScreens.returnResult(scanner, edit.getActivity(), request);
        PayScreens.waitFor("rider added", () -> PayScreens.dialogText().contains("已加入共乘"));
        assertEquals(List.of("0900000002"), edit.carpoolList);

        edit.btnCarpoolDelete.performClick();
        request = shadowOf(edit.getActivity()).peekNextStartedActivityForResult().intent;
        SigningCarpoolDeleteActivity riders = PayScreens.next(SigningCarpoolDeleteActivity.class);
        riders.listCarpool.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        PayScreens.clickDialogButton(riders.getString(R.string.ok));
        PayScreens.waitFor("rider removed", riders::isFinishing);
        PayScreens.returnResult(riders, edit.getActivity(), request);
        assertEquals(0, edit.carpoolList.size());
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void taskFareCodeIsPickedFromTheCompanyList() throws Exception {
        EditSigningFragment edit = signingDetails("EB53212539B001");
        PayScreens.waitFor("fare codes", () -> edit.signingFareCodeList != null && edit.btnFareCode.getVisibility() == View.VISIBLE);
        edit.btnFareCode.performClick();
        Intent request = shadowOf(edit.getActivity()).peekNextStartedActivityForResult().intent;
        SelectSigningFareCode codes = PayScreens.next(SelectSigningFareCode.class);
        codes.editSearch.setText("彰化");
        assertEquals(1, codes.signingFareCodeAdapter.getItemCount());
        RentLaunchTest.tapRow(codes.listFareCode, 0);
        PayScreens.returnResult(codes, edit.getActivity(), request);
        assertEquals("彰化工地巡查", edit.btnFareCode.getText().toString());
        assertEquals("P002", edit.selectedSigning.getSigningTask().getSigningFareCode().getCode());

        // the ride's pay choice opens again on the chosen signing, as the call screen hands it back, and keeps its fare code
        RentLaunchTest.tap(find(edit.getActivity().getSupportFragmentManager().getFragments(), PaySelectSigningFragment.class).binding.btnComplete);
        Intent chosen = shadowOf(edit.getActivity()).getResultIntent();
        Intent again = new Intent(edit.getActivity().getIntent()).putExtra("signing", chosen.getSerializableExtra("signing"))
                .putExtra("selected_paymethod", chosen.getIntExtra("paymethod", -1)).putExtra("payUi", chosen.getIntExtra("paymethod", -1));
        PaySelectActivity select = PayScreens.start(PaySelectActivity.class, again);
        PayScreens.waitFor("the signing's details again", () -> {
            EditSigningFragment reopened = find(select.getSupportFragmentManager().getFragments(), EditSigningFragment.class);
            return reopened != null && reopened.isResumed() && reopened.signingFareCodeList != null;
        });
        assertEquals("彰化工地巡查", find(select.getSupportFragmentManager().getFragments(), EditSigningFragment.class).btnFareCode.getText().toString());
    }

    /** A tap on the project list's button, still shown once the first tier replaced the account's task, leaves the details whole. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void tieredAccountGoesOutAfterTheFareCodeButtonIsTapped() throws Exception {
        EditSigningFragment edit = signingDetails("EB80425906C001");
        PayScreens.waitFor("fare codes", () -> edit.signingFareCodeList != null && edit.btnFareCode.isShown());
        assertEquals("每趟上限 500 元", edit.btnTaskLimit.getText().toString());
        RentLaunchTest.tap(edit.btnFareCode);
        RentLaunchTest.tap(find(edit.getActivity().getSupportFragmentManager().getFragments(), PaySelectSigningFragment.class).binding.btnComplete);
        assertEquals("EB80425906C001", ((PaySigningBean) shadowOf(edit.getActivity()).getResultIntent().getSerializableExtra("signing")).getSigningNo());
    }
}
