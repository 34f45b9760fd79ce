/*
 * Fetches the chat broker's CA certificate over SFTP (JSch) into the app's files directory, so
 * MqttManager can trust the broker's TLS certificate. Returns the local file name.
 */
package com.obtetec.gettaxi.chatting.api;

import android.content.Context;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.File;
import java.util.Properties;

public class SftpConnection {

    /**
     * Downloads remoteFile from host:port as user/password and saves it under its own name in the
     * files directory; throws when the connection or the transfer fails.
     */
    public static String downloadFile(Context context, String host, int port, String user, String password, String remoteFile) throws Exception {
        String localName = new File(remoteFile).getName();
        File target = new File(context.getFilesDir(), localName);
        JSch jsch = new JSch();
        Session session = jsch.getSession(user, host, port);
        session.setPassword(password);
        Properties config = new Properties();
        // The broker's own host key is not known to the app.
        config.put("StrictHostKeyChecking", "no");
        session.setConfig(config);
        session.connect(15000);
        try {
            ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect(15000);
            try {
                channel.get(remoteFile, target.getAbsolutePath());
            } finally {
                channel.disconnect();
            }
        } finally {
            session.disconnect();
        }
        return localName;
    }
}
