/*
 * Stand-in for chatkit's MessageHolders (chatkit is not served by Maven): which view holder class
 * and layout draw incoming and outgoing text and outgoing image messages, and the base holders
 * that the app's holders extend. Holders find their views by chatkit's id names (messageText,
 * image) in the app's layouts.
 */
package com.stfalcon.chatkit.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

public class MessageHolders {
    static final int INCOMING_TEXT = 1;
    static final int OUTCOMING_TEXT = 2;
    static final int OUTCOMING_IMAGE = 3;

    private Class<? extends BaseMessageViewHolder> incomingTextHolder = IncomingTextMessageViewHolder.class;
    private Class<? extends BaseMessageViewHolder> outcomingTextHolder = OutcomingTextMessageViewHolder.class;
    private Class<? extends BaseMessageViewHolder> outcomingImageHolder = OutcomingImageMessageViewHolder.class;
    private int incomingTextLayout;
    private int outcomingTextLayout;
    private int outcomingImageLayout;
    private MessagesListAdapter<?> adapter;

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        incomingTextHolder = holder;
        incomingTextLayout = layout;
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        outcomingTextHolder = holder;
        outcomingTextLayout = layout;
        return this;
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        outcomingImageHolder = holder;
        outcomingImageLayout = layout;
        return this;
    }

    /** The adapter whose selection the holders' long clicks change. */
    public MessageHolders setMessagesListAdapter(MessagesListAdapter<?> adapter) {
        this.adapter = adapter;
        return this;
    }

    int getViewType(IMessage message, String senderId) {
        boolean outgoing = message.getUser() != null && senderId.equals(message.getUser().getId());
        // Every incoming message, image or not, gets the incoming text holder, unlike chatkit,
        // which has a separate holder and layout for incoming images.
        if (!outgoing) {
            return INCOMING_TEXT;
        }
        boolean image = message instanceof MessageContentType.Image && ((MessageContentType.Image) message).getImageUrl() != null;
        // An outgoing image whose image layout was never set falls back to the text holder. The
        // layout fields start at 0, so each type in use needs its config set first, unlike
        // chatkit, which supplies default layouts for every type.
        return image && outcomingImageLayout != 0 ? OUTCOMING_IMAGE : OUTCOMING_TEXT;
    }

    BaseMessageViewHolder createViewHolder(ViewGroup parent, int viewType, ImageLoader imageLoader) {
        Class<? extends BaseMessageViewHolder> holder = viewType == INCOMING_TEXT ? incomingTextHolder
                : viewType == OUTCOMING_IMAGE ? outcomingImageHolder : outcomingTextHolder;
        int layout = viewType == INCOMING_TEXT ? incomingTextLayout
                : viewType == OUTCOMING_IMAGE ? outcomingImageLayout : outcomingTextLayout;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        try {
            BaseMessageViewHolder created = holder.getConstructor(View.class).newInstance(view);
            created.imageLoader = imageLoader;
            created.adapter = adapter;
            return created;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + holder.getName(), e);
        }
    }

    static View findByName(View itemView, String idName) {
        int id = itemView.getResources().getIdentifier(idName, "id", itemView.getContext().getPackageName());
        return id == 0 ? null : itemView.findViewById(id);
    }

    /** A message row; onBind fills it for one message. */
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        public ImageLoader imageLoader;
        MessagesListAdapter<?> adapter;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBind(MESSAGE message);
    }

    static TextView textView(View itemView) {
        View found = findByName(itemView, "messageText");
        return found instanceof TextView ? (TextView) found : null;
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        private final TextView text;

        public IncomingTextMessageViewHolder(View itemView) {
            super(itemView);
            text = textView(itemView);
        }

        @Override
        public void onBind(MESSAGE message) {
            // Only the text is bound here, unlike chatkit's text holders, which also fill the
            // message time and, for incoming rows, the avatar.
            if (text != null) {
                text.setText(message.getText());
            }
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        private final TextView text;

        public OutcomingTextMessageViewHolder(View itemView) {
            super(itemView);
            text = textView(itemView);
        }

        @Override
        public void onBind(MESSAGE message) {
            if (text != null) {
                text.setText(message.getText());
            }
        }
    }

    public static class OutcomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseMessageViewHolder<MESSAGE> {
        public ImageView image;

        public OutcomingImageMessageViewHolder(View itemView) {
            super(itemView);
            View found = findByName(itemView, "image");
            image = found instanceof ImageView ? (ImageView) found : null;
        }

        @Override
        public void onBind(MESSAGE message) {
            if (image != null && imageLoader != null) {
                imageLoader.loadImage(image, message.getImageUrl(), null);
            }
        }
    }
}
