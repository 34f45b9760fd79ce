/*
 * Keeps one shared chat-message button state: the latest message text, its work id, an agent flag,
 * a focus flag and the MtaxiButton it drives. Callers attach the view with setButton, then
 * updateChatMsgButton or updateChatMsgBtnHint restyle it through setText, while updateChatMsgText
 * only records values. Nothing reaches the view while button is null.
 */
package com.obtetec.gettaxi.chatting.item;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;
import com.obtetec.gettaxi.view.MtaxiButton;

import java.io.Serializable;

public class ChatMsgButton implements Serializable {

    private String mText;
    private String mWid = null;
    public boolean isAgent = false;
    public boolean mIsFocus = false;

    public static ChatMsgButton sInstance;
    public MtaxiButton button = null;
    /**
     * Starts as a non-null animation so clearAnimation can cancel it before any setText; setText
     * replaces it each time a focused message is shown.
     */
    public Animation animation = new AlphaAnimation(1, 0);

    /**
     * Lazily creates the single shared instance; creation is unsynchronized, so concurrent first
     * calls could each build one.
     */
    public static ChatMsgButton getInstance() {
        if (sInstance == null) {
            sInstance = new ChatMsgButton();
        }
        return sInstance;
    }

    /**
     * Clear all status
     */
    public void resetAllStatus() {
        // Only the stored preferences and the cached text are cleared; the attached view keeps
        // whatever it currently shows.
        ChatPreferences.resetAllStatus();
        mText = "";
    }

    public void setButton(MtaxiButton button) {
        this.button = button;
    }

    public void setWid(String wid) {
        this.mWid = wid;
    }

    public void setAgent(boolean agent) {
        isAgent = agent;
    }

    public void setmIsFocus(boolean mIsFocus) {
        this.mIsFocus = mIsFocus;
    }

    /**
     * Set button status
     *
     * @param msg
     * @param hint
     */
    public void setText(String msg, String hint) {
        if (button != null) {
            Context context = TaxiApp.getAppContext();
            // Any earlier blinking is stopped first, so a hint or an unfocused message does not
            // keep animating.
            button.clearAnimation();
            if (msg != null && !msg.isEmpty()) {
                //set text
                button.setSingleLine(true);
                button.setText(msg);
                mText = msg;

                // Only a focused message gets the blink (alpha 1 to 0 over 1000 ms, reversing
                // forever) and the green background with white text; an unfocused message keeps
                // the background and colour already on the button.
                if (mIsFocus) {
                    animation = new AlphaAnimation(1, 0);
                    animation.setDuration(1000);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setRepeatMode(Animation.REVERSE);
                    button.setAnimation(animation);
                    button.setBackground(context.getResources().getDrawable(R.drawable.btn_round_corner_lime_green));
                    button.setTextColor(context.getResources().getColor(R.color.white));
                }
            } else if (hint != null && !hint.isEmpty()) {
                //set hint
                button.setBackground(context.getResources().getDrawable(R.drawable.chat_shape_msg_btn));
                button.setTextColor(context.getResources().getColor(R.color.dark_gray));
                button.setHint(hint);
                // Text is cleared after the hint is set so the hint becomes visible; when both msg
                // and hint are empty, only the animation is changed.
                button.setText(null);
            }
        }
    }

    /**
     * clear animation
     */
    public void clearAnimation() {
        if (animation != null) {
            if (button != null) {
                button.setAnimation(null);
            }
            animation.cancel();
        }
    }

    public void updateChatMsgButton(String msg, String wid) {
        if (button != null) {
            // Forcing focus before setText makes every message pushed here blink, and the empty
            // hint means the hint branch is never taken.
            mIsFocus = true;
            setText(msg, "");
            mWid = wid;
            isAgent = isAgent;
            mText = msg;
        }
    }

    /**
     * Records the message and id without touching the view, so it works even while button is null.
     */
    public void updateChatMsgText(String msg, String wid) {
        mWid = wid;
        isAgent = isAgent;
        mText = msg;
    }

    public void updateChatMsgBtnHint(String hint) {
        if (button != null) {
            // An empty message routes setText into its hint branch.
            setText("", hint);
        }
    }
}
