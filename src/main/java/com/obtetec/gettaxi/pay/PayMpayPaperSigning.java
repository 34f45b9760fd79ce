/*
 * Uploads a photo of a signed paper signing slip. The user picks the picture from the device
 * (storage permission is asked for by the screens that open this one), sees it, and sends it with
 * UploadPaperSigningBill; the server's reply decides between the done and the failed message.
 */
package com.obtetec.gettaxi.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompletedOld;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.UploadPaperSigningBill;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The steps run as pick, copy to cache, preview, upload, and signingFile is the only state carried
 * from one step to the next.
 */
public class PayMpayPaperSigning extends ModuleActivity {

    /**
     * Request code that onActivityResult matches for the picker's result.
     */
    public static final int PICK_IMAGE_REQUEST_CODE = 1;

    public MtaxiButton btnBack;
    public MtaxiButton btnSelectPhoto;
    public MtaxiButton btnUpload;
    public ImageView imgSigning;

    // 要上傳的簽單照片
    public File signingFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_mpay_paper_signing);
        findView();
        setListener();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        btnSelectPhoto = findViewById(R.id.btn_select_photo);
        btnUpload = findViewById(R.id.btn_upload);
        imgSigning = findViewById(R.id.img_signing);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, app.getString(R.string.mpay_paper_signing_select)), PICK_IMAGE_REQUEST_CODE);
            }
        });
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a uri changes nothing, so an earlier picture stays
        // selected.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // A failed copy leaves signingFile null and the old preview unchanged; upload then
            // asks for a photo again.
            signingFile = copyToCache(data.getData());
            if (signingFile != null) {
                // The preview is decoded from the cached copy, the same file that upload sends.
                imgSigning.setImageBitmap(BitmapFactory.decodeFile(signingFile.getAbsolutePath()));
            }
        }
    }

    // 把選到的圖片複製到 cache,上傳工作需要檔案
    public final File copyToCache(Uri uri) {
        // The file name is fixed, so each pick overwrites the previous copy in the cache
        // directory.
        File file = new File(getCacheDir(), "paper_signing.jpg");
        // The upload task takes a File and a content uri need not be a path on disk, so the bytes
        // are copied first; try-with-resources closes both streams on every path.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (Exception e) {
            // Any failure while opening or copying returns null, which the caller treats as no
            // picture.
            return null;
        }
    }

    public final void upload() {
        // Nothing has been picked yet, or the last copy failed.
        if (signingFile == null) {
            showDialog(app.getString(R.string.mpay_paper_signing_no_photo), false);
            return;
        }
        JDialog.showLoading(this, app.getString(R.string.waiting));
        // A new single-thread executor for each upload, shut down right after the submit so its
        // thread ends once the task finishes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new UploadPaperSigningBill(app, new OnTaskCompletedOld() {
            @Override
            public void onTaskCompleted(String result) {
                JDialog.cancelLoading();
                // Any non-empty reply counts as done; a null or empty reply counts as failed and
                // the screen stays open for another try.
                if (result != null && result.length() > 0) {
                    showDialog(app.getString(R.string.mpay_paper_signing_success), true);
                } else {
                    showDialog(app.getString(R.string.mpay_paper_signing_fail), false);
                }
            }
        }).executeOnExecutor(executor, signingFile);
        executor.shutdown();
    }

    /**
     * Only a success closes the screen, and only after the user presses OK.
     */
    public final void showDialog(String msg, boolean isSuccess) {
        JDialog.showDialog(this, app.getString(R.string.note), msg, -1,
                new Object[]{app.getString(R.string.ok),
                        (DialogInterface.OnClickListener) (dialog, which) -> {
                            dialog.dismiss();
                            if (isSuccess) {
                                finish();
                            }
                        }});
    }
}
