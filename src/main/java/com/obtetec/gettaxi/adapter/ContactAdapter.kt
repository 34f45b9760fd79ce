/*
 * Lists saved contacts (name and phone), filters them by words, and marks one selected contact
 * with a radio-style background. Selection is tracked by phone number in selectedContact, and
 * setSelected toggles it before redrawing the list. Delete removes the contact from ContactDb by
 * phone and then calls fragment.initAdapter so the list is rebuilt from the database.
 */
package com.obtetec.gettaxi.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.callcar.EditContactFragment
import com.obtetec.gettaxi.database.ContactDb
import com.obtetec.util.ArrayListFilterRecyclerAdapter
import com.obtetec.util.ClickableRecyclerView

class ContactAdapter(context: Context?, list: ArrayList<Contact>, var selectedContact: Contact?, var fragment: EditContactFragment, var clickListener: ClickableRecyclerView.OnItemClickListener) : ArrayListFilterRecyclerAdapter<ContactAdapter.Contact, ContactAdapter.ViewHolder>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_contact, parent, false)
        return ViewHolder(view)
    }

    // Every space-separated word of the constraint must occur in the contact name.
    override fun filter(constraint: CharSequence, item: Contact): Boolean {
        // Splitting "ab cd" gives "ab" and "cd", and both must appear in the name, with case
        // counted. Trailing empty pieces are dropped, so "" or "ab " add no empty word. An empty
        // constraint then leaves no words and every contact passes.
        val char = constraint.toString()
        val filter = char.split(Regex(" ")).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (s in ArrayList(listOf(*filter))) {
            if (!item.name.contains(s))
                return false
        }
        return true
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: Contact = getItem(position)
        holder.textTitle.text = item.name
        holder.textPhone.text = item.phone

        // Deletion is by phone, so every stored contact with that phone is affected. The database
        // is opened and closed around the single delete before the fragment rebuilds the adapter.
        holder.btnDelete.setOnClickListener {
            val contactDb = ContactDb(context)
            contactDb.open()
            contactDb.deleteByPhone(item.phone)
            contactDb.close()
            fragment.initAdapter()
        }
        holder.btnContact.setOnClickListener {
            // The position is the one captured when the row was bound.
            clickListener.onClick(it, position, holder.itemViewType)
        }
        // A row shows the selected radio only when its phone equals the selected contact's phone.
        // With no selection, every row shows the unselected radio.
        holder.btnContact.background = if (selectedContact != null) {
            if (item.phone == selectedContact!!.phone) context.resources.getDrawable(R.drawable.ic_radio_button) else context.resources.getDrawable(R.drawable.ic_radio_unselected)
        } else context.resources.getDrawable(R.drawable.ic_radio_unselected)
    }

    /**
     * Passing the contact that is already selected (same phone) clears the selection; a different
     * contact replaces it. While a contact is selected, the argument must be non-null because it
     * is dereferenced with !!.
     */
    fun setSelected(contact: Contact?) {
        if (selectedContact != null) {
            if (contact!!.phone == selectedContact!!.phone) selectedContact = null else selectedContact = contact
        } else selectedContact = contact
        notifyDataSetChanged()
    }

    class Contact(val name: String, val phone: String)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textTitle: TextView = view.findViewById(R.id.text_title)
        val textPhone: TextView = view.findViewById(R.id.text_phone)
        val btnContact: TextView = view.findViewById(R.id.btn_contact)
        val btnDelete: TextView = view.findViewById(R.id.btn_delete)
    }

}
