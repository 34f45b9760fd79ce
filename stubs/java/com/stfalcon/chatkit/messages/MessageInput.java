/*
 * Stand-in for chatkit's MessageInput (chatkit is not served by Maven): a text field with an
 * attachment and a send button, enabled while there is text. Send hands the text to the
 * InputListener and clears it when the listener accepts; typing reports start and, after 1.5 s
 * without changes, stop.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {
    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    public interface TypingListener {
        void onStartTyping();

        void onStopTyping();
    }

    private static final long TYPING_STOP_DELAY = 1500;
    private final EditText input;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;
    private TypingListener typingListener;
    private boolean typing;
    private final Runnable stopTyping = () -> {
        typing = false;
        if (typingListener != null) {
            typingListener.onStopTyping();
        }
    };

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        // The attributes only reach LinearLayout, unlike chatkit, which reads its own MessageInput
        // attributes, so icons and the 1.5 s typing delay are fixed.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The attachment button is always shown, unlike chatkit, which hides it unless the
        // showAttachmentButton attribute is true.
        ImageButton attach = new ImageButton(context);
        attach.setImageResource(android.R.drawable.ic_input_add);
        attach.setOnClickListener(v -> {
            if (attachmentsListener != null) {
                attachmentsListener.onAddAttachments();
            }
        });
        input = new EditText(context);
        ImageButton send = new ImageButton(context);
        send.setImageResource(android.R.drawable.ic_menu_send);
        // nothing to send until something is typed
        send.setEnabled(false);
        send.setOnClickListener(v -> {
            if (inputListener != null && inputListener.onSubmit(input.getText())) {
                input.setText("");
            }
        });
        addView(attach, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                send.setEnabled(s.length() > 0);
                if (typingListener == null) {
                    return;
                }
                if (!typing && s.length() > 0) {
                    typing = true;
                    typingListener.onStartTyping();
                }
                removeCallbacks(stopTyping);
                if (typing) {
                    postDelayed(stopTyping, TYPING_STOP_DELAY);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    public void setAttachmentsListener(AttachmentsListener listener) {
        attachmentsListener = listener;
    }

    public void setTypingListener(TypingListener listener) {
        typingListener = listener;
    }

    /** Adds text at the end of what is typed. */
    public void appendMessageInput(String text) {
        input.append(text);
        input.setSelection(input.getText().length());
    }
}
