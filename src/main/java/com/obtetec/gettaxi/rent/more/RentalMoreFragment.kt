/*
 * Shows the rental user's name and photo on a screen that keeps the bottom bar, with buttons that
 * open account settings and a support chat. When the view is created, the listeners are set and
 * the user data is fetched. Pull-to-refresh repeats that fetch. The fetch stores the user info and
 * bridge data in RentalGlobalVariable, and the views are filled from there afterwards.
 */
package com.obtetec.gettaxi.rent.more

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.navigation.Navigation
import com.bumptech.glide.Glide
import com.example.myapplication.CarRentalSDK
import com.example.myapplication.util.ApiResult
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.bean.RentalGlobalVariable
import com.obtetec.gettaxi.databinding.FragmentRentalMoreBinding
import com.obtetec.gettaxi.rent.temp.BridgeHttpClient
import com.obtetec.gettaxi.rent.temp.UserHttpClient
import com.obtetec.util.binding

class RentalMoreFragment: BaseRentFragment() {

    override val showBottomBar: Boolean? = true

    val binding by binding<FragmentRentalMoreBinding>()
    private val vm by viewModels<VM>()



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        init()
    }

    /**
     * The binding delegate supplies the root view, so the inflater and container are not used
     * here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    private fun setListener(){
        with(binding) {
            refreshLayout.setOnRefreshListener {
                getUserInfo()
            }

            btnAccount.setOnClickListener {
                Navigation.findNavController(requireView()).navigate(R.id.action_menu_more_to_moreAccountFragment)
            }

            btnHelp.setOnClickListener {
                Navigation.findNavController(requireView()).navigate(R.id.action_to_zulipSupportChatFragment)
            }
        }
    }

    private fun init(){
        getUserInfo()
    }

    /**
     * Inside launchWithLoading, the profile is fetched and stored globally first, then the bridge
     * data and the home service's user info. Only after those calls is rentalUserInfo read back to
     * fill in the name and avatar.
     */
    private fun getUserInfo(){
        with(binding) {
            launchWithLoading {
                val accessToken = RentalGlobalVariable.accessToken
                RentalGlobalVariable.rentalUserInfo = UserHttpClient.getUserInfo("https://rental-customer.example", token = accessToken)
                RentalGlobalVariable.rentalBridge = BridgeHttpClient.getBridge(RentalGlobalVariable.accessToken, listOf("all"))

                when (val result = CarRentalSDK.homeService.getUserInfo(RentalGlobalVariable.accessToken)) {
                    is ApiResult.ApiSuccess -> { }
                    is ApiResult.ApiFail -> Log.e("HomeFragment", "取得使用者詳細資料失敗: ${result.reason}")
                    is ApiResult.ApiError -> Log.e("HomeFragment", "取得使用者詳細資料錯誤: ${result.cause}")
                    is ApiResult.Logout -> Log.w("HomeFragment", "Token 過期，需要重新登入")
                }


                // The !! relies on the fetch above having set rentalUserInfo; a null value throws
                // here.
                val userInfo = RentalGlobalVariable.rentalUserInfo!!

                textMineName.text = userInfo.name

                // When the profile has no photo URL, the bundled headshot drawable loads instead,
                // cropped to a circle like a remote photo.
                Glide.with(requireActivity())
                    .load(userInfo.photoUrl ?: R.drawable.headshot_rental)
                    .circleCrop()
                    .into(imgMember)
            }
            refreshLayout.isRefreshing = false
        }
    }

    class VM: ViewModel(){

    }
}
