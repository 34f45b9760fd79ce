/*
 * Reads a message and a list of flag strings from JSON. list stays null when needCardDflag is
 * missing or empty, so callers must check for null rather than for an empty list.
 */
package com.obtetec.gettaxi.bean

import org.json.JSONObject
import java.io.Serializable

class NeedCard : Serializable {
    var needCardDflagMsg: String = ""
        private set
    var list: ArrayList<String>? = null
        private set

    constructor() {}
    constructor(jsonObject: JSONObject) {
        this.needCardDflagMsg = jsonObject.optString("needCardDflagMsg")
        val jarr = jsonObject.optJSONArray("needCardDflag")
        if (jarr != null && jarr.length() > 0) {
            this.list = ArrayList()
            for (i in 0 until jarr.length()) {
                // Each element is read with optString, so a JSON null or a number becomes its
                // string form instead of failing.
                list!!.add(jarr.optString(i))
            }
        }
    }
}
