/*
 * Small helpers of the chat: converting message time stamps (milliseconds, or seconds as the
 * server may send them, possibly with a fraction) to and from dates, taking the work id out of a
 * chat topic ("chat/<wid>/<from>/<to>"), and deleting the camera's temporary photo.
 */
package com.obtetec.gettaxi.chatting.utils;

import android.content.Context;

import java.io.File;
import java.util.Date;

public class ChatUtils {

    /**
     * An empty or unreadable stamp gives the current time.
     */
    public static Date getDateFromTimeStamp(String timeStamp) {
        if (timeStamp == null || timeStamp.length() == 0) {
            return new Date();
        }
        try {
            double value = Double.parseDouble(timeStamp);
            // Stamps below 10^11 are seconds (10^11 ms is in 1973).
            long millis = value < 1e11 ? (long) (value * 1000) : (long) value;
            return new Date(millis);
        } catch (NumberFormatException e) {
            return new Date();
        }
    }

    /**
     * Milliseconds since the epoch; empty for a null date.
     */
    public static String getTimeStampFromDate(Date date) {
        return date == null ? "" : String.valueOf(date.getTime());
    }

    /**
     * "chat/W1/user.0912/mid.7" gives "W1"; a topic of another form gives null.
     */
    public static String getWidFromTopic(String topic) {
        if (topic == null) {
            return null;
        }
        String[] parts = topic.split("/");
        if (parts.length >= 2 && "chat".equals(parts[0]) && parts[1].length() > 0) {
            return parts[1];
        }
        return null;
    }

    /**
     * Deletes temp.jpg in the app's files directory, where the camera writes its photo.
     */
    public static void removeTempFile(Context context) {
        File file = new File(context.getFilesDir(), "temp.jpg");
        if (file.exists()) {
            file.delete();
        }
    }
}
