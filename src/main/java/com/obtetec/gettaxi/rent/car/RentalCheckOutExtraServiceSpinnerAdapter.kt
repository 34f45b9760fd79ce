/*
 * Spinner adapter that puts a disabled placeholder row at position 0 ahead of the given quantity
 * strings, shifting every real entry up by one. getItem and getCount apply the shift, and
 * setItemForSelection fills a row differently for the closed spinner and for its dropdown.
 */
package com.obtetec.gettaxi.rent.car

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.obtetec.gettaxi.R

class RentalCheckOutExtraServiceSpinnerAdapter(context: Context, list: ArrayList<String>) :
    ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list) {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: layoutInflater.inflate(
            R.layout.item_rental_checkout_extraservice_spinner, parent, false
        )
        // At position 0 getItem returns null, so the placeholder keeps whatever the inflated or
        // reused view already shows.
        getItem(position)?.let { selection ->
            setItemForSelection(view, selection, "getView")
        }
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The placeholder row is inflated fresh, and tapping it sends a back key down and up to
        // the root view.
        return if (position == 0) {
            layoutInflater.inflate(
                R.layout.item_rental_checkout_extraservice_spinner, parent, false
            ).apply {
                setOnClickListener {
                    parent.rootView.apply {
                        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
                    }
                }
            }
        } else {
            layoutInflater.inflate(
                R.layout.item_rental_checkout_extraservice_spinner, parent, false
            ).apply {
                getItem(position)?.let { selection ->
                    setItemForSelection(this, selection, "getDropDownView")
                }
            }
        }
    }

    /**
     * For example, with the list ["1"], position 1 returns "1" and position 0 returns null.
     */
    override fun getItem(position: Int) = if (position == 0) null else super.getItem(position - 1)

    override fun getCount() = super.getCount() + 1

    fun setItemForSelection(view: View, selection: String, type: String) {
        val textSelection = view.findViewById<TextView>(R.id.text_selection)
        val imageSelection = view.findViewById<ImageView>(R.id.image_selection)
        // The type label picks the style. The closed spinner shows num_already_choose with @num
        // replaced and the image visible, while dropdown rows show the bare value with the image
        // gone.
        if (type != "getView") {
            imageSelection.visibility = View.GONE
            textSelection.text = selection
        } else {
            textSelection.text =
                StringUtils.getString(R.string.num_already_choose)?.replace("@num", selection)
            imageSelection.visibility = View.VISIBLE
        }
    }

    override fun isEnabled(position: Int) = position != 0
}
