/*
 * Upload a paper signing slip: from the pay hub's customer service the slip's photo is
 * picked from the phone and sent to the upload service, which keeps it; with no photo picked
 * nothing is sent.
 */
package com.obtetec.gettaxi.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obtetec.gettaxi.menu.MemberLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayMpayPaperSigningTest {

    @Test
    public void pickedSlipIsUploaded() throws Exception {
        MemberLogin.logIn(PayScreens.PHONE);
        PayMpayMainPage hub = PayScreens.start(PayMpayMainPage.class, new Intent());
        hub.btnMPayCustomerService.performClick();
        PayScreens.next(PayMpayCustomerService.class).btnPrePaySigning.performClick();
        PayMpayPaperSigning screen = PayScreens.next(PayMpayPaperSigning.class);

        screen.btnUpload.performClick();
        assertTrue(PayScreens.dialogText().contains("請先選擇簽單照片"));

        screen.btnSelectPhoto.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        File photo = new File(screen.getFilesDir(), "slip.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(screen.signingFile.exists());

        screen.btnUpload.performClick();
        PayScreens.waitFor("upload reply", () -> PayScreens.dialogText().contains("簽單已上傳"));
        PayScreens.clickDialogButton("確定");
        assertTrue(screen.isFinishing());
    }
}
