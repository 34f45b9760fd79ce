/*
 * Refreshes one order's dispatch state in the background. doInBackground sends the order id and
 * the device's coordinates through the API client, blocks the worker thread until the reply
 * arrives, copies the reply into the Work object already held in app.workList, and writes it back
 * through WorkDb. Only orders already in workList are updated; an unknown id yields null. When the
 * order's detail has not been fetched, getDetail starts a separate detail task whose result goes
 * to getTwddWorkIdDetail. The state result reaches listener through onPostExecute, independently
 * of the detail callback.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.UiHelper
import com.obtetec.gettaxi.data.Work
import com.obtetec.gettaxi.database.WorkDb
import com.obtetec.util.CrashUtil
import com.evnonix.sdk.TwddKmmApiClient
import com.evnonix.sdk.model.MtaxiWorkIdRequest
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.Executors

/**
 * TwddGetWorkIdState 類別 - 小黃查詢訂單狀態
 *
 * 此類別繼承 AsyncTask：
 * - 取得訂單派車狀態
 * - 解析伺服器回應並更新訂單資訊
 * - 需要時取得訂單明細
 * - 更新本地資料庫
 * - 透過回呼通知呼叫端
 *
 * @property app 應用程式全域變數
 * @property listener 任務完成回呼（可為 null，為 null 時不執行回呼）
 * @property getTwddWorkIdDetail 取得訂單明細完成回呼（可為 null）
 * @constructor 建立 TwddGetWorkIdState 實例
 */
class TwddGetWorkIdState(
    @JvmField val app: TaxiApp,
    @JvmField val listener: OnTaskCompleted<Work>?,
    @JvmField val getTwddWorkIdDetail: OnTaskCompleted<Work>?
) : AsyncTask<String, Void, Work>() {

    /**
     * 在背景執行緒執行網路請求
     *
     * 1. 取得目前 GPS 定位資訊
     * 2. 透過 TwddKmmApiClient 發送請求
     * 3. 解析伺服器回應並檢查 status 欄位
     * 4. 根據 status 處理不同情況：
     *    - status = "OK"：從回應取得派車狀態（dispatchState）與車輛資訊並更新
     *    - status = "-1"：設定為錯誤狀態
     * 5. 更新本地資料庫的訂單資料
     * 6. 明細尚未取得或車隊名稱為空時呼叫 getDetail() 取得訂單明細
     *
     * @param params 字串參數陣列，params[0] 是要查詢狀態的訂單編號
     * @return Work 更新後的訂單物件，失敗時回傳 null
     */
    override fun doInBackground(vararg params: String): Work? {
        // theWork stays null unless the status is "OK" or "-1" and the id is cached in workList,
        // and every early exit returns this value.
        var theWork: Work? = null
        try {
            // params[0] must be present; an empty params array throws, is logged by the catch and
            // the task returns null.
            val workId = params[0]

            // 取得 GPS 定位資訊
            val loc = UiHelper.getLocation(app)

            // 取得 App 類型
            val appType = app.getString(R.string.appTypeNew)

            // 從 Location 物件提取經緯度
            // longitude: 經度（X 座標）
            // latitude: 緯度（Y 座標）
            // %.6f 表示保留 6 位小數
            val xs = if (loc != null) String.format(Locale.TAIWAN, "%.6f", loc.longitude) else ""
            // Without a location fix both coordinates are sent as empty strings; with a fix, a
            // longitude of 121.5 is sent as "121.500000".
            val ys = if (loc != null) String.format(Locale.TAIWAN, "%.6f", loc.latitude) else ""

            // 使用 TwddKmmApiClient (KMM SDK) 送請求
            val client = TwddKmmApiClient()
            val request = MtaxiWorkIdRequest(
                wid = workId,
                appType = appType,
                x = xs,
                y = ys
            )
            // runBlocking holds this background thread until the client call yields a Result, so
            // doInBackground ends only after the reply or failure.
            val result = runBlocking { client.getWorkIdState(request) }

            // A Throwable that is not an Exception is wrapped in a RuntimeException with its
            // message so CrashUtil.logException can accept it.
            result.exceptionOrNull()?.let { error ->
                CrashUtil.logException(error as? Exception ?: RuntimeException(error.message))
                return theWork
            }

            // The failure case has already returned, so getOrThrow yields the response here.
            val response = result.getOrThrow()
            val status = response.status

            // 處理成功回應
            if (status == "OK") {
                theWork = app.workList[workId]
                if (theWork != null) {
                    val ds = response.dispatchState
                    if (ds != null) {
                        // The dispatch-state fields are repacked into a JSONObject so the
                        // JSON-based setFromDispatchState setter can take the SDK model.
                        val jsonDs = JSONObject()
                        jsonDs.put("state", ds.state)
                        jsonDs.put("evtId", ds.evtId)
                        jsonDs.put("readonly", ds.readonly)
                        theWork!!.dispatchState.setFromDispatchState(jsonDs)
                    }
                    val car = response.car
                    if (car != null) {
                        // The car model is mapped to snake_case keys such as car_no and car_color
                        // before being handed to setTwddFromCar.
                        val jsonCar = JSONObject()
                        jsonCar.put("mid", car.mid)
                        jsonCar.put("lat", car.lat)
                        jsonCar.put("lng", car.lng)
                        jsonCar.put("afltid", car.afltid)
                        jsonCar.put("name", car.name)
                        jsonCar.put("car_no", car.carNo)
                        jsonCar.put("car_color", car.carColor)
                        jsonCar.put("car_type", car.carType)
                        theWork!!.carInfo.setTwddFromCar(jsonCar)
                    }
                    // 取得訂單明細
                    if (!theWork!!.dispatchState.isTwddDetailFetched || theWork!!.carInfo?.afltidName?.length == 0) {
                        // getDetail marks the detail as fetched before launching, so later polls
                        // call it again only while afltidName is an empty string. A null
                        // afltidName gives a null length, which is not 0, so it does not trigger a
                        // fetch. The database update below runs without waiting for the detail
                        // task.
                        getDetail(theWork!!)
                    }
                    // 更新本地資料庫
                    val db = WorkDb(app)
                    db.open()
                    db.update(theWork, null)
                    db.close()
                }
            } else if (status == "-1") {
                // 處理錯誤回應：設定為錯誤狀態
                theWork = app.workList[workId]
                if (theWork != null) {
                    // Status "-1" marks the cached order as errored and persists it. Any other
                    // status leaves theWork null and writes nothing.
                    theWork!!.dispatchState.setStateError()
                    val db = WorkDb(app)
                    db.open()
                    db.update(theWork, null)
                    db.close()
                }
            }
        } catch (e: Exception) {
            CrashUtil.logException(e)
        }
        return theWork
    }

    /**
     * 任務完成後執行的回呼
     *
     * 當背景任務完成後自動呼叫，將結果傳遞給呼叫端：
     * - 成功：傳遞更新後的訂單物件
     * - 失敗：傳遞 null
     *
     * @param result 從 doInBackground() 傳遞過來的訂單物件，失敗時為 null
     */
    override fun onPostExecute(result: Work?) {
        super.onPostExecute(result)

        // listener gets null when the call failed, the status was neither "OK" nor "-1", or the
        // order was not cached.
        listener?.onTaskCompleted(result)
    }

    /**
     * 取得訂單明細
     *
     * 1. 設定訂單物件的 isTwddDetailFetched 標記為 true
     * 2. 建立 TwddGetWorkIdDetail 異步任務
     * 3. 在共用的單一執行緒執行器上執行任務
     * 4. 傳遞回呼監聽器以接收任務完成通知
     *
     * @param workId 訂單物件
     */
    fun getDetail(workId: Work) {
        // 設定訂單物件的 isTwddDetailFetched 標記為 true
        workId.dispatchState.isTwddDetailFetched = true

        // 建立 TwddGetWorkIdDetail 異步任務
        val bTask = TwddGetWorkIdDetail(app, getTwddWorkIdDetail)

        // 在共用的單一執行緒執行器上執行任務
        bTask.executeOnExecutor(detailExecutor,
                workId.workId)
    }

    companion object {
        private val detailExecutor = Executors.newSingleThreadExecutor()
    }
} /* end class TwddGetWorkIdState extends AsyncTask<String, Void, Work>*/
