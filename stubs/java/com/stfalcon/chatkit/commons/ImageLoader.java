/* Stand-in for chatkit's ImageLoader (chatkit is not served by Maven): the app loads a URL into an image view. */
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
