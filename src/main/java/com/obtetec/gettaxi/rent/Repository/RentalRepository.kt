/*
 * Wraps the car-rental SDK's car and passenger services for order listing, order detail, payment,
 * cancellation, favorites and order creation. Nearly every call first initializes the SDK on
 * demand from the customer API base URL. Each call passes the access token held in
 * RentalGlobalVariable and turns the returned ApiResult into either its data or a thrown
 * exception. Callers therefore receive plain values and handle failures with try/catch. No state
 * is kept here beyond the shared SDK and one JSON configuration.
 */
package com.obtetec.gettaxi.rent.Repository

import com.example.myapplication.CarRentalSDK
import com.example.myapplication.models.order.CreateOrderRequest
import com.example.myapplication.models.order.CustomerOrderList
import com.example.myapplication.models.order.Order
import com.example.myapplication.models.order.OrderRentalLocation
import com.example.myapplication.models.order.UpdateOrderRequest
import com.example.myapplication.models.order.UpdateOrderResponse
import com.example.myapplication.service.PassengerService
import com.example.myapplication.util.ApiResult
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.bean.RentalGlobalVariable
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json
import okhttp3.RequestBody
import okio.Buffer
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.Query

/**
 * 租車訂單相關的資料倉庫（單例物件）。
 *
 * 封裝 Car API 呼叫，統一將 [ApiResult] 的各種狀態轉換為
 * 回傳值或例外，讓 ViewModel 不需要處理 ApiResult 細節。
 */
object RentalRepository {

    /**
     * The custom getter has no backing field, so every access reads CarRentalSDK.passengerService
     * again.
     */
    val passengerService: PassengerService get() = CarRentalSDK.passengerService

    fun ensureSdkInitialized(tag: String = "SDK") {
        // Initialization happens only while the SDK reports itself uninitialized, so every call
        // after the first does nothing.
        if (!CarRentalSDK.isInitialized()) {
            // trimEnd strips every trailing slash, so "x/api//" becomes "x/api" before it is
            // handed to the SDK.
            val baseUrl = TaxiApp.URL_API_CUSTOMER.trimEnd('/')
            CarRentalSDK.initialize(baseUrl)
        }
    }

    /**
     * ApiResult 拆解統一工具：成功回傳 data，Logout 或失敗拋出例外。
     */
    fun <T> ApiResult<T>.unwrapOrThrow(errorMessage: String): T {
        // ApiFail falls back to errorMessage only when the server message is null. ApiError
        // rethrows the carried throwable itself, and builds a generic network-error exception only
        // when that throwable is null.
        return when (this) {
            is ApiResult.ApiSuccess -> data
            is ApiResult.Logout -> throw IllegalStateException(message ?: "Token expired")
            is ApiResult.ApiFail -> throw IllegalStateException(message ?: errorMessage)
            is ApiResult.ApiError -> throw error ?: IllegalStateException("網路錯誤")
        }
    }

    // ================================================================
    //  訂單列表 & 詳情
    // ================================================================

    suspend fun getOrderList(pageNum: Int = 1, pageSize: Int = 20): CustomerOrderList {
        try {
            ensureSdkInitialized("OrderList")
            // With the defaults, the first call asks for page 1 with 20 orders.
            return CarRentalSDK.carService.getOrderList(RentalGlobalVariable.accessToken, pageNum, pageSize)
                .unwrapOrThrow("取得訂單列表失敗")
        } catch(ex: Exception) {
            // The exception is rethrown unchanged, so callers see exactly what unwrapOrThrow
            // raised.
            throw ex  // 繼續往上拋，讓 ViewModel 處理
        }
    }

    suspend fun getOrderDetail(orderId: String): Order {
        ensureSdkInitialized()
        return CarRentalSDK.carService.getOrderDetail(orderId, RentalGlobalVariable.accessToken)
            .unwrapOrThrow("取得訂單詳情失敗")
    }

    // ================================================================
    //  訂單操作
    // ================================================================

    /**
     * 確認付款（Pay）。
     * @throws Exception 失敗時拋出
     */
    suspend fun confirmOrderPayment(orderId: String, creditCardId: Int): UpdateOrderResponse {
        ensureSdkInitialized("ConfirmPayment")
        // Unlike unwrapOrThrow, Logout always reports "Token expired" and ApiFail passes r.message
        // with no fallback text. ApiError uses !!, so a null error surfaces as a
        // NullPointerException.
        return when (val r = CarRentalSDK.carService.updateOrder(orderId, UpdateOrderRequest.Pay(creditCardId), RentalGlobalVariable.accessToken)) {
            is ApiResult.ApiSuccess -> r.data
            is ApiResult.Logout     -> throw IllegalStateException("Token expired")
            is ApiResult.ApiFail    -> throw IllegalStateException(r.message)
            is ApiResult.ApiError   -> throw r.error!!
        }
    }

    /**
     * 取消訂單（Delete）。
     * @throws Exception 失敗時拋出
     */
    suspend fun cancelOrder(orderId: String): UpdateOrderResponse {
        ensureSdkInitialized("CancelOrder")
        // The parameterless Delete variant goes through the same updateOrder endpoint that payment
        // uses, with the same result handling.
        return when (val r = CarRentalSDK.carService.updateOrder(orderId, UpdateOrderRequest.Delete, RentalGlobalVariable.accessToken)) {
            is ApiResult.ApiSuccess -> r.data
            is ApiResult.Logout     -> throw IllegalStateException("Token expired")
            is ApiResult.ApiFail    -> throw IllegalStateException(r.message)
            is ApiResult.ApiError   -> throw r.error!!
        }
    }

    /**
     * 準備還車（PrepareReturn）。
     * @throws Exception 失敗時拋出
     */
    suspend fun prepareReturn(orderId: String): UpdateOrderResponse {
        ensureSdkInitialized("CancelOrder")
        // The result is mapped exactly as in confirmOrderPayment.
        return when (val r = CarRentalSDK.carService.updateOrder(orderId, UpdateOrderRequest.PrepareReturn, RentalGlobalVariable.accessToken)) {
            is ApiResult.ApiSuccess -> r.data
            is ApiResult.Logout     -> throw IllegalStateException("Token expired")
            is ApiResult.ApiFail    -> throw IllegalStateException(r.message)
            is ApiResult.ApiError   -> throw r.error!!
        }
    }

    // ================================================================
    //  收藏清單（直接使用 SDK PassengerService，統一格式）
    // ================================================================
    val favoriteMutex = Mutex()
    /**
     * 取得收藏清單（字串格式）。
     * @throws Exception 失敗時拋出
     */
    suspend fun getFavoriteList(startDateTime: String, endDateTime: String): String {
            try {
                ensureSdkInitialized()
                // Both date-time strings are passed through unparsed, and the favorites come back
                // as a raw string.
                return passengerService.getFavorites(startDateTime, endDateTime, RentalGlobalVariable.accessToken)
                    .unwrapOrThrow("取得收藏列表失敗")
            } catch (ex: Exception) {
                throw ex  // 繼續往上拋，讓 ViewModel 處理
            }
    }

    /**
     * 更新收藏清單（收藏/取消收藏）。
     * @throws Exception 失敗時拋出
     */
    suspend fun updateFavorites(favoriteIds: List<Int>) {
            try {
                ensureSdkInitialized()
                // The returned data is discarded; unwrapping serves only to throw when the call
                // does not succeed.
                passengerService.updateFavorites(favoriteIds, RentalGlobalVariable.accessToken)
                    .unwrapOrThrow("更新收藏列表失敗")
            } catch (ex: Exception) {
                throw ex  // 繼續往上拋，讓 ViewModel 處理
            }
    }

    // ================================================================
    //  租車（Rent Car）
    // ================================================================

    /**
     * 送出租車訂單（createOrder API）。
     */
    suspend fun postCreateOrder(
        @Query("CarId") carId: Int,
        @Body body: RequestBody
    ): Boolean {
        // The request body is written into an in-memory okio Buffer and read back as UTF-8 text so
        // its JSON fields can be rebuilt into a typed CreateOrderRequest. JSONObject throws if
        // that text is not a JSON object.
        val buffer = Buffer()
        body.writeTo(buffer)
        val rawJson = buffer.readUtf8()
        val jsonObj = JSONObject(rawJson)

        // When RentalLocation is absent this is null, and both rentalId and returnId then become
        // 0.
        val rentalLocation = jsonObj.optJSONObject("RentalLocation")
        val extraFeeServiceId: MutableList<Int> = ArrayList()
        // A missing ExtraFeeServiceId array leaves the list empty. getInt throws for any element
        // that cannot be read as an int.
        val extraFeeServiceIdJson = jsonObj.optJSONArray("ExtraFeeServiceId")
        if (extraFeeServiceIdJson != null) {
            for (i in 0 until extraFeeServiceIdJson.length()) {
                extraFeeServiceId.add(extraFeeServiceIdJson.getInt(i))
            }
        }

        // Missing StartDate or EndDate become "", and a missing InvoiceCarrierId becomes 0. Any
        // failure throws, so this function returns true or throws and never returns false.
        return CarRentalSDK.carService.createOrder(
            carId = carId,
            request = CreateOrderRequest(
                startDate          = jsonObj.optString("StartDate", ""),
                endDate            = jsonObj.optString("EndDate", ""),
                rentalLocation     = OrderRentalLocation(
                    rentalId = rentalLocation?.optInt("RentalId", 0) ?: 0,
                    returnId = rentalLocation?.optInt("ReturnId", 0) ?: 0
                ),
                extraFeeServiceIds = extraFeeServiceId,
                invoiceCarrierId   = jsonObj.optInt("InvoiceCarrierId", 0)
            ),
            token              = RentalGlobalVariable.accessToken
        ).unwrapOrThrow(
            "建立訂單失敗"
        ).let { true }
    }

    /**
     * 統一 JSON 設定：忽略未知欄位、寬鬆解析、省略 null 欄位、輸出預設值。
     */
    val kmmJson: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        isLenient = true
        // coerceInputValues makes a null or unknown enum value for a non-nullable property decode
        // to that property's default instead of failing.
        coerceInputValues = true
        encodeDefaults = true
    }
}
