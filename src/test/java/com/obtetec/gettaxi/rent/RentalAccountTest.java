/*
 * The rental account: from the "more" tab the member opens the account page, edits the
 * address on the edit page, and the page shows what the rental service then stores; the
 * licence's two photos, picked from the phone's album, are uploaded and stored, and the licence
 * then waits for review.
 */
package com.obtetec.gettaxi.rent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.bean.RentalGlobalVariable;
import com.obtetec.gettaxi.pay.PayScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RentalAccountTest {

    /** Opens the rental section and its account page from the More tab. */
    static Activity openAccount(String phone) throws InterruptedException {
        Activity rent = RentLaunchTest.openRent(phone);
        RentLaunchTest.tapTab(rent, R.id.menu_more);
        RentLaunchTest.tap(rent.findViewById(R.id.btn_account));
        StartApp.follow(rent, null);
        return rent;
    }

    @Test
    public void editedAddressIsStoredAndShown() throws Exception {
        Activity rent = openAccount("0912015004");
        RentLaunchTest.tap(rent.findViewById(R.id.layout_address));
        StartApp.follow(rent, null);
        ((EditText) rent.findViewById(R.id.edittext)).setText("臺北市中正區北平西路3號");
        RentLaunchTest.tap(rent.findViewById(R.id.btn_store));
        PayScreens.waitFor("the member's address 臺北市中正區北平西路3號 in the rental account", () -> RentalGlobalVariable.INSTANCE.getRentalUserInfo() != null
                && "臺北市中正區北平西路3號".equals(RentalGlobalVariable.INSTANCE.getRentalUserInfo().getAddress()));
        assertEquals("臺北市中正區北平西路3號", ((TextView) rent.findViewById(R.id.text_address)).getText().toString());
        assertEquals("臺北市中正區北平西路3號", RentalGlobalVariable.INSTANCE.getRentalUserInfo().getAddress());
    }

    /**
     * Takes the photo button, the picture dialog's album choice, and hands back the photo as the
     * system's picker does; the button then loads the uploaded picture.
     */
    static void pickPhoto(Activity rent, int button, File photo) throws InterruptedException {
        RentLaunchTest.tap(rent.findViewById(button));
        PayScreens.clickDialogButton(rent.getString(R.string.mine_account_edit_file));
        Intent picker = shadowOf(rent).getNextStartedActivityForResult().intent;
        shadowOf(rent).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        PayScreens.waitFor("the picked photo on its button", () -> rent.findViewById(button).getTag(R.id.glide_custom_view_target_tag) != null);
    }

    /** The licence's front and back photos are uploaded and stored; the account page then shows it under review. */
    @Test
    public void licencePhotosAreStoredAndWaitForReview() throws Exception {
        Activity rent = openAccount("0912015006");
        PayScreens.waitFor("the licence shown as not uploaded", () -> rent.getString(R.string.unupload).equals(RentalOrderTest.text(rent, R.id.btn_license)));
        RentLaunchTest.tap(rent.findViewById(R.id.layout_license));
        StartApp.follow(rent, null);

        File photo = new File(rent.getCacheDir(), "licence.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pickPhoto(rent, R.id.btn_img_front, photo);
        pickPhoto(rent, R.id.btn_img_back, photo);
        RentLaunchTest.tap(rent.findViewById(R.id.btn_store));
        PayScreens.waitFor("the licence shown under review", () -> rent.findViewById(R.id.btn_license) != null
                && rent.getString(R.string.reviewing).equals(RentalOrderTest.text(rent, R.id.btn_license)));
        assertEquals(rent.getString(R.string.reviewing), RentalOrderTest.text(rent, R.id.btn_license));
        String front = RentalGlobalVariable.INSTANCE.getRentalBridge().getDrivingLicense().getDrivingLicenseFrontPhotoUrl();
        assertTrue(front, front.contains("DrivingLicense"));
    }

    /** The birthday's date picker, shown while the screen is made anew (a turn of the phone), comes back with its limit and answers the page. */
    @Test
    public void birthdayPickerOutlivesRecreatedScreen() throws Exception {
        Activity rent = openAccount("0912015008");
        RentLaunchTest.tap(rent.findViewById(R.id.layout_birthday));
        StartApp.follow(rent, null);
        RentLaunchTest.tap(rent.findViewById(R.id.layout_date));
        rent.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        DatePicker date = picker.findViewById(R.id.datePicker);
        assertTrue(date.getMaxDate() <= System.currentTimeMillis());
        date.updateDate(1990, 4, 17);
        RentLaunchTest.tap(picker.findViewById(R.id.btn_confirm));
        assertEquals("1990-5-17", RentalOrderTest.text(picker.getOwnerActivity(), R.id.text_date));
    }
}
