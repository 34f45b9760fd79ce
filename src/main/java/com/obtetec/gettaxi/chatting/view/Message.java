/*
 * Chat message model handed to the chat list: it carries the text and its translation, the sender,
 * the creation time, an optional image and delivery data. getImageUrl lets the image view holder
 * treat it as an image message. The full constructor copies the sender's name and avatar out of
 * the User, so they keep their values even if the User's fields change later.
 */
package com.obtetec.gettaxi.chatting.view;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * 自定義Model
 */
public class Message implements IMessage, MessageContentType.Image, /*this is for default image messag*/
        MessageContentType {

    public final String TAG = "[MSG]";

    public String id;
    public String text; //message content
    public Date createdAt;
    public User user;
    public Image image;
    public Voice voice;
    public String name;        //User name
    public String avatar;      //User avatar
    public String status;
    public String workId;
    public String translateText;
    public int readCount;

    /* 資料類型宣告*/
    public static class Voice {

    }

    /**
     * Strings start as empty text, references start as null and readCount starts at zero.
     */
    public Message() {
        this.id = "";
        this.text = "";
        this.translateText = "";
        this.createdAt = null;
        this.user = null;
        this.image = null;
        this.voice = null;
        this.name = "";
        this.avatar = "";
        this.status = "";
        this.workId = "";
        this.readCount = 0;
    }

    public Message(String id, User user, String text, String translateText, Date createdAt, String status, String workId, int readCount) {
        this.id = id;
        this.text = text;
        this.translateText = translateText;
        this.user = user;
        this.createdAt = createdAt;
        this.status = "".equals(status) ? "" : status;

        // With a null user, name and avatar keep the default null here, not the empty strings that
        // the no-argument constructor sets.
        if (null != user) {
            this.name = user.getName();
            this.avatar = user.getAvatar();
        }

        this.workId = workId;
        this.readCount = readCount;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public String getImageUrl() {
        // Returns null when no Image is attached, e.g. a message that was built without ever
        // calling setImage.
        return image == null ? null : image.url;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * Holds only the image location; no Message constructor takes one, so it is attached
     * afterwards through setImage.
     */
    public static class Image {

        public String url;

        public Image(String url) {
            this.url = url;
        }
    }

    public String getWorkId() {
        return workId;
    }

    public String getTranslateText() {
        return translateText;
    }

    public void setTranslateText(String translateText) {
        this.translateText = translateText;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getReadCount() {
        return readCount;
    }
}
