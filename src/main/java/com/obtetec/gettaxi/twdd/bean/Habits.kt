/*
 * Holds one serializable habit entry whose fields can only be set inside the class.
 */
package com.obtetec.gettaxi.twdd.bean

import java.io.Serializable

import org.json.JSONObject

class Habits : Serializable {
    var id = 0
        private set
    var title = ""
        private set
    var isActive = false
        private set

    constructor() {

    }

    /**
     * Missing keys fall back to the opt defaults: 0, an empty string and false.
     */
    constructor(jsonObject: JSONObject, distance: Int, duration: Int) : this() {
        this.id = jsonObject.optInt("id")
        this.title = jsonObject.optString("title")
        this.isActive = jsonObject.optBoolean("is_active")
    }
}
