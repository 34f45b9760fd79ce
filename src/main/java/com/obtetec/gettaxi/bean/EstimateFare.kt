/*
 * Holds one fare estimate: the minimum, maximum and meter fares with their messages, plus the trip
 * distance and duration passed in by the caller. Missing JSON keys fall back to 0 or an empty
 * string, so a parsed instance never holds null strings.
 */
package com.obtetec.gettaxi.bean

import org.json.JSONObject
import java.io.Serializable

class EstimateFare : Serializable {
    var fareMsg: String = ""
        private set
    var offMsg: String = ""
        private set
    var minFare = 0
        private set
    var maxFare = 0
        private set
    var meterFare = 0
        private set
    var distance = 0
    var duration = 0

    /**
     * The empty constructor leaves every fare and the distance and duration at 0, and both
     * messages empty.
     */
    constructor() {}

    constructor(jsonObject: JSONObject, distance: Int, duration: Int) {
        minFare = jsonObject.optInt("min_fare")
        maxFare = jsonObject.optInt("max_fare")
        fareMsg = jsonObject.optString("fare_msg")
        offMsg = jsonObject.optString("off_msg")
        meterFare = jsonObject.optInt("meter_fare")
        this.distance = distance
        this.duration = duration
    }
}
