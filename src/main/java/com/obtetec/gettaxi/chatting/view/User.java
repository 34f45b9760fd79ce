/*
 * The sender of a chat message as chatkit shows it: an id (the MQTT client id, or "0" for the
 * user's own messages, which is the adapter's sender id), a display name and an avatar URL.
 */
package com.obtetec.gettaxi.chatting.view;

import com.stfalcon.chatkit.commons.models.IUser;

public class User implements IUser {
    private final String id;
    private final String name;
    private final String avatar;

    public User(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }
}
