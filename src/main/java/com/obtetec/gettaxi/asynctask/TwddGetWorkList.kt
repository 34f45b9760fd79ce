/*
 * Synchronises the user's active orders from the server with the shared cache in TaxiApp.
 * doInBackground sends app.phone and the device coordinates, blocks until the reply arrives, and
 * then takes one of two paths. When the server reports widNotFound, it purges every order flagged
 * isTwdd from app.workList, WorkDb and focusWork. Otherwise it walks the dispatches list: unknown
 * orders are added to workList, HistoryDb and WorkDb, and known ones are flagged isTwdd. Readonly
 * changes are then copied onto the cached order and into HistoryDb. All of this mutates shared app
 * state from the worker thread before onPostExecute notifies listener.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.UiHelper
import com.obtetec.gettaxi.data.History
import com.obtetec.gettaxi.data.Work
import com.obtetec.gettaxi.database.HistoryDb
import com.obtetec.gettaxi.database.WorkDb
import com.evnonix.sdk.TwddKmmApiClient
import com.evnonix.sdk.model.MtaxiWorkListRequest
import kotlinx.coroutines.runBlocking
import java.util.Locale

/**
 * TwddGetWorkList 類別 - 小黃同步訂單清單
 *
 * 此類別繼承 AsyncTask：
 * - 向伺服器查詢派車中的訂單
 * - 處理伺服器回應的訂單清單
 * - 將新訂單加入資料庫和快取中
 * - 更新訂單的唯讀狀態
 * - 伺服器回應 widNotFound 時清除本地的小黃訂單
 *
 * @property app 應用程式全域變數
 * @property listener 任務完成回呼（可為 null，為 null 時不執行回呼）
 * @constructor 建立 TwddGetWorkList 實例
 */
class TwddGetWorkList(
    @JvmField val app: TaxiApp,
    @JvmField val listener: OnTaskCompleted<Boolean>?
) : AsyncTask<Void, Void, Boolean>() {

    /**
     * 在背景執行緒執行網路請求
     *
     * 1. 取得目前 GPS 定位資訊
     * 2. 透過 TwddKmmApiClient 發送請求
     * 3. status = "-1" 且 evtId = "widNotFound" 時，刪除所有小黃訂單
     * 4. 否則遍歷 dispatches 陣列中的訂單：
     *    - 跳過空的訂單 ID
     *    - 叫車模式且 isOnCarExpire 時，跳過 state 不在 0~4 的新訂單
     *    - 若訂單未在 App 內存在，建立新訂單並加入資料庫
     *    - 若訂單已存在，僅更新狀態為小黃訂單
     *    - 檢查並更新 readOnly 狀態（從 "0" 變為 "1"）
     * 5. 處理任何例外狀況
     *
     * @param params Void 參數陣列（無需參數）
     * @return Boolean? 操作結果（此實現中始終回傳 null）
     */
    override fun doInBackground(vararg params: Void): Boolean? {
        // These vars are reassigned for each dispatch entry in the loop below.
        var workId: String
        var state: Int
        var readOnly: String

        try {
            // 取得 GPS 定位資訊
            val loc = UiHelper.getLocation(app)

            // 取得使用者電話號碼
            val phone: String = app.phone

            // 取得 App 類型
            val appType = app.getString(R.string.appTypeNew)

            // 從 Location 物件提取經緯度
            // longitude: 經度（X 座標）
            // latitude: 緯度（Y 座標）
            // %.6f 表示保留 6 位小數
            val xs = if (loc != null) String.format(Locale.TAIWAN, "%.6f", loc.longitude) else ""
            val ys = if (loc != null) String.format(Locale.TAIWAN, "%.6f", loc.latitude) else ""

            // 使用 TwddKmmApiClient (KMM SDK) 送請求
            val client = TwddKmmApiClient()
            val request = MtaxiWorkListRequest(
                phone = phone,
                appType = appType,
                x = xs,
                y = ys
            )
            // runBlocking holds this background thread until getWorkList returns its Result.
            val result = runBlocking { client.getWorkList(request) }

            // A failed call returns before any cache or database change, so local orders stay as
            // they were.
            result.exceptionOrNull()?.let {
                // 網路錯誤或解析錯誤，不處理
                return null
            }

            val response = result.getOrThrow()

            // Both conditions must hold. Status "-1" with any other evtId falls to the else branch
            // and walks response.dispatches.
            if (response.status == "-1" && response.evtId == "widNotFound") {
                val db = WorkDb(app)
                db.open()
                // Removing through it.remove() keeps the iteration valid while cached entries are
                // deleted.
                val it = app.workList.entries.iterator()
                while (it.hasNext()) {
                    val entry = it.next()
                    if (entry.value.dispatchState.isTwdd) {
                        db.deleteByWorkId(entry.key)
                        it.remove()
                        // If the deleted order is the focused one, focusWork is cleared so it no
                        // longer points at a removed order.
                        if (app.focusWork?.workId == entry.key) {
                            app.focusWork = null
                        }
                    }
                }
                db.close()
            } else {
                // 遍歷所有派車到的訂單物件
                for (assign in response.dispatches) {
                    workId = assign.workId
                    state = assign.state
                    readOnly = assign.readonly

                    // Entries with an empty workId are skipped before any cache or database write.
                    if (workId.isEmpty()) continue

                    if (!app.workList.containsKey(workId)) {
                        // This filter applies only to new orders. In call-car mode with
                        // isOnCarExpire true, state 5 or -1 is skipped while states 0 to 4 are
                        // added. Already cached orders are flagged whatever their state.
                        if (TaxiApp.isCallCar() && app.dispatchSettings.callCarInfo?.isOnCarExpire == true) {
                            if (state < 0 || state > 4) continue
                        }
                        // The new order is stored in workList before the inserts, so the readonly
                        // check below finds it through app.workList[workId].
                        val w = Work(workId)
                        w.dispatchState.isTwdd = true
                        w.dispatchState.state = state
                        app.workList[workId] = w

                        val hbd = HistoryDb(app)
                        hbd.open()
                        hbd.insert(History(workId))
                        hbd.close()

                        val db = WorkDb(app)
                        db.open()
                        db.insert(w, "")
                        db.close()
                    } else {
                        // For a cached order only the isTwdd flag is set; its state is not
                        // replaced by assign.state.
                        app.workList[workId]?.dispatchState?.isTwdd = true
                    }

                    if (readOnly == "1") {
                        // The !! holds because the order was either already cached or just added.
                        // Orders skipped by the state filter never reach this point.
                        val work = app.workList[workId]!!
                        // 表示原本資料庫還沒更新
                        if (work.dispatchState.readOnly == "0") {
                            // Only a change from "0" to "1" is written, so repeated syncs leave an
                            // order already at "1" untouched in HistoryDb.
                            work.dispatchState.readOnly = readOnly
                            app.workList[workId] = work

                            val hbd = HistoryDb(app)
                            hbd.open()
                            // readOnly is "1" on this path, so toInt() passes 1.
                            hbd.updateReadOnly(workId, readOnly.toInt())
                            hbd.close()
                        }
                    }
                } // end for
            }
        } catch (e: Exception) {
            // 忽略例外
        }

        return null
    }

    /**
     * 任務完成後執行的回呼
     *
     * 當背景任務完成後自動呼叫，將結果傳遞給呼叫端（此實現中始終為 null）
     *
     * @param result 從 doInBackground() 傳遞過來的結果，可為 null
     */
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)

        // listener receives null from doInBackground whether the sync succeeded or not.
        listener?.onTaskCompleted(result)
    }
} /* end public class TwddGetWorkList extends AsyncTask<Void, Void, Boolean> */
