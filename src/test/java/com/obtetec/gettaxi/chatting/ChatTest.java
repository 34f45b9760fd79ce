/*
 * Chat with the driver, opened as the ride's detail screen opens it (title, work id, driver id):
 * the room rings the driver through the chat server, talks over the MQTT broker the server names,
 * and shows the driver's read receipts. A photo sent there opens full size when tapped.
 */
package com.obtetec.gettaxi.chatting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetec.gettaxi.GuestLogin;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.chatting.activity.ChatActivity;
import com.obtetec.gettaxi.chatting.activity.ChatPhotoActivity;
import com.obtetec.gettaxi.chatting.activity.ChatRoomListActivity;
import com.obtetec.gettaxi.chatting.item.ChatItem;
import com.obtetec.gettaxi.chatting.utils.ChatManager;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;
import com.obtetec.gettaxi.chatting.utils.MqttManager;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.gettaxi.pay.PayScreens;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** Logs in and waits until the chat's broker is connected; opens the room as MenuTravelDetail does. */
    static ChatActivity openRoom(String workId) throws Exception {
        // Robolectric keeps static fields from test to test: a broker-info fetch that failed in an
        // earlier test (before a login) must not hold the login's fetch back for five minutes
        if (ChatManager.chatManager == null || ChatManager.chatManager.getMqttInfoItem() == null) {
            ChatManager.lastLastGetMqttInfo = 0;
        }
        TaxiApp app = GuestLogin.logIn();
        PayScreens.waitFor("the chat server's connection", () -> ChatManager.getInstance().getMqttInfoItem() != null && MqttManager.getInstance().isConnected());
        Intent intent = new Intent(app, ChatActivity.class);
        intent.putExtra("title", "XYZ-0000 | 司機");
        intent.putExtra("wid", workId);
        intent.putExtra("mid", "1201");
        return (ChatActivity) StartApp.follow(null, intent);
    }

    @Test
    public void messageReachesTheDriverWhoReadsIt() throws Exception {
        ChatActivity chat = openRoom("W-chat-1");
        // the room shows for a while that it is connected
        assertTrue(chat.btnConnectStatus.isShown());
        assertEquals(chat.getString(R.string.chatting_mqtt_state_success), chat.btnConnectStatus.getText().toString());
        // the driver answers the ring with the topics to talk on
        PayScreens.waitFor("the driver's topics for W-chat-1", () -> ChatPreferences.getPublishTopicWithWid("W-chat-1") != null);
        chat.mMessageInput.appendMessageInput("我在大門口");
        ((ViewGroup) chat.mMessageInput).getChildAt(2).performClick();
        PayScreens.waitFor("the text message sent and read", () -> {
            java.util.ArrayList<ChatItem> items = ChatPreferences.getChatItemListWithWid("W-chat-1");
            return items != null && items.size() == 1 && items.get(0).getReadCount() == 1;
        });
        ChatItem sent = ChatPreferences.getChatItemListWithWid("W-chat-1").get(0);
        assertEquals("我在大門口", sent.getTextMsg());
        assertTrue(sent.getMine());
        // the title is the name the chat server gives for the work's driver
        String title = ((TextView) chat.findViewById(R.id.id_chat_title)).getText().toString();
        assertTrue(title, title.contains(" | ") && !title.startsWith("XYZ-0000"));
    }

    @Test
    public void roomListShowsTheRoomAndReopensIt() throws Exception {
        ChatActivity chat = openRoom("W-chat-2");
        PayScreens.waitFor("the driver's topics for W-chat-2", () -> ChatPreferences.getPublishTopicWithWid("W-chat-2") != null);
        chat.mMessageInput.appendMessageInput("請在路口等我");
        ((ViewGroup) chat.mMessageInput).getChildAt(2).performClick();
        chat.btnBack.performClick();

        Page.PAGE_CHATROOM.goTo(chat, null, null);
        ChatRoomListActivity list = (ChatRoomListActivity) StartApp.follow(chat, null);
        RecyclerView rooms = list.findViewById(R.id.recycler_chat_room_list);
        PayScreens.waitFor("the chat room list's rows", () -> rooms.getAdapter() != null && rooms.getChildCount() > 0);
        View row = rooms.getChildAt(0);
        assertTrue(StartApp.screenText(row), StartApp.screenText(row).contains("請在路口等我"));

        // a tap on the row opens that room, which shows the message sent before
        RentLaunchTest.tapRow(rooms, 0);
        ChatActivity again = (ChatActivity) StartApp.follow(list, null);
        assertEquals("W-chat-2", again.getChatWid());
        assertEquals(1, again.messagesList.getAdapter().getItemCount());
    }

    @Test
    public void photoFromTheAlbumIsUploadedAndSentToTheDriver() throws Exception {
        ChatActivity chat = openRoom("W-chat-3");
        PayScreens.waitFor("the driver's topics for W-chat-3", () -> ChatPreferences.getPublishTopicWithWid("W-chat-3") != null);
        File photo = new File(chat.getFilesDir(), "street.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ((ViewGroup) chat.mMessageInput).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.btn_album).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        PayScreens.waitFor("the photo message sent and read", () -> {
            java.util.ArrayList<ChatItem> items = ChatPreferences.getChatItemListWithWid("W-chat-3");
            return items != null && items.size() == 1 && items.get(0).getReadCount() == 1;
        });
        ChatItem sent = ChatPreferences.getChatItemListWithWid("W-chat-3").get(0);
        assertTrue(sent.getFileMsg(), sent.getFileMsg().contains("/street.jpg?image_key="));
        assertEquals(1, chat.messagesList.getAdapter().getItemCount());
        // a tap on the photo opens it full size
        PayScreens.waitFor("the room's messages", () -> chat.messagesList.getChildCount() > 0);
        RentLaunchTest.tapRow(chat.messagesList, 0);
        ChatPhotoActivity full = (ChatPhotoActivity) StartApp.follow(chat, null);
        String url = full.getIntent().getStringExtra("url");
        assertTrue(url, url.contains("/street.jpg?image_key="));
    }

}
