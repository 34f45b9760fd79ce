/*
 * Parses a condition-list response into a map from status to condition strings and a list of busy
 * flags. As a side effect it writes fare data into the supplied DispatchInfo. The busy array is
 * read first. Each list entry is then merged into the map, and its fare, meter, message,
 * car-class, coupon and auto-tip data go into dispatchInfo, keyed by bfleetId where a setter takes
 * one. For DispatchInfo fields that hold one value, later entries overwrite earlier ones, so the
 * last entry carrying a key wins.
 */
package com.obtetec.gettaxi.bean

import com.obtetec.gettaxi.data.DispatchInfo
import com.obtetec.gettaxi.data.PreFare
import org.json.JSONObject
import java.util.Locale

class ConditionListBaseFare {
    /**
     * LinkedHashMap keeps the statuses in the order they first appear in the list.
     */
    var map: LinkedHashMap<String, ArrayList<String>> = LinkedHashMap()
        private set
    /**
     * This stays null only after the empty constructor; the parsing constructor always sets a
     * list, possibly an empty one.
     */
    var busyList: ArrayList<String>? = null
        private set

    constructor() {}

    @Throws(Exception::class)
    constructor(jsonObject: JSONObject, dispatchInfo: DispatchInfo, bfleetId: String) {
        val jCondArr = jsonObject.optJSONArray("list")
        val jBusyArr = jsonObject.optJSONArray("rt_dphbusy")
        val busyList = ArrayList<String>()
        if (jBusyArr != null && jBusyArr.length() > 0) {
            val len = jBusyArr.length()
            for (i in 0 until len) {
                val busyObj = jBusyArr.getJSONObject(i)
                // Only entries whose val is "Y" in any case, such as "y", add their flag;
                // getString throws if val or flag is missing.
                val on = busyObj.getString("val").uppercase(Locale.getDefault())
                if ("Y" == on) {
                    busyList.add(busyObj.getString("flag"))
                }
            }
        }
        this.busyList = busyList
        if (jCondArr != null && jCondArr.length() > 0) {
            for (i in 0 until jCondArr.length()) {
                val obj = jCondArr.optJSONObject(i)
                val cond = ArrayList<String>()
                // Each entry must carry a cond array: optJSONArray gives null without one, and
                // conds.length() then throws out of the constructor.
                val conds = obj.optJSONArray("cond")
                val condsLen = conds.length()
                for (j in 0 until condsLen) {
                    cond.add(conds.optString(j))
                }
                // Entries with the same status are merged, so status "A" with cond [x] and status
                // "A" with cond [y] give "A" -> [x, y].
                if (map.containsKey(obj.optString("status"))) {
                    val tmpArr = map[obj.optString("status")]
                    tmpArr!!.addAll(cond)
                    map[obj.optString("status")] = tmpArr
                } else {
                    map[obj.optString("status")] = cond
                }
                // Only the first entry's fareid is used.
                if (i == 0) {
                    if (obj.has("fareid")) {
                        dispatchInfo.fareId = obj.optString("fareid")
                    }
                }
                if (obj.has("fare_info") && obj.optJSONArray("fare_info").length() > 0) {
                    val fareInfoArr = obj.optJSONArray("fare_info")
                    val fareInfoMap = HashMap<String, EstimateFare?>(fareInfoArr.length())
                    for (d in 0 until fareInfoArr.length()) {
                        val fareInfoObj = fareInfoArr.getJSONObject(d)
                        // Estimates are keyed by dynamic_flag, and distance and duration come from
                        // the enclosing entry, defaulting to 0.
                        fareInfoMap[fareInfoObj.getString("dynamic_flag")] = EstimateFare(fareInfoObj, if (obj.has("distance")) obj.optInt("distance") else 0, if (obj.has("duration")) obj.optInt("duration") else 0)
                    }
                    // Each entry with fare_info replaces the whole fare map, so the last such
                    // entry wins.
                    if (fareInfoMap.size > 0) {
                        dispatchInfo.fareInfoMap = fareInfoMap
                    }
                }
                if (obj.has("ext_json")) {
                    dispatchInfo.meterExtJson = obj.optString("ext_json")
                }
                if (obj.has("ext_dat")) {
                    dispatchInfo.setExtDat(obj.optJSONObject("ext_dat").toString())
                }
                if (obj.has("add_user_msg")) {
                    dispatchInfo.addUserMsg = obj.optString("add_user_msg").toString()
                }
                if (obj.has("add_user_msg")) {
                    dispatchInfo.addUserMsg = obj.optString("add_user_msg").toString()
                }
                // && binds tighter than ||, so this block runs when car_class_fare is present
                // without fare_info, or whenever the list has exactly one entry.
                if (obj.has("car_class_fare") && !obj.has("fare_info") || jCondArr.length() == 1) {
                    if (obj.optJSONObject("car_class_fare") != null && obj.optJSONObject("car_class_fare").length() > 0) {
                        val fareCArr = obj.optJSONObject("car_class_fare")
                        val fareCMap = HashMap<String, PreFare?>(fareCArr.length())
                        val fCArrKeys = fareCArr.keys()
                        while (fCArrKeys.hasNext()) {
                            val fCkey = fCArrKeys.next()
                            if (fareCArr.optJSONObject(fCkey) != null) {
                                val fCObj = fareCArr.optJSONObject(fCkey)
                                // Overlay the car class values onto a copy of the condition object before building the fare,
                                // so one class's values reach neither the next class nor the entry
                                val fareObj = JSONObject(obj.toString())
                                val fCObjKeys = fCObj.keys()
                                while (fCObjKeys.hasNext()) {
                                    val fCObjKey = fCObjKeys.next()
                                    if (fCObj.opt(fCObjKey) != null) {
                                        fareObj.put(fCObjKey, fCObj.opt(fCObjKey))
                                    }
                                }
                                val preFare = PreFare(fareObj)
                                preFare.bfeetId = bfleetId
                                // Each PreFare is keyed by its overlay's car_class; an overlay
                                // without one maps under an empty string.
                                fareCMap[fCObj.optString("car_class")] = preFare
                            }
                        }
                        if (fareCMap.size > 0) {
                            dispatchInfo.setPreFareMap(bfleetId, fareCMap)
                        }
                    }
                }
                if (obj.has("coupon_overmsg") && obj.optString("coupon_overmsg").length > 0) {
                    // The whole entry is passed on, keyed by bfleetId, but only when
                    // coupon_overmsg is non-empty.
                    dispatchInfo.setGachaCoupon(bfleetId, obj)
                }
                val condInfo = obj.optJSONObject("cond_info")
                if (condInfo != null) {
                    val ciKeys = condInfo.keys()
                    while (ciKeys.hasNext()) {
                        val itemKey = ciKeys.next()
                        val item = condInfo.optJSONObject(itemKey)
                        // A missing or non-object item counts as a tip of 0, and only positive
                        // tips are recorded per condition key.
                        val tip = if (item != null) item.optInt("tip", 0) else 0
                        if (tip > 0) {
                            dispatchInfo.setConditionAutotip(itemKey, tip)
                        }
                    }
                }
            }
        }
    }
}
