/*
 * S1 Pay a ride with a company signing: on the pay choice screen's company tab, opened as the
 * call screen opens it for a signing ride, the member's redeemed e-bill is listed; choosing it
 * takes its company account from the signing service and opens the signing's details to fill.
 */
package com.obtetec.gettaxi.pay;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.Signing.EditSigningFragment;
import com.obtetec.gettaxi.Signing.PaySelectSigningListFragment;
import com.obtetec.gettaxi.bean.QRSigningItem;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.menu.MenuQrcode;
import com.obtetec.gettaxi.pay.select.PaySelectActivity;
import com.obtetec.util.ArrayListRecyclerAdapter;
import com.obtetec.util.ClickableRecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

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

    @Test
    public void chosenEBillOpensItsSigningDetails() throws Exception {
        PayScreens.logIn();
        MenuQrcode scanner = PayScreens.start(MenuQrcode.class, new Intent());
        scanner.handleDecode(new Result("https://ebill.example/ebqr_redeem?id=EB24536806A002", null, null, BarcodeFormat.QR_CODE), null);
        PayScreens.waitFor("redeemed", () -> PayScreens.dialogText().contains("兌換成功"));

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
        PayScreens.waitFor("e-bill list", () -> {
            PaySelectSigningListFragment list = find(select.getSupportFragmentManager().getFragments(), PaySelectSigningListFragment.class);
            RecyclerView rows = list == null ? null : list.getView().findViewById(R.id.list_signing);
            return rows != null && rows.getAdapter() != null && rows.getChildCount() > 0 && rows.getChildCount() == rows.getAdapter().getItemCount();
        });
        RecyclerView rows = find(select.getSupportFragmentManager().getFragments(), PaySelectSigningListFragment.class).getView().findViewById(R.id.list_signing);
        int index = 0;
        while (!"EB24536806A002".equals(((ArrayListRecyclerAdapter<QRSigningItem, ?>) rows.getAdapter()).getItem(index).getPpId())) index++;
        View row = rows.getChildAt(index);
        // the tap as ClickableRecyclerView reports it
        Field listener = ClickableRecyclerView.class.getDeclaredField("onItemClickListener");
        listener.setAccessible(true);
        ((ClickableRecyclerView.OnItemClickListener) listener.get(rows)).onClick(row, index, 0);
        PayScreens.waitFor("signing details", () -> {
            EditSigningFragment edit = find(select.getSupportFragmentManager().getFragments(), EditSigningFragment.class);
            return edit != null && edit.isResumed() && edit.selectedSigning != null;
        });
        EditSigningFragment edit = find(select.getSupportFragmentManager().getFragments(), EditSigningFragment.class);
        assertEquals("C24536806", edit.selectedSigning.getCompanyId());
        assertEquals("EB24536806A002", edit.selectedSigning.getSigningNo());
    }
}
