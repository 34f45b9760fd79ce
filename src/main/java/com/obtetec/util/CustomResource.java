/*
 * The Resources that every screen hands out: built from the screen's own assets, metrics and
 * configuration, so the font scale and locale the screen settles on stay with it.
 */
package com.obtetec.util;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class CustomResource extends Resources {

    public CustomResource(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }
}
