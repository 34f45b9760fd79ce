/*
 * Shows a confirmation of the address and fare text passed in the launching intent, and on OK
 * sends that same text to ChatActivity as an automatic message for the focused work's car. The
 * back button just closes the screen. OK closes it at once when there is no focused work, no work
 * id or chat is disabled for the car; otherwise it starts the chat with request code 0, and any
 * result from that chat closes this screen too.
 */
package com.obtetec.gettaxi.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.chatting.activity.ChatActivity;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.gettaxi.view.MtaxiButton;

public class PayagreeConfirmActivity extends MtaxiActivity {

    public MtaxiButton btnBack, btnOK;
    public TextView textMsg;
    /**
     * Read from the intent in init and kept so toChatRoom can send the same text again; a missing
     * extra is null, which string concatenation turns into the text "null".
     */
    public String addressMsg, fareMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payagree_confirm);

        findView();
        setListener();
        // init has to run after findView, because it writes into textMsg.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            // Request code 0 is only used by toChatRoom; this screen closes whatever resultCode
            // the chat returns.
            case 0://繼續到聊天室
                PayagreeConfirmActivity.this.finish();
                break;
        }
    }

    private void findView() {
        textMsg = findViewById(R.id.text_msg);
        btnBack = findViewById(R.id.btn_back);
        btnOK   = findViewById(R.id.btn_ok);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayagreeConfirmActivity.this.finish();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toChatRoom();
            }
        });
    }

    private void init() {
        Intent data = getIntent();
        addressMsg = data.getStringExtra("addressMsg");
        fareMsg = data.getStringExtra("fareMsg");

        textMsg.setText(addressMsg + "\n" + fareMsg);
    }

    public final void toChatRoom(){
        // Without a focused work, a work id or chat enabled on the car, nothing can be sent, so
        // the screen just closes.
        if(app.getFocusWork() == null ||
                app.getFocusWork().getWorkId() == null ||
                app.getFocusWork().getCarInfo() == null ||
                !app.getFocusWork().getCarInfo().isChatFuncEnabled())
        {
            PayagreeConfirmActivity.this.finish();
            return;
        }

        Intent toChat = new Intent(PayagreeConfirmActivity.this, ChatActivity.class);
        Bundle bundle = new Bundle();

        CarInfo carInfo = app.getFocusWork().getCarInfo();

        StringBuilder title = new StringBuilder();

        // A diversified car's title is only the car-number label plus getCarId(); any other car's
        // title is getCarNo5(), then " | ", then that same label and id.
        if(carInfo != null && carInfo.isDiversified()){
            title.append(app.getString(R.string.car_coming_car_no)).append(carInfo.getCarId());
        }else{
            title.append(carInfo.getCarNo5());
            title.append(" | ");
            title.append(app.getString(R.string.car_coming_car_no)).append(carInfo.getCarId());
        }

        bundle.putString("title", title.toString());
        // The booking wid is used when it is non-null and non-empty; otherwise the work id is
        // used, so an empty booking wid falls back to the work id.
        bundle.putString("wid", (app.getFocusWork().getDispatchState().getBookWid() != null && app.getFocusWork().getDispatchState().getBookWid().length() > 0) ?
                app.getFocusWork().getDispatchState().getBookWid() :
                app.getFocusWork().getWorkId());
        bundle.putString("autoMsg", addressMsg + "\n" + fareMsg);//自動發訊息的內容
        bundle.putString("mid", app.getFocusWork().getCarInfo() != null ? app.getFocusWork().getCarInfo().getMid() : null);
        toChat.putExtras(bundle);
        // Started for a result so that onActivityResult closes this screen when the chat ends.
        startActivityForResult(toChat, 0);
    }
}
