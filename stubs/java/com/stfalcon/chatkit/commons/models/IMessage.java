/* Stand-in for chatkit's IMessage (chatkit is not served by Maven): one chat message, its author and time. */
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();

    /** The author's display name as the message carries it. */
    String getName();
}
