/*
 * Lets the user type an address, shows suggestions fetched through RentalMapRepository, and hands
 * the chosen RentalAddress back to the caller as a fragment result. Typing drives autocomplete(),
 * which swaps a loading indicator for the suggestion list. Tapping a suggestion resolves its
 * nextUrl through getAddressFromPlaceId into setAddressResult, and a pick on the map screen
 * arrives through addressMapLauncher. Both paths end in goAddressConfirm, which publishes
 * vm.address and closes the screen. The isListClicked flag links setAddressResult and the text
 * watcher so that the text change it makes after a tap does not start a new search.
 */
package com.obtetec.gettaxi.rent.address

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.data.AutoCompleteResult
import com.obtetec.gettaxi.data.RentalAddress
import com.obtetec.gettaxi.databinding.FragmentRentalAddressAddBinding
import com.obtetec.gettaxi.rent.Repository.RentalMapRepository
import com.obtetec.util.ClickableRecyclerView
import com.obtetec.util.FragmentResultContract
import com.obtetec.util.MapApiType
import com.obtetec.util.binding
import com.obtetec.util.finish
import com.obtetec.util.hideKeyboard
import com.obtetec.util.registerForFragmentResult
import com.obtetec.util.setResult
import com.obtetec.util.showKeyboard
import kotlinx.coroutines.Job
import org.json.JSONObject

class RentalAddressAddFragment : BaseRentFragment() {

    val binding by binding<FragmentRentalAddressAddBinding>()

    /**
     * The caller's input is stored under the "address" key, the same key that init reads. The
     * result is read back from that key with a safe cast, so a missing or differently typed value
     * yields null.
     */
    object Contract : FragmentResultContract<Any?, RentalAddress?>() {
        override fun parseRequest(input: Any?): Bundle = bundleOf("address" to input)
        override fun parseResult(result: Bundle?): RentalAddress? =
            result?.getSerializable("address") as? RentalAddress
    }

    val vm: VM by viewModels()
    /**
     * Holds the address picked so far; goAddressConfirm returns whatever is here, including null.
     */
    class VM: ViewModel() {
        val address = MutableLiveData<RentalAddress?>(null)
    }

    /**
     * Replaced with a fresh list by every successful search; the empty initial list is what the
     * adapter shows first.
     */
    private var autocompleteList: ArrayList<AutoCompleteResult>  = arrayListOf()
    lateinit var autocompleteAdapter: RentalPlaceAutoCompleteArrayListAdapter
    /**
     * Overwritten only by a non-blank second element of a Pair argument; otherwise it keeps the
     * empty string.
     */
    var type: String? = ""

    override val showBottomBar: Boolean?
        get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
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

    /**
     * Set just before a tapped suggestion's address is written into the field, so the text watcher
     * skips exactly that change, then resets itself.
     */
    private var isListClicked: Boolean = false

    private var searchJob: Job? = null

    private fun setListener() {

        // ---- Toolbar 關閉 ----
        binding.btnClose.setOnClickListener {
            finish(this)
        }

        // ---- Address 輸入變化 ----
        binding.editAddress.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                if (isListClicked) {
                    isListClicked = false
                    return
                }
                // Every non-empty change launches its own search, so typing "abc" starts three
                // requests, each cancelling the one before. Clearing the field hides the list instead.
                searchJob?.cancel()
                if (text.isNotEmpty()) {
                    searchJob = autocomplete(text.toString())
                } else {
                    showAutoCompleteList(false)
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // ---- Autocomplete 點擊事件（重點） ----
        binding.listAutocomplete.setOnItemClickListener(object : ClickableRecyclerView.OnItemClickListener {
            override fun onClick(view: View?, position: Int, type: Int) {
                // The adapter only ever receives AutoCompleteResult lists from this class, which
                // makes the cast hold.
                val item = autocompleteAdapter.currentList[position] as AutoCompleteResult

                val url = item.nextUrl
                // An item without a nextUrl does nothing.
                if (!url.isNullOrEmpty()) {
                    requireActivity().hideKeyboard()
                    getAddressFromPlaceId(item)
                }
            }
        })

        // ---- 從地圖新增地址 ----
        binding.textAddAddressFromMap.setOnClickListener {
            launchCreated {

                // With an empty field, the map opens with a (null, "") pair and no preset address.
                if (binding.editAddress.text.isNullOrEmpty()) {
                    addressMapLauncher.launch(R.id.action_to_addressMapSelectedFragment,  (null to ""))
                } else {
                    try {
                        val geocode = RentalMapRepository.getGeocode(binding.editAddress.text.toString())
                        RentalAddress(JSONObject(geocode.toString()))
                        // The map is preset with the full address resolved from the first
                        // suggestion's nextUrl. If the list is empty or that URL is empty, the map
                        // does not open.
                        if (autocompleteAdapter.currentList.isNotEmpty()){
                            var url = autocompleteAdapter.currentList[0].nextUrl
                            if (!(url.isNullOrEmpty())) {
                                val result =  RentalMapRepository.getAddressFromPlaceIdUrl(url)
                                val jsonResponse = JSONObject(result.toString())
                                addressMapLauncher.launch(R.id.action_to_addressMapSelectedFragment, (RentalAddress(jsonResponse) to ""))
                            }
                        }
                    } catch (e: Exception) {
                        // Any geocode, lookup or JSON failure is only logged, and the map stays
                        // closed.
                        Log.e("AddressAddFragment", "Error fetching address", e)
                    }
                }
            }
        }
    }



    private fun init() {
        // Must run before any autocomplete call, because autocomplete submits to this adapter.
        initAutoCompleteListAdapter()
        val arg = arguments?.getSerializable("address")
        // Example: a Pair("12 Main St", "") fills the field and searches, while the blank hint
        // leaves type unchanged. A RentalAddress fills the field without searching. Any other
        // value is ignored.
        when (arg) {
            is Pair<*, *> -> {
                val txt   = (arg.first as? CharSequence)?.toString()?.takeIf { it.isNotBlank() }
                val hint  = (arg.second as? String)?.takeIf { it.isNotBlank() }
                if (hint != null) type = hint
                txt?.let {
                    binding.editAddress.setText(it, false)
                    autocomplete(it)
                }
            }
            is RentalAddress -> {
                vm.address.value = arg
                binding.editAddress.setText(arg.address, false)
            }
            is CharSequence -> {
                val seed = arg.toString()
                if (seed.isNotBlank()) {
                    binding.editAddress.setText(seed, false)
                    autocomplete(seed)
                }
            }
        }
        binding.editAddress.showKeyboard()
    }


    /**
     * A non-null address from the map screen becomes the selection and is returned at once. A null
     * result leaves this screen as it was.
     */
    val addressMapLauncher = registerForFragmentResult(AddressMapSelectedFragment.Contract) {
        if (it != null) {
            vm.address.value = it
            binding.editAddress.setText(it.address, false)
            goAddressConfirm()
        }
    }

    fun initAutoCompleteListAdapter() {
        autocompleteAdapter = RentalPlaceAutoCompleteArrayListAdapter()
        autocompleteAdapter.submitList(autocompleteList)
        binding.listAutocomplete.adapter = autocompleteAdapter
    }

    /**
     * Both branches hide the loading indicator and keep the "add from map" text visible, so the
     * user always has a way out.
     */
    internal fun showAutoCompleteList(isShown: Boolean) {
        if (isShown) {
            binding.listAutocomplete.visibility = View.VISIBLE
            binding.viewAddAddressFromMap.visibility = View.VISIBLE
        } else {
            binding.listAutocomplete.visibility = View.GONE
            binding.viewAddAddressFromMap.visibility = View.GONE
        }
        binding.loadingProgress.visibility = View.GONE
        binding.textAddAddressFromMap.visibility = View.VISIBLE
    }

    /**
     * ★ 使用 RentalMapRepository 進行自動完成搜尋
     */
    fun autocomplete(address: String): Job = launch {
        // Everything except the loading indicator is hidden until the response is handled.
        try {
            // 顯示載入動畫
            binding.loadingProgress.visibility = View.VISIBLE
            binding.viewAddAddressFromMap.visibility = View.GONE
            binding.textAddAddressFromMap.visibility = View.GONE
            binding.listAutocomplete.visibility = View.GONE

            val result = RentalMapRepository.getAutoComplete(address)

            val jsonResponse = JSONObject(result.toString())
            // Results is read as the suggestion array; a missing key throws and lands in the
            // catch.
            autocompleteList = AutoCompleteResult.initByJsonArray(
                requireActivity().application as TaxiApp,
                jsonResponse.getJSONArray("Results"),
                MapApiType.tmc
            )

            // 無結果時加入 NoResultsNext 項目
            if (autocompleteList.isEmpty()) {
                // With zero matches, one entry carrying the typed text and the response's
                // NoResultsNext value is shown instead of an empty list.
                autocompleteList.add(
                    AutoCompleteResult(
                        address,
                        jsonResponse.getString("NoResultsNext"),
                        ""
                    )
                )
            }

            autocompleteAdapter.submitList(autocompleteList)
            showAutoCompleteList(true)

        } catch (_: Exception) {
            // Network or parse failures simply hide the list; no error is shown.
            showAutoCompleteList(false)
        }
    }

    /**
     * ★ 使用 RentalMapRepository 從 placeId URL 取得完整地址
     */
    fun getAddressFromPlaceId(autoCompleteResult: AutoCompleteResult) {
        launch {
            // A null nextUrl ends the job quietly. Failures below are swallowed too, so the screen
            // stays open with the text unchanged.
            val url = autoCompleteResult.nextUrl ?: return@launch

            try {
                val result =
                    RentalMapRepository.getAddressFromPlaceIdUrl(url)

                val jsonResponse = JSONObject(result.toString())
                setAddressResult(jsonResponse)

            } catch (_: Exception) { }
        }
    }

    /**
     * ★ 將查詢到的 RentalAddress 更新至 ViewModel 與 UI
     */
    fun setAddressResult(jsonResponse: JSONObject) {
        vm.address.value = RentalAddress(jsonResponse)
        vm.address.value?.let {
            // The field shows the display form of the address, not the address field that init
            // uses.
            isListClicked = true
            binding.editAddress.setText(it.display)
        }
        showAutoCompleteList(false)
        goAddressConfirm()
    }

    fun goAddressConfirm() {
        val addr = vm.address.value
        // Stored under "address", the key Contract.parseResult reads on the caller's side.
        setResult(bundleOf("address" to addr))

        finish(this)
    }

    companion object
}
