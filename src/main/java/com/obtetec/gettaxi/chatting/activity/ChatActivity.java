/*
 * Runs one chat room for a work id: it reads intent extras into static fields, registers itself
 * with ChatManager, replays stored messages from ChatPreferences into a chatkit list, and then
 * shows new messages as they arrive. Typed text goes through onSubmit, then displayText, then
 * publishMsg, which publishes a ChatItem over MqttManager and saves it. Incoming text and images
 * go through receiveTextMessage and receiveImageMessage into the same display methods, which send
 * read receipts on "cmd/" topics. Photos from the camera, the photo picker or the album are sent
 * through UploadImage and then shown as outgoing images. The static title, workId and mid outlive
 * each instance, and isChatRoomActive follows the lifecycle.
 */
package com.obtetec.gettaxi.chatting.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.GetChatHistoryList;
import com.obtetec.gettaxi.asynctask.GetDriverPhone;
import com.obtetec.gettaxi.bean.Image;
import com.obtetec.gettaxi.chatting.canmsg.CanMsgBarFrag;
import com.obtetec.gettaxi.chatting.item.ChatClientItem;
import com.obtetec.gettaxi.chatting.item.ChatItem;
import com.obtetec.gettaxi.chatting.item.ChatMsgButton;
import com.obtetec.gettaxi.chatting.item.ChatRoomInfoItem;
import com.obtetec.gettaxi.chatting.item.MqttInfoItem;
import com.obtetec.gettaxi.chatting.upload.ChatFileUtil;
import com.obtetec.gettaxi.chatting.upload.UploadImage;
import com.obtetec.gettaxi.chatting.utils.ChatGetWidStatus;
import com.obtetec.gettaxi.chatting.utils.ChatManager;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;
import com.obtetec.gettaxi.chatting.utils.ChatUtils;
import com.obtetec.gettaxi.chatting.utils.MqttManager;
import com.obtetec.gettaxi.chatting.view.CustomInComingTextMessageViewHolder;
import com.obtetec.gettaxi.chatting.view.CustomOutComingImageMessageViewHolder;
import com.obtetec.gettaxi.chatting.view.CustomOutComingTextMessageViewHolder;
import com.obtetec.gettaxi.chatting.view.FragChatSelect;
import com.obtetec.gettaxi.chatting.view.Message;
import com.obtetec.gettaxi.chatting.view.MessagesFixtures;
import com.obtetec.gettaxi.chatting.view.MultiUserMgr;
import com.obtetec.gettaxi.data.CustomButton;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as chatkit's input, attachments and typing listener, so the MessageInput bar reports back
 * here.
 */
public class ChatActivity extends DemoMessagesActivity
        implements MessageInput.InputListener, MessageInput.AttachmentsListener, MessageInput.TypingListener {

    /**
     * Started by showSuccessStatusWithTimer and cancelled in onStop so it does not tick after the
     * screen is hidden.
     */
    public CountDownTimer countDownTimer;
    /**
     * Static, so when an intent lacks the extra, onCreate keeps the value left by an earlier
     * instance.
     */
    public static String title;
    /**
     * Key for every ChatPreferences lookup and MQTT topic; setupMultiUserRoom replaces it when the
     * room switches.
     */
    public static String workId;
    /**
     * Used to build the default "mid." topics in publishMsg; when it is null, no default topics
     * are stored.
     */
    public static String mid;
    public String msg;
    /**
     * Unlike the other extras, this is reset to null whenever the intent does not carry "autoMsg".
     */
    public static String mAutoMsg;

    public MtaxiButton btnBack;
    public MtaxiButton btnConnectStatus;
    public MtaxiButton btnCallDrv;
    public TextView textNotify, textHint;

    /**
     * Set true in onCreate, onStart and onResume and false in onPause and onStop; publishMsg sends
     * a read receipt at once only while it is true.
     */
    public static boolean isChatRoomActive = false;
    /**
     * Holds the latest read receipt, keyed by its "cmd/" topic, so onResume can publish it again;
     * publishMsg replaces the whole map, so it holds at most one entry from there.
     */
    public HashMap<String, ChatClientItem> lastReadItemMap;
    /**
     * Counts own messages handed to publishMsg.
     */
    public int lastMessagesId = 0;

    public final int REQUEST_EXTERNAL_STORAGE = 1105;
    public CanMsgBarFrag mFrag_CanMsgBar;
    public FragChatSelect mFragChatSelect;

    public LinearLayout layoutInput;
    public LinearLayout layoutTitle;

    /**
     * True while the attachment selection panel is shown; setupFragmentChatSelect sets it and
     * cancelSelect clears it.
     */
    public boolean mSelectMode = false;
    public MessageInput mMessageInput;
    public MessagesList messagesList;

    /**
     * Registered as a field initializer so registration happens before the activity starts, which
     * the Activity Result API requires; openAlbum launches it on API 33 and above.
     */
    public ActivityResultLauncher<PickVisualMediaRequest>
            pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
        // Callback is invoked after the user selects a media item or closes the
        // photo picker.
        if (uri != null) {
            File file = new File(getRealPathFromURI(uri));
            // The content uri is turned into a file path so the upload can read it as a File.
            startUploadFile(new File(getRealPathFromURI(uri)));
        }
        cancelSelect();
    });

    /**
     * Request code 901 is the one the call-driver button uses when it lacks permission; a granted
     * entry replays that click so the phone lookup runs without a second tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 901) {
            for (int i = 0; i < permissions.length; i++) {
                // The bounds check keeps a grantResults array shorter than permissions, such as an
                // empty one from a cancelled prompt, from throwing.
                if (i < grantResults.length) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        btnCallDrv.performClick();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_room);

        isChatRoomActive = true;

        // The extras bundle is only read after hasExtra confirms a key, so a missing bundle is
        // never dereferenced here.
        Bundle bundle = getIntent().getExtras();
        title = getIntent().hasExtra("title") ? bundle.getString("title") : title;
        workId = getIntent().hasExtra("wid") ? bundle.getString("wid") : workId;
        mid = getIntent().hasExtra("mid") ? bundle.getString("mid") : mid;
        msg = getIntent().hasExtra("msg") ? bundle.getString("msg") : msg;
        mAutoMsg = getIntent().hasExtra("autoMsg") ? bundle.getString("autoMsg") : null;

        // ChatManager gets this activity before its MQTT info is read, so later callbacks can
        // reach the screen.
        ChatManager.getInstance().setActivity(this);
        MqttInfoItem mqttInfoItem = ChatManager.getInstance().getMqttInfoItem();

        // Without MQTT info the room cannot publish or subscribe, so the screen closes before any
        // view is bound.
        if (mqttInfoItem == null) {
            finish();
            return;
        }

        // A missing topic list with a server message is shown as a dialog whose OK clears
        // ChatManager and closes the room; setup below still runs while the dialog is up.
        if (mqttInfoItem.get_topic_list() == null && mqttInfoItem.getMsg() != null) {
            JDialog.showDialog(this, app.getString(R.string.note),
                    mqttInfoItem.getMsg(), -1,
                    new Object[]{app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> {
                        ChatManager.getInstance().clearInstance();
                        ChatActivity.this.finish();
                    }});
        }
        ChatManager.getInstance().startChattingRoom(this, workId);
        ChatPreferences.setRead(workId, true);
        // findView must run before setListener and init, because both dereference the bound views.
        findView();
        setListener();
        init();
    }

    /**
     * Wires the back button, the notification hint and the call-driver button.
     */
    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The hint opens a dialog whose second button sends the user to this app's notification
        // settings.
        textNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JDialog.showDialog(ChatActivity.this, app.getString(R.string.note),
                        app.getString(R.string.dispatch_push_msg), -1,
                        new Object[]{app.getString(R.string.dispatch_push_msg_cancel),
                                (DialogInterface.OnClickListener) (dialog, which) -> {
                                    dialog.dismiss();
                                },
                                app.getString(R.string.dispatch_push_msg_setting),
                                (DialogInterface.OnClickListener) (dialog, which) -> {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                        startActivity(intent);
                                    } catch (Exception e) {

                                    }
                                }});
            }
        });

        // With phone permission, GetDriverPhone fetches numbers for this workId in MODE_IN_TIME
        // and offers one dial button per entry; without it, permission 901 is requested and
        // onRequestPermissionsResult clicks the button again on grant.
        btnCallDrv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPhonePermission()) {
                    GetDriverPhone phone = new GetDriverPhone(app, response -> {
                        // A null or empty dial list shows no dialog at all.
                        if (response != null && response.getDialList() != null && response.getDialList().size() > 0) {
                            ArrayList<CustomButton> customButtons = new ArrayList<>();
                            for (GetDriverPhone.Dial dial : response.getDialList()) {
                                // Entries missing a title or a phone are skipped, so every button
                                // has both a label and a "tel:" number.
                                if (dial != null && dial.getBtnTitle() != null && dial.getPhone() != null) {
                                    customButtons.add(new CustomButton(dial.getBtnTitle(), (dialog, which) -> {
                                        // ACTION_DIAL only fills in the dialer; the user still
                                        // places the call.
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:" + dial.getPhone()));
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }));
                                }
                            }
                            // The cancel button goes last, after all dial buttons.
                            customButtons.add(new CustomButton(app.getString(R.string.phone_state_call_cancel),
                                    (DialogInterface.OnClickListener) (dialog, which) -> {
                                        dialog.dismiss();
                                    }));
                            JDialog.showDialog(ChatActivity.this, app.getString(R.string.note),
                                    response.getHint(), -1, customButtons.toArray());
                        }
                    });
                    // Each click creates a new single-thread executor to run the request.
                    ExecutorService phoneExecutor = Executors.newSingleThreadExecutor();
                    phone.executeOnExecutor(phoneExecutor, phone.new Request(workId, GetDriverPhone.MODE_IN_TIME));
                    phoneExecutor.shutdown();
                } else {
                    requestPhonePermission(901);
                }
            }
        });
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        btnConnectStatus = findViewById(R.id.btn_connect_status);

        textNotify = findViewById(R.id.text_notify);
        textHint = findViewById(R.id.text_hint);

        layoutInput = findViewById(R.id.layout_input);
        layoutTitle = findViewById(R.id.id_chat_title_bar);

        btnCallDrv = findViewById(R.id.btn_call_drv);
    }

    /**
     * Prepares state and views in an order where the adapter exists before anything adds messages
     * to it.
     */
    private void init() {
        mSelectMode = false;
        lastReadItemMap = new HashMap<>();
        SpannableString notify = new SpannableString(app.getString(R.string.chatting_notify_msg));
        // Underlines the last four characters of the hint; for a 20-character string, that is
        // indices 16 through 19.
        notify.setSpan(new UnderlineSpan(), notify.length() - 4, notify.length(), 0);
        textNotify.setText(notify);
        // The hint is only visible while the app's notifications are disabled.
        textNotify.setVisibility(NotificationManagerCompat.from(this).areNotificationsEnabled() ? View.GONE : View.VISIBLE);
        // Booked chats hide the extra hint text.
        if (ChatPreferences.getChatInfoItemWithWid(workId) != null && ChatPreferences.getChatInfoItemWithWid(workId).isBook()) {
            textHint.setVisibility(View.GONE);
        }
        initAdapter();
        // The history fetch is asynchronous; when it returns, it clears the adapter and reloads
        // from preferences, replacing what loadPrefMessages shows now.
        getChatHistoryList();

        // set load message from local
        loadPrefMessages();

        setupTitle();
        setupCanMsgFragment();
        setupMessageInput();
        setupChatListButton();
        // List height is corrected only after the first layout, once the input and title bars have
        // measured sizes.
        updateSlideBottomLayoutHeight();

        // Text passed in through the "msg" extra is put into the input box as a draft instead of
        // being sent.
        if (msg != null && msg.length() > 0) {
            mMessageInput.appendMessageInput(msg);
            mMessageInput.setSelected(true);
        }
    }

    /**
     * Rebinds MqttManager to this instance, starts work-state polling that onPause stops, and
     * shows the current connection state.
     */
    @Override
    public void onResume() {
        super.onResume();

        isChatRoomActive = true;

        MqttManager.getInstance().setActivity(this);

        ChatGetWidStatus.getInstance().startPollingWorkState(ChatActivity.this);

        showMQTTConnectStatus(MqttManager.getInstance().isConnected());

        // resend the pending read receipts
        if (lastReadItemMap != null && lastReadItemMap.size() > 0) {
            // Receipts go out with a null chat item and the stored ChatClientItem, the same call
            // shape publishMsg uses.
            for (String topic : lastReadItemMap.keySet()) {
                MqttManager.getInstance().publishChatItem(topic, null, lastReadItemMap.get(topic));
            }
        }
    }

    @Override
    public void onPause() {
        // Clearing the flag first makes receipts built during the pause wait in lastReadItemMap
        // for onResume.
        isChatRoomActive = false;
        ChatGetWidStatus.getInstance().stopPollingWorkState();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        isChatRoomActive = true;
    }

    @Override
    public void onStop() {
        // Also clears the message button's focus flag and shows the connection as failed until
        // onResume checks it again.
        super.onStop();
        isChatRoomActive = false;
        ChatMsgButton.getInstance().mIsFocus = false;
        if (countDownTimer != null)
            countDownTimer.cancel();
        showMQTTConnectStatus(false);
    }

    /**
     * Shows the text as the user's own message with an empty id, which displayText replaces with a
     * seconds timestamp; returning true lets chatkit clear the input.
     */
    @Override
    public boolean onSubmit(CharSequence input) {

        String text = input.toString();

        hideKeyboard();
        // The client id "user." plus the phone matches the client id publishMsg stamps on own
        // items.
        displayText("", text, "", new Date(), true, true, "", "user." + app.getPhone(), false, -1);

        return true;
    }

    @Override
    public void onAddAttachments() {
        setupFragmentChatSelect();
    }

    /**
     * The selection fragment is created once and reused; later calls only show its container
     * again.
     */
    public final void setupFragmentChatSelect() {

        LinearLayout ll_select = (LinearLayout) findViewById(R.id.id_select_layout);
        ll_select.setVisibility(View.VISIBLE);
        mSelectMode = true;

        if (mFragChatSelect == null) {
            mFragChatSelect = new FragChatSelect();
            getFragmentManager().beginTransaction().replace(R.id.id_select_layout, mFragChatSelect).commit();
        }
    }

    /**
     * Without camera permission it only asks and returns, so the user has to tap again after
     * granting.
     */
    public void openCamera() {
        if (!checkCameraPermission()) {
            requestCameraPermission();
            return;
        }
        cancelSelect();
        ChatUtils.removeTempFile(this);
        // The photo is written to app-private storage through a FileProvider uri, so the camera
        // app can write a file it could not reach by path; request code 1107 returns to
        // onActivityResult.
        File tempFile = new File(getFilesDir().toString(), "temp" + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ChatActivity.this, getPackageName() + ".fileprovider", tempFile));
        startActivityForResult(intent, 1107);
    }

    public void openAlbum() {
        // On API 33 and above the system photo picker is used, which needs no storage permission;
        // its callback hides the panel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pickMedia.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } else if (!checkStoragePermission()) {
            requestStoragePermission();
        } else {
            cancelSelect();
            ChatUtils.removeTempFile(this);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 1106 routes the chosen image to uploadFromAlbum.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1106);
        }
    }

    /**
     * Hides the panel only once the fragment exists, so calling it before any selection does
     * nothing.
     */
    public void cancelSelect() {
        if (mFragChatSelect != null) {
            LinearLayout ll_select = (LinearLayout) findViewById(R.id.id_select_layout);
            ll_select.setVisibility(View.GONE);
            mSelectMode = false;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera results are used only on RESULT_OK, since a cancelled capture leaves no file.
        if (requestCode == 1107 && resultCode == RESULT_OK) {

            uploadFromCamera(data);

        } else if (requestCode == 1106 && data != null) {

            uploadFromAlbum(data);

        } else if (requestCode == 1108) { // from chatList
            backFromChatList(resultCode, data);
        }
    }

    /**
     * A null file from ChatFileUtil means nothing is uploaded.
     */
    public final void uploadFromCamera(Intent data) {
        File fileFromCamera = ChatFileUtil.getFileFromCamera(this, data);
        if (fileFromCamera != null) {
            startUploadFile(fileFromCamera);
        }
    }

    public final void uploadFromAlbum(Intent data) {
        File fileFromAlbum = ChatFileUtil.getFileFromAlbum(this, data);
        if (fileFromAlbum != null) {
            startUploadFile(fileFromAlbum);
        }
    }

    /**
     * On a successful upload, the returned image is shown as the user's own image and published;
     * onError ignores failures, so nothing appears.
     */
    public final void startUploadFile(File file) {
        if (file != null) {
            UploadImage uploadImage = new UploadImage(file, this);
            uploadImage.setFileUploaderCallback(new UploadImage.FileUploaderCallBack() {
                @Override
                public void onFinish(Image data) {
                    if (data != null) {
                        String s[] = new String[100];
                        // The image URL gets its key and target as query parameters; for URL U,
                        // key K and target T it becomes "U?image_key=K&target=T".
                        s[0] = data.getUrl() + "?image_key=" + data.getImageKey() + "&target=" + data.getTarget();
                        Date date = new Date();
                        displayImage("", s[0], date, true, true, "", "", false, -1);
                    }
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Custom holders draw incoming text and outgoing text and images; "0" is the sender id the
     * adapter is built with.
     */
    private void initAdapter() {

        MessageHolders holders = new MessageHolders();
        holders.setIncomingTextConfig(CustomInComingTextMessageViewHolder.class, R.layout.chat_incoming_message);
        holders.setOutcomingTextConfig(CustomOutComingTextMessageViewHolder.class, R.layout.chat_outcoming_text_message);
        holders.setOutcomingImageConfig(CustomOutComingImageMessageViewHolder.class, R.layout.chat_outcoming_image_message);

        messagesAdapter = new MessagesListAdapter<>("0", holders, imageLoader);
        messagesAdapter.enableSelectionMode(this);
        // a photo message opens full size
        messagesAdapter.setOnMessageClickListener(message -> {
            if (message.getImageUrl() != null) {
                startActivity(new Intent(this, ChatPhotoActivity.class).putExtra("url", message.getImageUrl()));
            }
        });

        messagesList = (MessagesList) findViewById(R.id.messagesList);
        messagesList.setAdapter(messagesAdapter);

        holders.setMessagesListAdapter(messagesAdapter);
    }

    /**
     * Created only once, so calling it again keeps the current canned-message bar.
     */
    public final void setupCanMsgFragment() {

        if (mFrag_CanMsgBar == null) {
            mFrag_CanMsgBar = new CanMsgBarFrag();
            getFragmentManager().beginTransaction()
                    .replace(R.id.id_can_message_bar, mFrag_CanMsgBar).commit();
        }
    }

    /**
     * This activity receives submit, typing and attachment events from the input bar.
     */
    public final void setupMessageInput() {

        mMessageInput = (MessageInput) findViewById(R.id.id_chat_input_bar);
        mMessageInput.setInputListener(this);
        mMessageInput.setTypingListener(this);
        mMessageInput.setAttachmentsListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        exitChatActivity();
    }

    /**
     * Same exit path as the back button, taking a View so a click can call it directly.
     */
    public void FTBBackAction(View v) {
        exitChatActivity();
    }


    /**
     * Appends a canned message to the draft; it is ignored when null or before the input bar is
     * bound.
     */
    public void addCanMessage(String msg) {

        if (msg != null && mMessageInput != null) {
            mMessageInput.appendMessageInput(msg);
        }
    }

    /**
     * A null wid or text is dropped; a message for a different room only blinks the multi-user
     * button instead of appearing here.
     */
    public void receiveTextMessage(String wid, String message, String id, String time, String client, boolean isAdmin, int readCount) {

        if (wid == null || message == null) {
            return;
        }

        if (wid.equals(workId)) { // 接收到的wid跟畫面上的是同一個

            // Passed as not mine and received live, so displayText sends a read receipt unless the
            // message is already marked read.
            displayText(id, message, "", ChatUtils.getDateFromTimeStamp(time), false, true, "", client, isAdmin, readCount);
        } else {
            MultiUserMgr.getInstance().blinkMultiButton();
        }
    }

    /**
     * Same routing as receiveTextMessage, for image URLs.
     */
    public void receiveImageMessage(String wid, String urlString, String id, String time, String client, boolean isAdmin, int readCount) {

        if (wid == null || urlString == null) {
            return;
        }

        if (wid.equals(workId)) { // 接收到的wid跟畫面上的是同一個

            displayImage(id, urlString, ChatUtils.getDateFromTimeStamp(time), false, true, "", client, isAdmin, readCount);
        } else {
            MultiUserMgr.getInstance().blinkMultiButton();
        }
    }

    /**
     * Posted to the UI thread so any thread can call it; OK stores status 5 for this workId, sets
     * RESULT_OK and closes the room.
     */
    public void getOffNotify() {

        runOnUiThread(() -> JDialog.showDialog(ChatActivity.this, app.getString(R.string.note), app.getString(R.string.chatting_got_off), -1, new Object[]{app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialogInterface, i) -> {
            dialogInterface.dismiss();
            setResult(RESULT_OK);
            ChatPreferences.setChatStatusWithWid(workId, 5);
            exitChatActivity();
        }}));
    }

    /**
     * Posted to the UI thread; OK removes this workId through removeUnvalidChat, sets RESULT_OK
     * and closes the room.
     */
    public final void showDisconnectMsg() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JDialog.showDialog(ChatActivity.this, app.getString(R.string.note), app.getString(R.string.no_resp), -1, new Object[]{app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    setResult(RESULT_OK);
                    ChatPreferences.removeUnvalidChat(workId);
                    exitChatActivity();
                }});
            }
        });
    }

    public final void setupTitle() {

        updateTitle(title);
    }

    /**
     * Switches this activity to another room in place: the workId changes first, so the read flag,
     * the title lookup and the stored messages all use the new room, and the list is cleared so
     * the old room's messages don't stay.
     */
    public final void setupMultiUserRoom(String wid) {

        workId = wid;
        ChatPreferences.setRead(workId, true);
        messagesAdapter.clear();
        updateTitle(ChatPreferences.getUserNameWithWid(wid));

        MultiUserMgr.getInstance().updateMultiButton();

        // set load message from local
        loadPrefMessages();
    }

    /**
     * RESULT_OK with a wid switches rooms, RESULT_OK without one changes nothing, and
     * RESULT_CANCELED closes the chat.
     */
    public final void backFromChatList(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String wid = data.getStringExtra("wid");
            if (wid != null) {
                setupMultiUserRoom(wid);
            }
        } else if (resultCode == RESULT_CANCELED) {
            exitChatActivity();
        }
    }


    /**
     * Replays the room's stored items in list order, with isReceive false, so stored own messages
     * are never sent again while other people's messages can still get a read receipt.
     */
    public void loadPrefMessages() {

        ArrayList<ChatItem> list = ChatPreferences.getChatItemListWithWid(workId);

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ChatItem item = list.get(i);
                if (item != null) {
                    boolean mine = item.getMine();
                    String msg = item.getTextMsg();
                    boolean isAdmin = false;
                    // Any client id containing "admin" is labelled as the agent instead of the
                    // driver.
                    if (item.getClientId() != null && item.getClientId().contains("admin")) {
                        isAdmin = true;
                    }

                    // A non-null text decides the type; every other item is drawn as an image from
                    // its file URL.
                    if (msg != null) { // text

                        Date date = ChatUtils.getDateFromTimeStamp(item.getTimeStamp());
                        // When the client id is missing, the command stands in as the client.
                        displayText(item.getMsgId(), msg, item.getTranslateTexMsg(), date, mine, false, item.getCmd(), item.getClientId() != null ? item.getClientId() : item.getCmd(), isAdmin, item.getReadCount());

                    } else { // image

                        String url = item.getFileMsg();
                        Date date = ChatUtils.getDateFromTimeStamp(item.getTimeStamp());
                        displayImage(item.getMsgId(), url, date, mine, false, item.getCmd(), item.getClientId() != null ? item.getClientId() : item.getCmd(), isAdmin, item.getReadCount());
                    }
                }
            }
        }
    }

    /**
     * Builds a chatkit text message, adds it at the bottom with scrolling, decides whether to
     * publish it, and marks the room read.
     */
    public void displayText(String messageId, String message, String tranText, Date date, boolean isMine, boolean isReceive, String cmd, String client, boolean isAdmin, int readCount) {

        Log.i("checkMsg", "displayText, message = " + messageId + " / Text = " + message + " / " + cmd);

        String name = "";
        // Own messages get no sender label; others are labelled agent or driver by isAdmin.
        if (!isMine) {
            if (isAdmin) {
                name = app.getString(R.string.chatting_agent);
            } else {
                name = app.getString(R.string.chatting_agent_driver);
            }
        }

        // An empty id becomes the current time in whole seconds; 12345678 ms gives "12345".
        if (messageId.length() <= 0) {
            messageId = String.valueOf(System.currentTimeMillis() / 1000);
        }

        Message msg = MessagesFixtures.getTextMessage(messageId, message, tranText, date, isMine, client, name, "", cmd, workId, readCount);

        messagesAdapter.addToStart(msg, true);

        // Since && binds tighter than ||, this reads (not read and received live) or (stored and
        // not mine); live messages publish unless already read, stored incoming ones publish a
        // receipt, and stored own ones never publish.
        if (!msg.getStatus().equals("msg_read") && isReceive || !isReceive && !isMine) {
            publishMsg("text", msg, isMine);
        }

        ChatPreferences.setRead(workId, true);

        // Only live own messages update the message button preview, with their text.
        if (isMine && isReceive) {
            ChatManager.getInstance().updateMsgButton(workId, false, message);
        }
    }

    /**
     * Same flow as displayText for images, except that a null id is dropped and the preview update
     * passes the image flag instead of text.
     */
    public void displayImage(String messageId, String urlString, Date date, boolean isMine, boolean isReceive, String cmd, String client, boolean isAdmin, int readCount) {

        Log.i("checkMsg", "displayImage, message = " + messageId + " / urlString = " + urlString + " / " + cmd);

        if (messageId == null) {
            return;
        }

        String name = "";
        if (!isMine) {
            if (isAdmin) {
                name = app.getString(R.string.chatting_agent);
            } else {
                name = app.getString(R.string.chatting_agent_driver);
            }
        }

        if (messageId.length() <= 0) {
            messageId = String.valueOf(System.currentTimeMillis() / 1000);
        }

        Message msg = MessagesFixtures.getImageMessage(messageId, urlString, date, isMine, client, name, "", cmd, readCount);

        messagesAdapter.addToStart(msg, true);

        if (!msg.getStatus().equals("msg_read") && isReceive || !isReceive && !isMine) {
            publishMsg("file", msg, isMine);
        }

        ChatPreferences.setRead(workId, true);

        if (isMine && isReceive) {
            ChatManager.getInstance().updateMsgButton(workId, true, null);
        }
    }

    /**
     * Own messages are published to every stored publish topic and saved; other people's unread
     * messages get a read receipt on "cmd/" plus the sender id; an invalid chat shows the
     * disconnect dialog instead.
     */
    public final void publishMsg(String msgOrFile, Message message, boolean isMine) {

        // Validity is read before any default topics are stored below.
        Boolean isValidChat = ChatPreferences.isChatValid(workId);

        // set up the default topics when none are stored for this chat
        if (ChatPreferences.getPublishTopicWithWid(workId) == null) {
            if (workId != null && mid != null) {
                String toCarTopic = "chat/" + workId + "/user." + app.getPhone() + "/mid." + mid;
                String toAdminTopic = "chat/" + workId + "/user." + app.getPhone() + "/agent.chat_room_admin";
                ArrayList<String> publishList = new ArrayList<>();
                publishList.add(toCarTopic);
                publishList.add(toAdminTopic);

                String fromCarTopic = "chat/" + workId + "/mid." + mid + "/user." + app.getPhone();
                String fromAdminTopic = "chat/" + workId + "/agent.chat_room_admin" + "/user." + app.getPhone();
                ArrayList<String> subscribeList = new ArrayList<>();
                subscribeList.add(fromCarTopic);
                subscribeList.add(fromAdminTopic);

                ChatPreferences.setChatInfoWithWid(workId, 3, publishList, subscribeList);
            }
        }

        if (isValidChat) {
            // Read after the defaults above, so a first message can already use them.
            ArrayList<String> listTopicPublish = ChatPreferences.getPublishTopicWithWid(workId);
            String msg = message.getText();
            if (isMine) {

                ChatItem item = new ChatItem();
                if (msgOrFile.equals("text")) {
                    item.setChatWithText(message.getText());
                } else if (msgOrFile.equals("file")) {
                    item.setChatWithFile(message.getImageUrl());
                    // For images, the preview saved with the chat info is a fixed string instead
                    // of the URL.
                    msg = app.getString(R.string.chatting_pass_picture);
                }

                // Falls back to the current millisecond time when the creation date yields an
                // empty timestamp.
                String timeStamp = ChatUtils.getTimeStampFromDate(message.getCreatedAt()).length() > 0 ?
                        ChatUtils.getTimeStampFromDate(message.getCreatedAt()) : String.valueOf(System.currentTimeMillis());

                item.setClientId("user." + app.getPhone());
                item.setTimeStamp(timeStamp);
                item.setMsgId(message.getId());
                item.setMine(true);

                if (listTopicPublish != null) {
                    for (String topic : listTopicPublish) {
                        MqttManager.getInstance().publishChatItem(topic, item, null);
                    }
                } else { // no topics yet, keep the item for later sending

                    ChatPreferences.addChatItemToUnsendList(workId, item);
                }

                // The item is counted and stored locally whether it was published or queued.
                lastMessagesId++;
                ChatPreferences.addChatItemToList(workId, item);
                ChatPreferences.saveMessageToChatInfo(workId, msg);

            } else { // unread list

                // Receipts need a non-empty sender id and an unread status; the chat path ends
                // with the sender id, so sender "mid.M" gives topic "cmd/mid.M" and path
                // "chat/W/user.P/mid.M".
                if (!"".equals(message.getUser().getId()) && !"msg_read".equals(message.getStatus())) {

                    String topic = "cmd/" + message.getUser().getId();
                    MqttInfoItem mqttInfoItem = ChatManager.getInstance().getMqttInfoItem();
                    if (mqttInfoItem != null) {
                        ChatClientItem item = new ChatClientItem("chat/" + workId + "/user." + app.getPhone() + "/" + message.getUser().getId(), message.getId(), ChatUtils.getTimeStampFromDate(message.getCreatedAt()), message.getUser().getId(), mqttInfoItem.get_client_id());

                        // Replacing the map keeps only the newest receipt for onResume to resend.
                        lastReadItemMap = new HashMap<>();
                        lastReadItemMap.put(topic, item);

                        // While the room is paused, the receipt waits in the map and onResume
                        // sends it.
                        if (isChatRoomActive)
                            MqttManager.getInstance().publishChatItem(topic, null, item);
                    }
                }
            }
        } else {
            showDisconnectMsg();
        }
    }

    /**
     * Posted to the UI thread, so it can be called from setupMultiUserRoom or any background
     * callback.
     */
    public void updateTitle(String name) {

        runOnUiThread(() -> {
            TextView tv_chat_title = (TextView) findViewById(R.id.id_chat_title);
            tv_chat_title.setText(name);
        });
    }

    public void exitChatActivity() {

        ChatActivity.this.finish();
    }

    /**
     * Returns the room shown now, which changes after setupMultiUserRoom.
     */
    public String getChatWid() {
        return workId;
    }


    /**
     * Replaces the message that has the same id in the list, for example to show a new read count.
     */
    public void updateAdapter(String ID, Message msg) {

        messagesAdapter.update(ID, msg);
    }

    /**
     * Success goes through the timed status; failure sets the red status view at once.
     */
    public void showMQTTConnectStatus(boolean success) {

        if (success) {
            showSuccessStatusWithTimer();
        } else {
            setConnectStatusView(false);
        }
    }

    public final void showSuccessStatusWithTimer() {

        // onFinish hides the status button about two seconds after start.
        countDownTimer = new CountDownTimer(2000, 3000) {
            @Override
            public void onTick(long l) {
                setConnectStatusView(true);
            }

            @Override
            public void onFinish() {
                btnConnectStatus.setVisibility(View.GONE);
            }
        };
        countDownTimer.start();
    }


    /**
     * Picks the green drawable and success text, or the red drawable and failure text.
     */
    public final void setConnectStatusView(boolean isSuccess) {

        btnConnectStatus.setBackground(
                getResources().getDrawable(isSuccess ? R.drawable.btn_round_corner_green : R.drawable.btn_round_corner_red));
        btnConnectStatus.setText(isSuccess ? R.string.chatting_mqtt_state_success : R.string.chatting_mqtt_state_failure);
        btnConnectStatus.setVisibility(View.VISIBLE);
    }

    /**
     * A global layout listener waits until the views are measured, since heights read before
     * layout are zero.
     */
    public void updateSlideBottomLayoutHeight() {

        layoutInput.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        setMessageListHeight();

                        // Removing the listener makes the resize run once; otherwise every layout
                        // pass would shrink the list again.
                        layoutInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    public final void setMessageListHeight() {

        ViewGroup.LayoutParams params = messagesList.getLayoutParams();
        // The margin is 20 dp: a density of 2.75 gives 55 px.
        float customHeight = Resources.getSystem().getDisplayMetrics().density;
        // For example, a 1600 px list, a 150 px input, a 120 px title and density 3 give 1600 -
        // 150 - 120 - 60 = 1270 px.
        params.height = messagesList.getHeight() - layoutInput.getHeight() - layoutTitle.getHeight() - (int) (customHeight * 20);
        messagesList.setLayoutParams(params);
    }

    public final void setupChatListButton() {
    }

    @Override
    public void onStartTyping() {
    }

    @Override
    public void onStopTyping() {
    }

    /**
     * Runs only for booked chats whose history has not been fetched; a null or empty response
     * leaves the flag unset, so the next open tries again.
     */
    public final void getChatHistoryList() {
        ChatRoomInfoItem info = ChatPreferences.getChatInfoItemWithWid(workId);
        if (info != null && !info.isGetHistory() && info.isBook()) {
            GetChatHistoryList historyList = new GetChatHistoryList(app, response -> {
                if (response != null && response.size() > 0) {
                    for (ChatItem item : response) {
                        ChatPreferences.addChatItemToList(workId, item);
                    }
                    // Saving the flag stops the history from being fetched and appended a second
                    // time.
                    info.setGetHistory(true);
                    ChatPreferences.saveChatInfoWithWid(workId, info);
                    if (messagesAdapter != null) {
                        // Clearing before the reload keeps messages already shown from appearing
                        // twice.
                        messagesAdapter.clear();
                    }
                    loadPrefMessages();
                }
            });
            ExecutorService historyExecutor = Executors.newSingleThreadExecutor();
            historyList.executeOnExecutor(historyExecutor, historyList.new Request(workId));
            historyExecutor.shutdown();
        }
    }

}
