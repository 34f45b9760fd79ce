/*
 * Shows and edits the rental account profile (phone, email, real name, ID number, birthday,
 * address) and the verification badges for email, ID card and driving license. Server data is
 * stored in RentalGlobalVariable.rentalUserInfo and copied into the VM's state-flow-backed
 * properties. Per-field coroutines mirror those properties into TextViews. Tapping a field opens
 * an edit or date-picker fragment, whose result is written to the VM and sent back with
 * putUserInfo. When that upload succeeds, the profile is fetched again, and pull-to-refresh runs
 * the same fetch.
 */
package com.obtetec.gettaxi.rent.more

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.navigation.Navigation
import com.blankj.utilcode.util.StringUtils
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.bean.RentalGlobalVariable
import com.obtetec.gettaxi.databinding.FragmentRentalMoreAccountBinding
import com.obtetec.gettaxi.rent.regular.RegularDatePickerFragment
import com.obtetec.gettaxi.rent.regular.RegularEditTextFragment
import com.obtetec.gettaxi.rent.temp.BridgeHttpClient
import com.obtetec.gettaxi.rent.temp.UserHttpClient
import com.obtetec.util.StateFlowDelegate
import com.obtetec.util.binding
import com.obtetec.util.finish
import com.obtetec.util.getStateFlow
import com.obtetec.util.registerForFragmentResult
import kotlinx.coroutines.Job
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.jvm.isAccessible
import org.json.JSONObject

class RentalMoreAccountFragment : BaseRentFragment() {
    val binding: FragmentRentalMoreAccountBinding by binding()
    /**
     * Scoped to this fragment by viewModels, so the field values survive a configuration change.
     */
    val vm: VM by viewModels()
    override val showBottomBar: Boolean? = true

    /**
     * Listeners are attached before init, which starts the first fetch and the text bindings.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        init()
        setAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view comes from the binding delegate, so the inflater argument is not used here.
        return binding.root
    }

    private fun setListener() {
        binding.run {
            refreshLayout.setOnRefreshListener {
                getUserInfo()
            }
            btnBack.setOnClickListener {
                finish()
            }

            // The launcher gets the label resource paired with the current value. The same
            // resource id comes back with the result and selects which VM field to update.
            layoutName.setOnClickListener {
                editTextLauncher.launch(R.string.real_name to vm.realName)
            }

            layoutIdCardNumber.setOnClickListener {
                editTextLauncher.launch(R.string.id_card_number to vm.idCardNumber)
            }

            layoutBirthday.setOnClickListener {
                editDateLauncher.launch(R.string.birthday to vm.birthday)
            }

            layoutAddress.setOnClickListener {
                editTextLauncher.launch(R.string.address to vm.address)
            }

            // The license and ID card screens are reached by navigation, not through a result
            // launcher, so their status is refreshed only by a later getUserInfo.
            layoutLicense.setOnClickListener {
                Navigation.findNavController(requireView())
                    .navigate(R.id.action_to_moreAccountAddLicenseFragment)
            }

            layoutIdCard.setOnClickListener {
                Navigation.findNavController(requireView()).navigate(R.id.moreAccountAddIdCardFragment)
            }
        }
    }

    private fun init() {
        binding.run {
            getUserInfo()
            initViewModel()
            vm.run {
                // These values come from whatever rentalUserInfo holds at this point. A missing
                // profile gives "", which bindText shows as the not-set text.
                phone = RentalGlobalVariable.rentalUserInfo?.phone ?: ""
                email = RentalGlobalVariable.rentalUserInfo?.email ?: ""

                // A verified email shows a check icon with an arrow and clears the label.
                // Otherwise the button reads "unverified" in red.
                if (RentalGlobalVariable.rentalUserInfo?.emailConfirmed == true) {
                    btnEmailVerified.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_rental_check_blue_circle_checked,
                        0,
                        R.drawable.ic_rental_arrow_right_gray,
                        0
                    )
                    btnEmailVerified.text = ""
                } else {
                    btnEmailVerified.text = StringUtils.getString(R.string.unverified)
                    btnEmailVerified.setTextColor(Color.RED)
                }
            }
        }
    }

    private fun initViewModel(): Job {
        // Resolved once and shared by all six bindings.
        val notSetString = getString(R.string.not_set)
        val viewModel = vm

        // Collecting a StateFlow never completes, so each field needs its own repeating coroutine.
        // Chaining the bindText calls in one block would only ever bind phone.
        launchRepeat {
            bindText(viewModel::phone, binding.textPhone, notSetString)
        }
        launchRepeat {
            bindText(viewModel::email, binding.textEmail, notSetString)
        }
        launchRepeat {
            bindText(viewModel::realName, binding.textName, notSetString)
        }
        launchRepeat {
            bindText(viewModel::idCardNumber, binding.textIdCardNumber, notSetString)
        }
        launchRepeat {
            bindText(viewModel::birthday, binding.textBirthday, notSetString)
        }
        return launchRepeat {
            bindText(viewModel::address, binding.textAddress, notSetString)
        }
    }

    // Keeps the view's text in sync with the property, showing notSet for blank values.
    private suspend fun bindText(property: KMutableProperty0<String>, view: TextView, notSet: String) {
        // getStateFlow works on the property reference by reflection, so accessibility is switched
        // on before it reads the backing flow.
        property.isAccessible = true
        property.getStateFlow().collect { value ->
            val text = value.ifBlank { notSet }
            // Writing only when the text differs avoids a needless text reset and relayout each
            // time the flow emits the same value.
            if (view.text.toString() != text) {
                view.text = text
            }
        }
    }

    /**
     * The result arrives as a pair of label resource id and edited value. For example,
     * (R.string.real_name, "new") sets vm.realName, and the bindText coroutine then updates
     * textName. A null result means the edit was cancelled, and nothing is sent.
     */
    private val editTextLauncher = registerForFragmentResult(
        RegularEditTextFragment.Contract,
        R.id.action_to_regularEditTextFragment
    ) {
        it?.let { (id, value) ->
            when (id) {
                R.string.phone -> {
                    vm.phone = value
                }

                R.string.mail -> {
                    vm.email = value
                }

                R.string.real_name -> {
                    vm.realName = value
                }

                R.string.id_card_number -> {
                    vm.idCardNumber = value
                }

                R.string.address -> {
                    vm.address = value
                }
            }
            // Runs for any non-null result, even one whose id matches no branch, so the whole
            // profile is uploaded again.
            putUserInfo()
        }
    }

    /**
     * Same flow as editTextLauncher, but for the date picker, where only the birthday key changes
     * a field.
     */
    private val editDateLauncher = registerForFragmentResult(
        RegularDatePickerFragment.Contract,
        R.id.action_to_regularDatePickerFragment
    ) {
        it?.let { (id, value) ->
            when (id) {
                R.string.birthday -> {
                    vm.birthday = value
                }
            }
            putUserInfo()
        }
    }

    /**
     * Every field starts as "", so the screen shows the not-set text until data arrives. authToken
     * can be changed only inside VM.
     */
    class VM : ViewModel() {
        var phone by StateFlowDelegate("")
        var email by StateFlowDelegate("")
        var realName by StateFlowDelegate("")
        var idCardNumber by StateFlowDelegate("")
        var birthday by StateFlowDelegate("")
        var address by StateFlowDelegate("")
        var authToken by StateFlowDelegate("")
            private set
    }

    private fun setAdapter() {
    }

    /**
     * Refreshes the bridge with the scope list "all", loads the user profile, stores it globally
     * and copies each field into the VM. Null fields become "".
     */
    private fun getUserInfo() = binding.run {
        launchWithLoading {

            RentalGlobalVariable.rentalBridge = BridgeHttpClient.getBridge(RentalGlobalVariable.accessToken, listOf("all"))

            RentalGlobalVariable.rentalUserInfo = UserHttpClient.getUserInfo("https://api.rental.example", RentalGlobalVariable.accessToken)

            vm.apply {
                phone = RentalGlobalVariable.rentalUserInfo?.phone ?: ""
                email = RentalGlobalVariable.rentalUserInfo?.email ?: ""
                realName = RentalGlobalVariable.rentalUserInfo?.realName ?: ""
                idCardNumber = RentalGlobalVariable.rentalUserInfo?.idNumber ?: ""
                birthday = RentalGlobalVariable.rentalUserInfo?.birthday ?: ""
                address = RentalGlobalVariable.rentalUserInfo?.address ?: ""

                // Document status strings from the profile drive the badge. A missing status is
                // passed as "" and falls through to the not-uploaded case.
                updateDocumentsButtonStatus(btnIdCard,
                    RentalGlobalVariable.rentalUserInfo?.idCardConfirmed ?: "",
                    context!!)
                updateDocumentsButtonStatus(btnLicense,
                    RentalGlobalVariable.rentalUserInfo?.drivingLicenseConfirmed ?: "",
                    context!!)
            }
        }
        refreshLayout.isRefreshing = false
    }

    /**
     * Maps a review status string to the button's look. "Approved" only sets the check and arrow
     * icons and leaves text and colour unchanged. "Pending" shows the reviewing text in the rental
     * blue, "Rejected" shows it in red, and any other value, such as "", shows "unupload" in red.
     */
    fun updateDocumentsButtonStatus(button: TextView, isConfirmed: String, context: Context) {
        when (isConfirmed) {
            "Approved" -> {
                button.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_rental_check_blue_circle_checked,
                    0,
                    R.drawable.ic_rental_arrow_right_gray,
                    0
                )
            }
            "Pending" -> {
                button.text = StringUtils.getString(R.string.reviewing)
                button.setTextColor(ContextCompat.getColor(context, R.color.blue_rental))
            }
            "Rejected" -> {
                button.text = StringUtils.getString(R.string.reviewing)
                button.setTextColor(Color.RED)
            }
            else -> {
                button.text = StringUtils.getString(R.string.unupload)
                button.setTextColor(Color.RED)
            }
        }
    }

    fun putUserInfo(){
        launchWithLoading {
            // Name and PhotoUrl are taken from the cached profile, not from the VM. With org.json,
            // putting a null value leaves the key out of the body.
            val jsonObject = JSONObject().apply {
                put("Name", RentalGlobalVariable.rentalUserInfo?.name)
                put("RealName", vm.realName)
                // Birthday and AuthToken are sent only when non-empty. An empty value leaves the
                // key out, rather than sending a blank string.
                if(vm.birthday.isNotEmpty()){
                    put("Birthday", vm.birthday)
                }
                put("IdNumber", vm.idCardNumber)
                put("PhotoUrl",  RentalGlobalVariable.rentalUserInfo?.photoUrl)
                if(vm.authToken.isNotEmpty()){
                    put("AuthToken", vm.authToken)
                }
                put("Address", vm.address)
            }
            val baseUrl = "https://api.rental.example"
            val token = RentalGlobalVariable.accessToken
            val bodyJson = jsonObject.toString()

            val result = UserHttpClient.putUserInfo(baseUrl,
                token,
                bodyJson)
            // On success, the profile is fetched again so the VM and badges show what the server
            // stored. On failure, only a log line is written, and the VM keeps the edited values.
            if (result){
                getUserInfo()
            }else{
                Log.e("YourFragment", "putUserInfo failed")
            }
        }
    }
}
