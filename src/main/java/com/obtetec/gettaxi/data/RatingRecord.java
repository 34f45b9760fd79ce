/*
 * One earlier complaint or comment about a trip: its title (the date line), type (65 is a lost
 * item), content and how the reply was asked for (recall: 0 none, 1 phone, 2 e-mail).
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;

import org.json.JSONObject;

public class RatingRecord implements Serializable {
	private String title = "";
	private String type = "";
	private String content = "";
	private String recall = "0";

	public RatingRecord(JSONObject obj) {
		this.title = obj.optString("title");
		this.type = obj.optString("type");
		this.content = obj.optString("content");
		this.recall = obj.optString("recall", recall);
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getRecall() {
		return recall;
	}
}
