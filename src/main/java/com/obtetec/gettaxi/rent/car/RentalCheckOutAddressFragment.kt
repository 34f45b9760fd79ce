/*
 * Shows a list of pickup and return locations, lets the user pick one and confirm it in a dialog,
 * then returns it as a fragment result. Contract.parseRequest packs the list and the current
 * choice into the arguments. initViewModel unpacks them into vm and the parent's ViewModel. The
 * adapter reports a row tap, and the fragment confirms it, writes parentVm, sets the result and
 * goes back. initViewModel must run before setupRecyclerView, because the adapter reads
 * parentVm.selectedCarLocation when it is built.
 */
package com.obtetec.gettaxi.rent.car

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.myapplication.models.car.RentalLocation
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.databinding.FragmentRentalCheckoutAddressBinding
import com.obtetec.gettaxi.databinding.ItemRentalCarLocationRadioSelectBinding
import com.obtetec.util.FragmentResultContract
import com.obtetec.util.MyDialog
import com.obtetec.util.binding
import com.obtetec.util.setResult

class RentalCheckOutAddressFragment : BaseRentFragment() {
    override val showBottomBar: Boolean? = false // 不顯示BottomBar
    val binding: FragmentRentalCheckoutAddressBinding by binding()
    val vm: VM by viewModels() // 本Fragment ViewModel
    /**
     * Scoped to the parent fragment, so the chosen location is shared with RentalOrderFragment
     * rather than kept here.
     */
    val parentVm: RentalOrderFragment.VM by viewModels(ownerProducer = { requireParentFragment() }) // 取得上層ViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        setupRecyclerView()
        setListener()
    }

    private fun initViewModel() {
        // A missing or wrongly typed list falls back to an empty list, which shows no rows. A
        // missing current choice leaves parentVm untouched.
        vm.rentalLocations.value = arguments?.getSerializable("rentalLocations") as? ArrayList<RentalLocation> ?: emptyList()
        (arguments?.getSerializable("selectedCarLocation") as? RentalLocation)?.let { parentVm.selectedCarLocation = it }
    }

    fun setupRecyclerView()
    {
        // The adapter starts with the parent's current choice so that row is checked on first
        // display.
        val adapter =
            RentalLocationRadioAdapter(parentVm.selectedCarLocation) { location ->
                showDialog(
                    "取車與還車地點", "確定選擇此地點？", true, arrayOf(
                        getString(R.string.confirm) to MyDialog.OnClickListener { dlg, _ ->
                            parentVm.selectedCarLocation = location
                            // Uses the same key that Contract.parseResult reads back.
                            setResult(bundleOf("selectedCarLocation" to location))
                            dlg.dismiss()
                            // Leaves only after the result is set, so the caller sees the
                            // confirmed location.
                            requireActivity().onBackPressed()
                        },
                        getString(R.string.cancel) to MyDialog.OnClickListener { dlg, _ ->
                            (binding.recyclerHome.adapter as? RentalLocationRadioAdapter)?.apply {
                                selected = parentVm.selectedCarLocation
                                notifyDataSetChanged()
                            }
                            dlg.dismiss()
                        }))
            }
        binding.recyclerHome.adapter = adapter
        // Submits a one-time snapshot; later changes to vm.rentalLocations are not observed.
        adapter.submitList(vm.rentalLocations.value?: emptyList())
    }
    private fun setListener()
    {
        binding.btnClose.setOnClickListener { requireActivity().onBackPressed() }
    }

    class VM : ViewModel() {
        val rentalLocations: MutableLiveData<List<RentalLocation>> = MutableLiveData(emptyList()) // 可選取車地點列表
    }

    companion object

    object Contract: FragmentResultContract<Pair<List<RentalLocation>, RentalLocation>, RentalLocation?>() {
        /**
         * The list is copied into an ArrayList so the bundle can store it as Serializable. The
         * keys match those read in initViewModel.
         */
        override fun parseRequest(input: Pair<List<RentalLocation>, RentalLocation>): Bundle = bundleOf("rentalLocations" to ArrayList(input.first), "selectedCarLocation" to input.second)
        /**
         * Yields null when there is no result bundle or the value is not a RentalLocation.
         */
        override fun parseResult(bundle: Bundle?): RentalLocation? = bundle?.getSerializable("selectedCarLocation") as? RentalLocation
    }

    /**
     * selected is one shared field for all rows, which makes the rows behave as a single radio
     * group.
     */
    class RentalLocationRadioAdapter(var selected: RentalLocation?, val onSelect: (RentalLocation) -> Unit) :
        ListAdapter<RentalLocation, RentalLocationRadioAdapter.VH>(Diff) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val binding = ItemRentalCarLocationRadioSelectBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VH(binding)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = getItem(position)
            holder.bind(item)
        }

        inner class VH(val binding: ItemRentalCarLocationRadioSelectBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(item: RentalLocation) {
                binding.apply {
                    textDeliveryName.text = item.name
                    textDeliveryAddress.text = item.address
                    textDeliveryFee.text = if (item.fee > 0) "${item.fee} 元" else "免費"
                    // Compares with RentalLocation equality, so an equal but distinct instance
                    // still shows as checked.
                    btnSelect.isChecked = (item == this@RentalLocationRadioAdapter.selected)
                    layoutLocationRadioSelect.setOnClickListener {
                        this@RentalLocationRadioAdapter.selected = item
                        // Rebinds every row so the previously checked row is cleared. For example,
                        // if row 0 was checked and row 2 is tapped, row 0 rebinds unchecked and
                        // row 2 rebinds checked.
                        this@RentalLocationRadioAdapter.notifyDataSetChanged()
                        onSelect(item)
                    }
                }
            }
        }

        object Diff : DiffUtil.ItemCallback<RentalLocation>() {
            /**
             * Identity is by id, while content changes are detected through full equality.
             */
            override fun areItemsTheSame(old: RentalLocation, new: RentalLocation): Boolean = old.id == new.id
            override fun areContentsTheSame(old: RentalLocation, new: RentalLocation): Boolean = old == new
        }
    }

}
