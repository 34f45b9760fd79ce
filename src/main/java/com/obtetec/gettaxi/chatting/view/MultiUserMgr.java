/*
 * Controls one chat-switching button through a lazily created shared instance: the caller stores
 * the button in mMultiUserBtn, then updateMultiButton reads the saved chat history and shows or
 * hides the button to match. getMultiUserStatus looks at the history list from ChatPreferences and
 * scans it for unread rooms. blinkMultiButton shows the button and fades it in and out to draw
 * attention. The methods that check mMultiUserBtn do nothing until a button has been assigned.
 */
package com.obtetec.gettaxi.chatting.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.chatting.item.ChatRoomInfoItem;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;

import java.util.ArrayList;

public class MultiUserMgr {
    /**
     * Created on the first getInstance call and kept in this static field after that.
     */
    public static MultiUserMgr sInstance;

    public ImageButton mMultiUserBtn;

    public static MultiUserMgr getInstance() {
        if (sInstance == null) {
            sInstance = new MultiUserMgr();
        }
        return sInstance;
    }

    public final void setMultiBtnVisible(boolean visible) {
        if (mMultiUserBtn != null) {
            if (visible) {
                mMultiUserBtn.setVisibility(View.VISIBLE);
            } else {
                // Stops any running blink before the button is hidden.
                mMultiUserBtn.clearAnimation();
                mMultiUserBtn.setVisibility(View.GONE);
            }
        }
    }

    public final void updateMultiBtnImage(boolean multi) {
        if (mMultiUserBtn != null) {
            // The same icon is used for both states
            mMultiUserBtn.setImageResource(R.drawable.ic_chatting);
        }
    }

    public void updateMultiButton() {
        // Statuses 1 and 2 both show the button, so only the no-multiple-chats case hides it.
        switch (getMultiUserStatus()) {
            case 0:
                setMultiBtnVisible(false);
                break;
            case 1:
                setMultiBtnVisible(true);
                updateMultiBtnImage(false);
                break;
            default:
                setMultiBtnVisible(true);
                updateMultiBtnImage(true);
                break;
        }
    }

    public void blinkMultiButton() {
        setMultiBtnVisible(true);
        updateMultiBtnImage(true);
        Animation animation = new AlphaAnimation(0, 1); // Change alpha (透明) from invisible to fully visible
        animation.setDuration(600); // duration - 600 ms
        animation.setStartOffset(20); // short start delay
        // With REVERSE and 3 repeats the fade plays 4 passes (in, out, in, out), about 2.4 seconds
        // after the 20 ms delay.
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(3); // Repeat animation 3 times
        mMultiUserBtn.startAnimation(animation);
    }

    // 0: no multiple chats, 1: multiple chats all read, 2: multiple chats with unread
    public final int getMultiUserStatus() {
        int userStatus = 0;
        ArrayList<ChatRoomInfoItem> itemList = ChatPreferences.getHistoryList(0);

        // One room or none gives status 0. For example, two rooms that are all read give 1, and
        // two rooms with one unread give 2. Null entries are skipped and never count as unread.
        if (itemList != null && itemList.size() > 1) {
            userStatus = 1;
            for (ChatRoomInfoItem item : itemList) {
                if (item != null) {
                    if (item.get_read() == false) {
                        userStatus = 2;
                        break;
                    }
                }
            }
        }

        return userStatus;
    }
}
