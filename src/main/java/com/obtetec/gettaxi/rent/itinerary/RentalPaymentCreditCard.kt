/*
 * Shows the credit payment methods held in the shared rental bridge as a selectable list and saves
 * the picked one as the default. onViewCreated reads the starting default id from the arguments,
 * wires the buttons, then getUserInfo loads the bridge into RentalGlobalVariable.rentalBridge and
 * builds the adapter from it. The store button sends the adapter's selection through putUserInfo,
 * which patches the default, reloads the bridge and closes the screen. Both network paths depend
 * on RentalGlobalVariable.accessToken and do nothing when it is blank.
 */
package com.obtetec.gettaxi.rent.itinerary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.bean.RentalGlobalVariable
import com.obtetec.gettaxi.databinding.FragmentRentalPaymentCreditCardBinding
import com.obtetec.gettaxi.rent.temp.BridgeHttpClient
import com.obtetec.util.StateFlowDelegate
import com.obtetec.util.binding
import com.obtetec.util.finish

class RentalPaymentCreditCard : BaseRentFragment() {

    override val showBottomBar: Boolean? = true
    val binding by binding<FragmentRentalPaymentCreditCardBinding>()
    val vm: VM by viewModels()
    /**
     * Assigned only in setAdapter, so it exists only after the first bridge load finishes.
     */
    private lateinit var creditCardAdapter: MorePaymentCreditCardAdapter

    class VM : ViewModel() {
        var choseId: String? by StateFlowDelegate(null)
        var tax: String? by StateFlowDelegate(null)
        var taxID: Int? by StateFlowDelegate(0)
        var mobile: String? by StateFlowDelegate(null)
        var mobileId: Int? by StateFlowDelegate(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument falls back to -1, and only positive ids preselect; for example, 0
        // leaves choseId null.
        val defaultId = arguments?.getInt("defaultCreditPayId", -1) ?: -1
        vm.choseId = if (defaultId > 0) defaultId.toString() else null
        setListener()
        init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    private fun setListener() {
        with(binding) {
            refreshLayout.setOnRefreshListener { getUserInfo() }
            btnBack.setOnClickListener { requireActivity().onBackPressed() }
            btnStore.setOnClickListener {
                // With no selected card the click does nothing.
                if (!::creditCardAdapter.isInitialized) return@setOnClickListener
                creditCardAdapter.getSelectedCreditPay()?.let {
                    it.toString()
                    putUserInfo(it.id)
                }
            }

        }
    }

    private fun init() {
        initViewModel()
        getUserInfo()
    }

    private fun initViewModel() = with(vm) {
        // Enables the store button only when choseId is neither null nor empty.
        launchRepeat {
            binding.btnStore.isEnabled = !choseId.isNullOrEmpty()
        }
    }

    fun putUserInfo(creditPayId: Int?) {
        launchWithLoading {
            if (RentalGlobalVariable.accessToken.isBlank()) return@launchWithLoading
            val patched = BridgeHttpClient.patchDefaultCreditPayId(
                RentalGlobalVariable.accessToken,
                creditPayId
            )
            // On a false result the screen stays open and the stored bridge is left unchanged.
            if (patched) {
                // Reload the bridge so the new default card is reflected before leaving
                val bridge = BridgeHttpClient.getBridge(
                    RentalGlobalVariable.accessToken,
                    listOf("all")
                )
                // Later screens read this shared bridge, so it must hold the new default before
                // finish closes this one.
                RentalGlobalVariable.rentalBridge = bridge
                finish()
            }
        }
    }

    fun getUserInfo() = with(binding) {
        launchWithLoading {
            if (RentalGlobalVariable.accessToken.isBlank()) return@launchWithLoading
            val bridge = BridgeHttpClient.getBridge(
                RentalGlobalVariable.accessToken,
                listOf("all")
            )
            // Overwrites the shared bridge on every load or pull-to-refresh, then rebuilds the
            // list from it.
            RentalGlobalVariable.rentalBridge = bridge
            setAdapter()
            refreshLayout.isRefreshing = false
        }
    }

    private fun setAdapter() {
        val defaultId = arguments?.getInt("defaultCreditPayId", -1) ?: -1
        // A new adapter is built on each load and always takes the argument's id, not the id the
        // user last picked.
        creditCardAdapter = MorePaymentCreditCardAdapter(
            defaultId
        )
        creditCardAdapter.selectedPositionLiveData.observe(viewLifecycleOwner) { pos ->
            val isEnabled = pos == null || pos != -1
            binding.btnStore.isEnabled = isEnabled
        }
        // A missing bridge or credit list shows an empty list.
        val data = RentalGlobalVariable.rentalBridge?.creditPay ?: listOf()
        creditCardAdapter.submitList(data)
        binding.recyclerView.adapter = creditCardAdapter
    }


}
