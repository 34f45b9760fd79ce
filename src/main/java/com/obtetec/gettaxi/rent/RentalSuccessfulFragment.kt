/*
 * Shows a result screen after a rental checkout or a rating, driven by the string arguments
 * "type", "title" and "orderId". init reads the arguments and picks the title and button text.
 * setListener wires system back, the close button and the store button. Back and close always go
 * to the rental itinerary, and the store button does so only for checkout.
 */
package com.obtetec.gettaxi.rent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.databinding.FragmentRentalSuccessfulBinding
import com.obtetec.util.binding
import com.obtetec.util.getLifecycleOwner

class RentalSuccessfulFragment : BaseRentFragment() {
    override val showBottomBar: Boolean? = false

    val binding: FragmentRentalSuccessfulBinding by binding(FragmentRentalSuccessfulBinding::class.java)

    private var type = ""
    private var title = ""
    private var orderId = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        setListener()
    }

    /**
     * Returns the root of the delegated binding instead of inflating with the given inflater.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = binding.root

    private fun setListener() {
        binding.apply {
            // The callback is created enabled, so it replaces the default back handling while the
            // owner from getLifecycleOwner is active.
            requireActivity().onBackPressedDispatcher.addCallback(
                getLifecycleOwner(),
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        findNavController().navigate(R.id.action_to_rental_itineraryFragment)
                    }
                })

            btnClose.setOnClickListener {
                findNavController().navigate(R.id.action_to_rental_itineraryFragment)
            }

            // For rating or any other type, a click does nothing.
            btnStore.setOnClickListener {
                if (type == "checkOut") {
                    findNavController().navigate(R.id.action_to_rental_itineraryFragment)
                }
            }
        }
    }

    private fun init() {
        binding.apply {

            // A missing argument makes !! throw. The catch keeps the values already assigned and
            // leaves the rest empty. For example, if type is checkOut and the title is missing,
            // the checkout branch still runs with an empty title, and orderId stays empty.
            try {
                type = requireArguments().getString("type")!!
                title = requireArguments().getString("title")!!
                orderId = requireArguments().getString("orderId")!!
            } catch (e: Exception) {
            }

            // Any other type, including an empty one, leaves the layout's default texts.
            if (type == "checkOut") {
                textTitle.text = title
                btnStore.text = "查看您的行程"
            } else if (type == "rating") {
                textTitle.text = "感謝您的評價"
                getCustomerreviewInfo()
            }
        }
    }

    fun getCustomerreviewInfo() {
        launchWithLoading { }
    }
}
