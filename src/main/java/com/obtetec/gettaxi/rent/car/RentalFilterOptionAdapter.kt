/*
 * Binds each row of a rental filter list, showing the option already chosen in `selected` and
 * opening a chooser when the row is tapped. Rows whose `startYear` is nonzero are year-range rows:
 * their label comes from `ProductionYearsRange`, and a tap opens a dialog with two NumberPickers.
 * Other rows find their choice by matching ids under fixed keys, and a tap opens a single-choice
 * dialog. `checkSelected` seeds `selectedOptionIndex` while binding, and `showDialog` uses it as
 * the checked entry and overwrites it on each pick. Outside "GeneralFilter", every option list
 * starts with an extra '不限' entry whose id is the string "null", so every stored index is shifted
 * by one.
 */
package com.obtetec.gettaxi.rent.car

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import com.example.myapplication.models.filter.AdvancedFilterSelected
import com.example.myapplication.models.filter.ProductionYearsSelected
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.databinding.ItemRentalFilterOptionsBinding
import com.obtetec.util.ViewBindingFilterListAdapter
import com.obtetec.util.getContext
import org.json.JSONObject

/**
 * `size` fixes the length of `selectedOptionIndex`, which is indexed by row position, so it must
 * be larger than the highest position bound.
 */
class RentalFilterOptionAdapter(
    val category: String,
    val filterFragment: RentalFilterFragment,
    size: Int,
    val selected: JSONObject
) :
    ViewBindingFilterListAdapter<TitleList, ItemRentalFilterOptionsBinding>() {

    //紀錄每個option被選的index
    val selectedOptionIndex = IntArray(size)

    override fun getItemBinding(parent: ViewGroup): ItemRentalFilterOptionsBinding {
        val layoutInflater = LayoutInflater.from(parent.context)
        return ItemRentalFilterOptionsBinding.inflate(layoutInflater, parent, false)
    }

    /**
     * Every item passes, whatever the constraint, so the list is never narrowed.
     */
    override fun filtering(constraint: Any?, item: TitleList): Boolean {
        return true
    }

    override fun onBindItemViewHolder(binding: ItemRentalFilterOptionsBinding, position: Int) {
        val item = getItem(position)

        // Zero means no year range is stored; `showYearPickerDialog` then falls back to the item's
        // full range.
        var selectedStartYear = 0
        var selectedEndYear = 0


        // A zero `startYear` marks an ordinary list row. All ten keys are tried in turn, so if
        // several keys match an item id, the last match sets the label and the stored index.
        if (item.startYear == 0) {
            checkSelected(item, position, "Distance", binding)
            checkSelected(item, position, "Order", binding)
            checkSelected(item, position, "Power", binding)
            checkSelected(item, position, "Category", binding)
            checkSelected(item, position, "CarType", binding)
            checkSelected(item, position, "Brand", binding)
            checkSelected(item, position, "Seats", binding)
            checkSelected(item, position, "Transmission", binding)
            checkSelected(item, position, "Year", binding)
            checkSelected(item, position, "EnergyType", binding)
        } else {
            // `getString` also succeeds when the value is an object. `optJSONObject` then returns
            // null for a plain string, and in that case the label is skipped.
            if (selected.has("ProductionYearsRange")
                && selected.getString("ProductionYearsRange").isNotEmpty()
            ) {
                val selectedYearRangeJson: JSONObject? =
                    selected.optJSONObject("ProductionYearsRange")

                if (selectedYearRangeJson != null) {
                    selectedStartYear = selectedYearRangeJson.optInt("StartYear")
                    selectedEndYear = selectedYearRangeJson.optInt("EndYear")
                    binding.textSelection.text = "$selectedStartYear ~ $selectedEndYear"
                }
            }

        }


        binding.textOptionTitle.text = item.title
        // The sub-header is shown only when `optionTitle` is non-null and non-empty; otherwise it
        // is removed from the layout.
        if (item.optionTitle?.isNotEmpty() == true && item.optionTitle != "") {
            binding.textTitle.visibility = View.VISIBLE
            binding.textTitle.text = item.optionTitle
        } else {
            binding.textTitle.visibility = View.GONE
        }

        // The lambda captures the year values read during this bind, so the picker reopens at the
        // stored range rather than the range last confirmed in a picker.
        binding.layoutOption.setOnClickListener {
            if (item.startYear != 0) {
                showYearPickerDialog(
                    getContext(binding),
                    binding,
                    item.startYear,
                    item.endYear,
                    selectedStartYear,
                    selectedEndYear
                )
                return@setOnClickListener
            }

            // Any exception thrown while building the arrays or the dialog is caught and dropped,
            // so the tap simply does nothing.
            try {
                val allOptionName: Array<String>
                val allOptionIDs: Array<String>
                val category: String

                // For example, a list [A, B] gives names [A, B] under "GeneralFilter" and ['不限',
                // A, B] with ids ["null", idA, idB] otherwise.
                if (this.category == "GeneralFilter") {
                    allOptionName = Array(item.list.size) { "" }
                    allOptionIDs = Array(item.list.size) { "" }
                    for (i in 0 until item.list.size) {
                        allOptionName[i] = item.list[i].name
                        allOptionIDs[i] = item.list[i].id
                    }
                } else {
                    allOptionName = Array(item.list.size + 1) { "" }
                    allOptionIDs = Array(item.list.size + 1) { "" }
                    allOptionName[0] = "不限"
                    allOptionIDs[0] = "null"
                    for (i in 0 until item.list.size) {
                        allOptionName[i + 1] = item.list[i].name
                        allOptionIDs[i + 1] = item.list[i].id
                    }
                }

                // The dialog title comes from the adapter category and the row position; positions
                // outside these mappings get an empty title.
                if (this.category == "Order") {
                    category = "Order"
                } else if(this.category == "Other"){
                    category = when (position) {
                        0 -> {
                            "Power"
                        }
                        1 -> {
                            "Category"
                        }
                        else -> ""
                    }
                }else if (this.category == "AdvancedFilter") {
                    category = when (position) {
                        0 -> {
                            "CarType"
                        }
                        1 -> {
                            "Brand"

                        }
                        2 -> {
                            "ProductionYears"
                        }
                        3 -> {
                            "Seats"

                        }
                        4 -> {
                            "Transmission"
                        }
                        else ->""
                    }
                } else {
                    category = ""
                }
                showDialog(
                    this.filterFragment,
                    category,
                    allOptionName,
                    allOptionIDs,
                    binding.root.context,
                    binding,
                    position
                )

            } catch (e: Exception) {
            }
        }
    }

    /**
     * Scans the item's options for the one whose id equals the stored value under `name`, then
     * sets the label and records its dialog index. For example, with list [A, B] and a stored id
     * of B, the index is 1 under "GeneralFilter" and 2 otherwise, matching B's slot after '不限'. If
     * nothing matches, the label and index are left unchanged.
     */
    fun checkSelected(
        item: TitleList,
        position: Int,
        name: String,
        binding: ItemRentalFilterOptionsBinding
    ) {
        // `has` runs first because `getString` throws when the key is absent.
        if (selected.has(name) && selected.getString(name).isNotEmpty()) {

            val value = selected.optString(name)
            for (index in 0 until item.list.size) {
                if (value == item.list[index].id) {
                    binding.textSelection.text = item.list[index].name
                    if (this.category == "GeneralFilter") {
                        selectedOptionIndex[position] = index
                    } else {
                        selectedOptionIndex[position] = index + 1
                    }
                }
            }

        }
    }


    /**
     * Opens a single-choice list of `strings` with the row's stored index pre-checked. A pick
     * dismisses the dialog, updates the label and the stored index, and may pass the matching id
     * to the fragment.
     */
    fun showDialog(
        filterFragment: RentalFilterFragment,
        title: String,
        strings: Array<String>,
        ids: Array<String>,
        context: Context,
        binding: ItemRentalFilterOptionsBinding,
        position: Int
    ) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)

        // `ids` and `strings` share indices, so `which` selects both the label and the id.
        builder.setSingleChoiceItems(strings, selectedOptionIndex[position]) { dialog, which ->
            selectedOptionIndex[position] = which
            dialog.dismiss()
            val selectedOption = strings[which]
            var selectedValue: String? = ids[which]
            binding.textSelection.text = selectedOption
            // Which fragment setter runs depends on the adapter's `category` property; any other
            // category only updates the label and the stored index.
            when (category) {
                "Order" -> {
                    // The "null" id of the '不限' entry becomes a real null, which clears that
                    // filter in the fragment.
                    selectedValue = if (selectedValue == "null") null else selectedValue
                    filterFragment.setSortMode(selectedValue)
                }
                "Brand" -> {
                    selectedValue = if (selectedValue == "null") null else selectedValue
                    filterFragment.setBrand(selectedValue)
                }
                "Year" -> {
                    selectedValue = if (selectedValue == "null") null else selectedValue
                    // An id that is not numeric also reaches `setYear` as null.
                    filterFragment.setYear(selectedValue?.toIntOrNull())
                }
                "EnergyType" -> {
                    selectedValue = if (selectedValue == "null") null else selectedValue
                    filterFragment.setEnergyType(selectedValue)
                }
            }

        }
        builder.show()
    }


    /**
     * Shows two pickers bounded by `startYear..endYear`; a zero selected value starts the start
     * picker at `startYear` and the end picker at `endYear`.
     */
    fun showYearPickerDialog(
        context: Context,
        binding: ItemRentalFilterOptionsBinding,
        startYear: Int,
        endYear: Int,
        selectedStartYear: Int,
        selectedEndYear: Int
    ) {
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.dialog_rental_years, null)

        val startYearPicker = dialogView.findViewById<NumberPicker>(R.id.startYearPicker)
        val endYearPicker = dialogView.findViewById<NumberPicker>(R.id.endYearPicker)

        startYearPicker.minValue = startYear
        startYearPicker.maxValue = endYear
        if (selectedStartYear == 0) {
            startYearPicker.value = startYear
        } else {
            startYearPicker.value = selectedStartYear
        }

        endYearPicker.minValue = startYear
        endYearPicker.maxValue = endYear
        if (selectedEndYear == 0) {
            endYearPicker.value = endYear
        } else {
            endYearPicker.value = selectedEndYear
        }

        // Confirming rewrites the label, for example "2015 ~ 2020", which is the same format the
        // bind step builds from `ProductionYearsRange`, and stores the range in the fragment's
        // advanced filter, which the reset clears.
        AlertDialog.Builder(context)
            .setView(dialogView)
            .setTitle("選擇年分")
            .setPositiveButton("確定") { dialog, _ ->
                // 處理選擇的年分範圍
                val selectedStartYear = startYearPicker.value
                val selectedEndYear = endYearPicker.value
                val result = "$selectedStartYear ~ $selectedEndYear"
                binding.textSelection.text = result
                val current = filterFragment.filterSelected ?: filterFragment.createDefaultFilter()
                filterFragment.filterSelected = current.copy(advancedFilter = (current.advancedFilter ?: AdvancedFilterSelected())
                    .copy(productionYearsRange = ProductionYearsSelected(selectedStartYear, selectedEndYear)))
                dialog.dismiss()
            }
            .setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }
}
