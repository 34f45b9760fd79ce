/*
 * Shows one chat photo full size. The photo's URL comes in the "url" extra. Like the chat room it
 * watches the ride and closes when the ride ends.
 */
package com.obtetec.gettaxi.chatting.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.chatting.utils.ChatGetWidStatus;
import com.obtetec.gettaxi.databinding.ChatActivityPhotoBinding;
import com.obtetec.util.JDialog;

public class ChatPhotoActivity extends BaseActivity {

    public ChatActivityPhotoBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ChatActivityPhotoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The back button only finishes this screen, returning to whatever opened it.
        binding.btnBack.setOnClickListener(v -> finish());
        String url = getIntent().getStringExtra("url");
        // Without a "url" extra the image view stays empty, but the screen still opens and still
        // watches the ride.
        if (url != null) {
            Glide.with(this).load(url).into(binding.imgPhoto);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling starts on every resume and stops in onPause, so it runs only while this screen
        // is in the foreground.
        ChatGetWidStatus.getInstance().startPollingWorkState(this);
    }

    @Override
    public void onPause() {
        // Stopped before super.onPause, the reverse of the order used in onResume.
        ChatGetWidStatus.getInstance().stopPollingWorkState();
        super.onPause();
    }

    /**
     * This may be called from any thread, so the dialog is posted with runOnUiThread. Its single
     * button dismisses the dialog and finishes the screen.
     */
    public void getOffNotify() {
        runOnUiThread(() -> JDialog.showDialog(ChatPhotoActivity.this, app.getString(R.string.note),
                app.getString(R.string.chatting_got_off), -1,
                new Object[]{app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }}));
    }
}
