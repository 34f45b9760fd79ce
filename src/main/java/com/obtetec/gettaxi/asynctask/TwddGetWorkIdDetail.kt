/*
 * Refreshes one locally stored Work from the TWDD SDK's work-id detail call and saves the result.
 * The work id arrives as the first execute argument, and the device location is attached to the
 * request. The suspend API is run blocking on the worker thread. On status OK, the dispatch state,
 * event, twddInfo and car fields are copied through JSONObjects into the Work held in
 * app.workList, which is then written to WorkDb and HistoryDb. Status -1 marks that Work as
 * errored, and the listener receives the Work or null.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.UiHelper
import com.obtetec.gettaxi.data.Work
import com.obtetec.gettaxi.database.HistoryDb
import com.obtetec.gettaxi.database.WorkDb
import com.obtetec.util.CrashUtil
import com.evnonix.sdk.TwddKmmApiClient
import com.evnonix.sdk.model.MtaxiWorkIdRequest
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

class TwddGetWorkIdDetail(
    private val app: TaxiApp,
    private val listener: OnTaskCompleted<Work>?
) : AsyncTask<String, Void, Work?>() {

    override fun doInBackground(vararg params: String): Work? {
        // Stays null unless the status is OK or -1 and the id exists in app.workList, so the
        // listener gets null both for failures and for unknown ids.
        var work: Work? = null
        try {
            val workId = params[0]

            // 取得最新定位
            val location = UiHelper.getLocation(app)
            val appType = app.getString(R.string.appTypeNew)
            // Values are formatted to six decimals, for example 121.5654 becomes "121.565400", and
            // both are empty strings without a location. xs is formatted from the longitude and
            // sent as x, ys from the latitude and sent as y.
            val xs = if (location != null)
                String.format(Locale.TAIWAN, "%.6f", location.longitude) else ""
            val ys = if (location != null)
                String.format(Locale.TAIWAN, "%.6f", location.latitude) else ""
            // the second constructor parameter keeps its default value
            val req =
                MtaxiWorkIdRequest(workId, appType = appType, x = xs, y = ys)

            // runBlocking holds this thread until the SDK call finishes, so it belongs in
            // doInBackground; on the main thread it would freeze the UI.
            val result = runBlocking {
                TwddKmmApiClient().getWorkIdDetail(req)
            }
            // The SDK returns a Kotlin Result; because a null exceptionOrNull means success, the
            // getOrThrow below cannot throw.
            val error = result.exceptionOrNull()
            if (error == null) {
                val response = result.getOrThrow()
                val strStatus = response.status

                if (strStatus == "OK") {
                    work = app.workList.get(workId)
                    if (work != null) {
                        val ds = response.dispatchState
                        if (ds != null) {
                            // Each SDK sub-object is repacked into a JSONObject because the Work
                            // setters take JSON input. The keys written here are exactly what
                            // those setters receive, so renaming one changes what they read.
                            val jsonDs = JSONObject()
                            jsonDs.put("state", ds.state)
                            jsonDs.put("evtId", ds.evtId)
                            jsonDs.put("readonly", ds.readonly)
                            work.dispatchState.setFromDispatchState(jsonDs)
                        }

                        val evt = response.evtIdInfo
                        if (evt != null) {
                            val jsonEvt = JSONObject()
                            jsonEvt.put("evtId", evt.evtId)
                            work.dispatchState.setFromEvent(jsonEvt)
                        }

                        // 取得 twddInfo
                        val twddInfo = response.twddInfo
                        if (twddInfo != null) {
                            val jsonTwdd = JSONObject()
                            jsonTwdd.put("calldriver_id", twddInfo.calldriverId)
                            jsonTwdd.put("task_id", twddInfo.taskId)
                            work.dispatchState.setFromTwddInfo(jsonTwdd)
                        }

                        // 取得 carInfo
                        val car = response.car
                        if (car != null) {
                            val jsonCar = JSONObject()
                            jsonCar.put("mid", car.mid)
                            jsonCar.put("lat", car.lat)
                            jsonCar.put("lng", car.lng)
                            jsonCar.put("afltid", car.afltid)
                            jsonCar.put("name", car.name)
                            jsonCar.put("car_no", car.carNo)
                            jsonCar.put("car_color", car.carColor)
                            jsonCar.put("car_type", car.carType)
                            jsonCar.put("photo_url", car.photoUrl)
                            jsonCar.put("task_rating_score", car.taskRatingScore)
                            work.carInfo.setTwddFromDetail(jsonCar)
                            // Both car setters are given the same object.
                            work.carInfo.setTwddFromCar(jsonCar)
                        }

                        // Saves the updated Work to WorkDb and then to HistoryDb; the -1 branch
                        // below writes only WorkDb.
                        val db = WorkDb(app)
                        db.open()
                        db.update(work, null)
                        db.close()

                        val historyDb = HistoryDb(app)
                        historyDb.open()
                        historyDb.update(work)
                        historyDb.close()
                    }
                } else if (strStatus == "-1") {
                    work = app.workList.get(workId)
                    if (work != null) {
                        work.dispatchState.setStateError()

                        val db = WorkDb(app)
                        db.open()
                        db.update(work, null)
                        db.close()
                    }
                }
            } else {
                // A Result failure can be any Throwable, so one that is not an Exception is
                // wrapped in a RuntimeException carrying the same message, since CrashUtil is
                // given an Exception.
                val errorException = error as? Exception
                CrashUtil.logException(errorException ?: RuntimeException(error.message))
            }
        } catch (e: Exception) {
            CrashUtil.logException(e)
        }
        return work
    }

    override fun onPostExecute(work: Work?) {
        super.onPostExecute(work)
        listener?.onTaskCompleted(work)
    }
}
