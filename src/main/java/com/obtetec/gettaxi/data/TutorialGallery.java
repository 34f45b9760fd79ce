/*
 * One page of a tutorial gallery: its name, image url and what a tap does (mode, and the link it
 * opens). A page made from a local drawable has no url; the drawable is not serialized, so the
 * gallery shows the built-in picture for it.
 */
package com.obtetec.gettaxi.data;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

import org.json.JSONObject;

public class TutorialGallery implements Serializable {
	private String name = "";
	private String imgUrl = "";
	private String mode = "";
	private String link = "";
	private transient Drawable drawable = null;

	public TutorialGallery(JSONObject obj) {
		this.name = obj.optString("name");
		this.imgUrl = obj.optString("img_url");
		this.mode = obj.optString("mode");
		this.link = obj.optString("link");
	}

	public TutorialGallery(Drawable drawable) {
		this.drawable = drawable;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getMode() {
		return mode;
	}

	public String getLink() {
		return link;
	}

	public Drawable getDrawable() {
		return drawable;
	}
}
