/*
 * Shows the parent fragment's car list in a RecyclerView and toggles favorites on it. onCreateView
 * returns the bound root, then onViewCreated attaches the adapter, disables pull-to-refresh and
 * starts two collectors on the parent view model. Each carDetailList emission runs setAdapter,
 * which pushes the date, the click listener and the list into the current adapter and reattaches
 * it. Each itineraryDate emission swaps in a fresh adapter built for that date. A favorite click
 * calls the wishlist add or remove endpoint, reports the outcome through onComplete and shows a
 * toast.
 */
package com.obtetec.gettaxi.rent.car

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.example.myapplication.CarRentalSDK
import com.example.myapplication.models.car.CarDetail
import com.example.myapplication.util.ApiResult
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.databinding.FragmentRentalRecyclerviewBinding
import com.obtetec.util.binding
import com.obtetec.util.getStateFlow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.reflect.jvm.isAccessible

class RentalCarListTextFragment : BaseRentFragment(), OnFavoriteClickListener {

    override val showBottomBar: Boolean? = null
    val binding by binding<FragmentRentalRecyclerviewBinding>()

    /**
     * The view model is scoped to the parent fragment, so this fragment reads the same list and
     * date the parent holds, and it must be hosted as a child fragment or requireParentFragment
     * throws.
     */
    private val parentVm by viewModels<RentalCarListFragment.VM>({ requireParentFragment() })

    /**
     * Kept as var because the itineraryDate collector replaces it, and setAdapter always
     * configures whichever instance is current.
     */
    var wishCarRecyclerViewAdapter = CarListAdapter("carListText", null)

    //---------------------------------------    生命週期    ---------------------------------------
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        initViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    //---------------------------------------    初始化    ---------------------------------------
    private fun setListener() {
        binding.recyclerView.adapter = wishCarRecyclerViewAdapter
        binding.refreshLayout.isEnabled = false
    }

    internal fun setAdapter() {
        // Date and listener are set before the list is submitted, and the adapter is reattached,
        // so a newly replaced instance is the one actually shown.
        wishCarRecyclerViewAdapter.itineraryDate = parentVm.itineraryDate
        wishCarRecyclerViewAdapter.onFavoriteClickListener = this
        wishCarRecyclerViewAdapter.submitList(parentVm.carDetailList)
        binding.recyclerView.adapter = wishCarRecyclerViewAdapter
    }

    /**
     * binding.run yields the last expression, so the returned Job is the one from the
     * itineraryDate collector.
     */
    fun initViewModel(): Job = binding.run {
        launchRepeat {
            // isAccessible is set on the property reference before getStateFlow reads it by
            // reflection.
            parentVm::carDetailList.apply { isAccessible = true }.getStateFlow().collect() {
                setAdapter()
            }
        }
        launchRepeat {
            parentVm::itineraryDate.apply { isAccessible = true }.getStateFlow().collect() {
                wishCarRecyclerViewAdapter = CarListAdapter("carListText", it)
                setAdapter()
            }
        }
    }

    override fun onFavoriteClick(
        car: CarDetail,
        position: Int,
        previousIsFavorite: Boolean,
        onComplete: (Boolean) -> Unit
    ) {
        // Launched in the view lifecycle scope, so the call is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val taxiApp = requireContext().applicationContext as TaxiApp
                val userToken = taxiApp.getRentAccessToken()

                // 调用 API 进行收藏操作
                val startDate = parentVm.itineraryDate?.startDateTime?.toString() ?: ""
                // A missing itinerary or date is sent as an empty string.
                val endDate = parentVm.itineraryDate?.endDateTime?.toString() ?: ""

                // previousIsFavorite false means add and true means remove; for example, tapping
                // an unfavorited car sends addSingleFavorite.
                val result = if (!previousIsFavorite) {
                    CarRentalSDK.wishlistService.addSingleFavorite(
                        car.carId,
                        startDate,
                        endDate,
                        userToken!!
                    )
                } else {
                    CarRentalSDK.wishlistService.removeSingleFavorite(
                        car.carId,
                        startDate,
                        endDate,
                        userToken!!
                    )
                }


                // 根据 API 结果处理
                when (result) {
                    is ApiResult.ApiSuccess -> {
                        car.carId
                        // API 成功，只显示成功提示
                        if (isAdded && view != null) {
                            // The message follows the action taken, not the new state read back.
                            val message = if (!previousIsFavorite) "已加入收藏" else "已移除收藏"
                            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                        }
                        onComplete(true)
                    }

                    is ApiResult.ApiFail -> {
                        result.message
                        // API 失败，回滚本地状态
                        onComplete(false)
                        // isAdded and view are checked because the request may finish after the
                        // fragment has left, when requireContext would throw.
                        if (isAdded && view != null) {
                            Toast.makeText(
                                requireContext(),
                                result.message ?: "操作失敗，請稍後再試",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    is ApiResult.ApiError -> {
                        result.error?.message
                        // API 错误，回滚本地状态
                        onComplete(false)
                        if (isAdded && view != null) {
                            Toast.makeText(requireContext(), "系統錯誤，請稍後再試", Toast.LENGTH_SHORT).show()
                        }
                    }

                    is ApiResult.Logout -> {
                        // Token 过期，回滚本地状态
                        onComplete(false)
                        // onComplete(false) runs before logout so the caller can restore its state
                        // first.
                        logout()
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // Any other exception, including the one thrown by the token's !! when no token is
                // present, lands here and is reported as a failure.
                e.message
                // API 调用异常，回滚本地状态
                onComplete(false)
                if (isAdded && view != null) {
                    Toast.makeText(requireContext(), "操作失敗，請稍後再試", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
