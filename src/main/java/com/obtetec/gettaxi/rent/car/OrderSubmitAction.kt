/*
 * Creates a rental order from the fragment's VM state and moves to checkout on success. submit
 * runs inside the fragment's loading wrapper and builds the request. It then calls the car service
 * with the app's rent access token and chooses a dialog, a navigation or a logout from the result.
 * The bundle is held by reference, so the order id and itinerary date written here go into the
 * same Bundle object the caller holds.
 */
package com.obtetec.gettaxi.rent.car

import android.os.Bundle
import androidx.navigation.Navigation
import com.example.myapplication.CarRentalSDK
import com.example.myapplication.models.order.CreateOrderRequest
import com.example.myapplication.models.order.CreateOrderResponse
import com.example.myapplication.models.order.OrderRentalLocation
import com.example.myapplication.util.ApiResult
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import kotlin.jvm.internal.Ref

internal class OrderSubmitAction(private val fragment: RentalOrderFragment, private val bundle: Ref.ObjectRef<Bundle>) {

    fun submit() = fragment.launchWithLoading {
        // A missing start or end string becomes an empty string, and a missing location id becomes
        // 0. Both location fields get the same selected location's id. toList copies the extra
        // services as they stand at submit time.
        val request = CreateOrderRequest(
            fragment.vm.startDateTime ?: "",
            fragment.vm.endDateTime ?: "",
            OrderRentalLocation(
                fragment.vm.selectedCarLocation?.id ?: 0,
                fragment.vm.selectedCarLocation?.id ?: 0
            ),
            fragment.vm.selectedExtraServiceList.toList(),
            0
        )
        // The token is read from the TaxiApp application object, and accessToken!! below throws if
        // it was never set.
        val accessToken = (fragment.requireContext().applicationContext as TaxiApp).rentAccessToken
        val result = CarRentalSDK.carService.createOrder(
            fragment.carId ,
            request,
            accessToken!!
        )
        when (result) {
            is ApiResult.ApiSuccess -> {
                val order = result.data as CreateOrderResponse
                // A success response can still carry an empty orderId. That case is treated as a
                // failure and shows the server's detail, or a retry message when detail is null.
                if (order.orderId.isNotEmpty()) {
                    order.orderId
                    bundle.element.putString("orderId", order.orderId)
                    bundle.element.putSerializable("itineraryDate", fragment.vm.itineraryDate)
                    // Navigation looks up the controller from the fragment's view, so requireView
                    // throws if the view is gone by the time the call returns.
                    Navigation.findNavController(fragment.requireView()).navigate(R.id.action_orderFragment_to_checkOutFragment, bundle.element)
                } else {
                    order.detail
                    fragment.showDialog("下單失敗", order.detail ?: "請稍後再試", true)
                }
            }
            is ApiResult.ApiFail -> {
                result.message
                // ApiFail always shows the same tenant-not-yet-reviewed message, and the server's
                // message is never displayed.
                fragment.showDialog("下單失敗", "租客尚未完成審核", true)
            }
            is ApiResult.ApiError -> {
                result.error?.message
                fragment.showDialog("系統錯誤", "請稍後再試", true)
            }
            is ApiResult.Logout -> {
                // A Logout result shows no dialog and hands control to the fragment's logout.
                fragment.logout()
            }
        }
    }

}
