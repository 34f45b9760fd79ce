/*
 * Stand-in for the videocache library's HttpProxyCacheServer (not served by Maven). It caches
 * videos on disk: getProxyUrl answers with the cached file's URI once a video is fully cached,
 * else with the original URL while it fetches the video into the cache in the background (the
 * real library would stream it through a local proxy meanwhile); isCached tells whether it is.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Caches each http or https video as a file named by the MD5 of its URL plus a short extension,
 * fetched on one background thread. Unlike the library, which returns a local proxy address that
 * streams the video while caching it, this stub returns the URL of an uncached video unchanged.
 */
public class HttpProxyCacheServer {
    private final File cacheDir;
    private final ExecutorService downloads = Executors.newSingleThreadExecutor();
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<>());

    public HttpProxyCacheServer(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        cacheDir = new File(base, "video-cache");
    }

    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        File cached = cacheFile(url);
        if (cached.exists()) {
            return Uri.fromFile(cached).toString();
        }
        if (pending.add(url)) {
            downloads.execute(() -> {
                try {
                    download(url, cached);
                } finally {
                    pending.remove(url);
                }
            });
        }
        return url;
    }

    public boolean isCached(String url) {
        return url != null && cacheFile(url).exists();
    }

    private File cacheFile(String url) {
        String name;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            name = hex.toString();
        } catch (Exception e) {
            name = Integer.toHexString(url.hashCode());
        }
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot >= 0 && path.length() - dot <= 5) {
            name += path.substring(dot);
        }
        return new File(cacheDir, name);
    }

    private void download(String url, File target) {
        File partial = new File(target.getPath() + ".download");
        HttpURLConnection connection = null;
        try {
            if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
                return;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            // The cache grows without bound here, whereas the library by default trims it to a
            // total size.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            if (!partial.renameTo(target)) {
                partial.delete();
            }
        } catch (Exception e) {
            partial.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
