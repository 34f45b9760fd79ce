/*
 * Runs a rental-car filter screen that takes the current filter as JSON under "filter_json", keeps
 * an editable copy in filterSelected, and sends the edited copy back under the same key. Contract
 * encodes the request and decodes the result for the calling screen. init decodes the argument, or
 * falls back to a default filter, and then builds every list adapter from that copy. Each setter
 * replaces filterSelected with a modified immutable copy, so the show button always returns the
 * latest state. The reset button rewrites the copy first and then rebuilds all the adapters so
 * their displayed selections follow it.
 */
package com.obtetec.gettaxi.rent.car

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.example.myapplication.models.filter.FilterSelected
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.databinding.FragmentRentalFilterBinding
import com.obtetec.util.FragmentResultContract
import com.obtetec.util.binding
import com.obtetec.util.finish
import com.obtetec.util.setResult
import java.util.Calendar
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

class RentalFilterFragment : BaseRentFragment() {
    companion object{
        /**
         * One shared Json instance is used for both encoding and decoding. ignoreUnknownKeys skips
         * keys that FilterSelected does not declare, and encodeDefaults writes fields still at
         * their default values, so the receiver sees every field.
         */
        @JvmField
        val json = Json { ignoreUnknownKeys = true
            encodeDefaults = true
        }
    }

    /**
     * The request and the result both travel as a FilterSelected serialized under "filter_json",
     * which must match the key that init reads and that btnShow writes.
     */
    object Contract : FragmentResultContract<FilterSelected?, FilterSelected>() {
        override fun parseRequest(input: FilterSelected?): Bundle {
            // A null input is sent as an empty string, which init treats like a missing argument
            // and replaces with the default filter.
            return bundleOf("filter_json" to (input?.let { json.encodeToString(it) }.orEmpty()))
        }

        override fun parseResult(bundle: Bundle?): FilterSelected? {
            val s = bundle?.getString("filter_json")
            // A missing payload, a blank payload and JSON that fails to decode all come back as
            // null instead of throwing.
            return if (!s.isNullOrBlank()) {
                try {
                    json.decodeFromString<FilterSelected>(s)
                } catch (_: Exception) {
                    null
                }
            } else null
        }
    }


    /**
     * The adapters are assigned only in setAdapter, so reading any of them before the first
     * setAdapter call throws UninitializedPropertyAccessException.
     */
    lateinit var orderAdapter: RentalFilterOptionAdapter//排序
    lateinit var priceAdapter: RentalFilterEditTextAdapter//價格
    lateinit var seatAdapter: RentalFilterSwitchAdapter//座位
    lateinit var brandAdapter: RentalFilterOptionAdapter//廠牌
    lateinit var yearAdapter: RentalFilterOptionAdapter//年份
    lateinit var energyAdapter: RentalFilterOptionAdapter//能源
    val binding: FragmentRentalFilterBinding by binding()
    /**
     * This stays null only until init runs. Every setter falls back to createDefaultFilter when it
     * is null.
     */
    var filterSelected :FilterSelected?=null




override var showBottomBar:Boolean? = false
    /**
     * Each name becomes both the id and the label of an option, listed after the "null" no-limit
     * entry. An empty list shows only that entry.
     */
    var brandNames :List<String> = emptyList()



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        setListener()
    }

    private fun setListener() {
        binding.apply {
            btnClose.setOnClickListener {
                requireActivity().onBackPressed()
            }


            btnReduction.setOnClickListener {
                // The reset must update filterSelected before setAdapter runs, because the rebuilt
                // adapters read their initial selections from it.
                reductionKeepBase()
                setAdapter()
            }
           btnShow.setOnClickListener {
                // When filterSelected is null, an empty string is sent, and parseResult turns that
                // into null.
                val result = filterSelected?.let { json.encodeToString(it) }.orEmpty()
                 setResult(this@RentalFilterFragment, bundleOf("filter_json" to result))
                 finish(this@RentalFilterFragment)
            }

        }
    }

    private fun init() {
        // A blank or missing argument and undecodable JSON both end in the default filter, so
        // filterSelected is never null after init.
        arguments?.getString("filter_json")?.takeIf { it.isNotBlank() }
            ?.let {
                filterSelected = try {
                    json.decodeFromString<FilterSelected>(it)
                } catch (e: Exception) {
                    createDefaultFilter()
                }
            }
            ?: run {
                filterSelected = createDefaultFilter()
            }

        launchWithLoading {
            setAdapter()
        }



    }

    // 建立預設篩選物件
    fun createDefaultFilter(): FilterSelected {
        // The seventh argument holds the sort mode, the same slot that reductionKeepBase resets to
        // "NearestFirst".
        return FilterSelected(null, null, null, false, "", "", "NearestFirst")
    }

    // 排序回到預設，並清除第 14、17 個欄位，其餘欄位保留
    fun reductionKeepBase() {
        val current = filterSelected ?: createDefaultFilter()
        // copy is called with all eighteen components in order, so the arguments must line up
        // exactly with FilterSelected's constructor. The seventh position gets "NearestFirst", and
        // the fourteenth and seventeenth get null.
        filterSelected = current.copy(
            current.component1(), current.component2(), current.component3(), current.component4(),
            current.component5(), current.component6(), "NearestFirst", current.component8(),
            current.component9(), current.component10(), current.component11(), current.component12(),
            current.component13(), null, current.component15(), current.component16(), null,
            current.component18()
        )
    }




    fun setSortMode(mode: String?) {
        // mode: "NearestFirst" / "CheapestFirst" / "MostExpensiveFirst" / "OptimalMatch"
        val current = filterSelected ?: createDefaultFilter()
        // A null mode falls back to "NearestFirst", so this setter never stores a null sort mode.
        filterSelected = current.copy(sortMode = mode ?: "NearestFirst")
    }

    fun setMinPrice(price: Int?) {
        val current = filterSelected ?: createDefaultFilter()
        filterSelected = current.copy(minPrice = price)
    }

    fun setMaxPrice(price: Int?) {
        val current = filterSelected ?: createDefaultFilter()
        filterSelected = current.copy(maxPrice = price)
    }

    fun toggleSeat(seatValue: Int, isChecked: Boolean) {
        val current = filterSelected ?: createDefaultFilter()
        // For example, with seats [4, 5], toggleSeat(6, true) gives [4, 5, 6], and calling it
        // again adds no duplicate. Removing both 4 and 5 from [4, 5] leaves an empty list, which
        // is stored as null, so "no seat filter" has a single form.
        val list = current.seat.orEmpty().toMutableList()
        if (isChecked) {
            if (!list.contains(seatValue)) list.add(seatValue)
        } else {
            list.remove(seatValue)
        }
        filterSelected = current.copy(seat = if (list.isEmpty()) null else list)
    }

    fun setBrand(brand: String?) {
        val current = filterSelected ?: createDefaultFilter()
        // "null" is the id of the brand list's no-limit option, so choosing that option, or
        // passing a blank string, stores null.
        filterSelected = current.copy(brand = brand?.takeIf { it.isNotBlank() && it != "null" })
    }

    fun setYear(year: Int?) {
        // null/0 視為不限
        val current = filterSelected ?: createDefaultFilter()
        // For example, setYear(0) and setYear(null) both store null, while setYear(2020) stores
        // 2020.
        filterSelected = current.copy(year = if (year == null || year == 0) null else year)
    }

    fun setEnergyType(type: String?) {
        // null、空白或等於 "null" 視為不限
        val current = filterSelected ?: createDefaultFilter()
        filterSelected = current.copy(energyType = type?.takeIf { it.isNotBlank() && it != "null" })
    }


    private fun setAdapter() {
        binding.apply {
            // fs is read once, so every adapter is built from the same snapshot of the filter.
            var fs = filterSelected ?: createDefaultFilter()
            //排序
            val list = arrayListOf(
                IdNameList("NearestFirst", "距離較近"),
                IdNameList("CheapestFirst", "價格：由低到高"),
                IdNameList("MostExpensiveFirst", "價格：由高到低"),
                IdNameList("OptimalMatch", "最佳匹配")
            )
            val itemList = TitleList("","排序", list,0, 0)
            // Each option adapter receives a JSONObject keyed by its own name that holds the
            // current value. Brand, Year and EnergyType turn null into an empty string through
            // orEmpty.
            val orderSelected = JSONObject().put("Order",fs.sortMode)
            orderAdapter = RentalFilterOptionAdapter("Order",this@RentalFilterFragment,1,orderSelected)
            orderAdapter.submitList(listOf(itemList))
            recyclerOrder.adapter = orderAdapter

            priceAdapter = RentalFilterEditTextAdapter(this@RentalFilterFragment,fs)
            priceAdapter.submitList(listOf("最低價","最高價"))
            recyclerPriceRange.adapter = priceAdapter

            // Seat numbers are converted to strings to match the ItemSwitch ids "4" to "7", so a
            // stored seat value outside those has no switch to show it.
            seatAdapter = RentalFilterSwitchAdapter("Seat",this@RentalFilterFragment,fs.seat?.map { it.toString() }.orEmpty().filter { it.isNotBlank() }.toCollection(ArrayList()))
            seatAdapter.submitList(
                arrayOf(
                    ItemSwitch("4","",null,"4人座"),
                    ItemSwitch("5","",null,"5人座"),
                    ItemSwitch("6","",null,"6人座"),
                    ItemSwitch("7","",null,"7人以上")
                ).toList()
           )
            recyclerGeneralFilter.adapter = seatAdapter

            ///廠牌
            val brandList = arrayListOf(IdNameList("null", "不限"))
            for (name in brandNames) brandList.add(IdNameList(name, name))
            val brandItem = TitleList("","廠牌", brandList,0, 0)
            val itemJsonMeta = JSONObject().put("Brand",fs.brand.orEmpty())
            brandAdapter = RentalFilterOptionAdapter("Brand",this@RentalFilterFragment,1,itemJsonMeta)
            brandAdapter.submitList(listOf(brandItem))
            recyclerFeatures.adapter = brandAdapter

            ///年份
            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            val yearList = arrayListOf(IdNameList("null", "不限年份"))
            // The range runs from currentYear down to currentYear - 40 inclusive, giving 41 year
            // entries after the no-limit entry.
            for (y in currentYear downTo (currentYear - 40)) {
                yearList.add(IdNameList(y.toString(), y.toString()))
            }
            val yearItem = TitleList("","年份", yearList,0, 0)
            val yearSelected = JSONObject().put("Year",fs.year?.toString().orEmpty())
            yearAdapter = RentalFilterOptionAdapter("Year",this@RentalFilterFragment,1,yearSelected)
            yearAdapter.submitList(listOf(yearItem))
            recyclerAdvancedFilter.adapter = yearAdapter

           ///能源
            val energyList = arrayListOf(IdNameList("null", "不限能源"),IdNameList("汽油","汽油"),IdNameList("油電混合","油電混合"),
                IdNameList("電動","電動"))
            val energyItem = TitleList("","能源", energyList,0, 0)
            val energyTypeSelected = JSONObject().put("EnergyType",fs.energyType.orEmpty())
            energyAdapter = RentalFilterOptionAdapter("EnergyType",this@RentalFilterFragment,1,energyTypeSelected)
            energyAdapter.submitList(listOf(energyItem))
            recyclerOtherFilter.adapter = energyAdapter
        }
    }
}
