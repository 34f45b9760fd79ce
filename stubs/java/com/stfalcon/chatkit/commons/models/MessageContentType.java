/* Stand-in for chatkit's MessageContentType (chatkit is not served by Maven): marks messages with content beyond text. */
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {
    /** A message that shows a picture; a null URL makes it a text message. */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
