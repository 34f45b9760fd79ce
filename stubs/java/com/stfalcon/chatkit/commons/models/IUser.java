/* Stand-in for chatkit's IUser (chatkit is not served by Maven): the author of a chat message. */
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
