/*
 * Picks the rider for a call made for someone else: lists the contacts saved in ContactDb, filters
 * them by the search words, and marks one as selected. A new contact can be typed in
 * (NewContactFragment) or taken from the phone's address book once READ_CONTACTS is granted; both
 * are saved and selected. Next hands the selected contact (or null) to the callback and closes.
 * initAdapter rebuilds the list from the database; ContactAdapter calls it after a delete.
 */
package com.obtetec.gettaxi.callcar

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.obtetec.gettaxi.BaseFragment
import com.obtetec.gettaxi.adapter.ContactAdapter
import com.obtetec.gettaxi.database.ContactDb
import com.obtetec.gettaxi.databinding.FragmentEditContactBinding
import com.obtetec.util.ClickableRecyclerView

class EditContactFragment : BaseFragment() {
    lateinit var binding: FragmentEditContactBinding
    var adapter: ContactAdapter? = null
    var selectedContact: ContactAdapter.Contact? = null
    var callBackData: Callback? = null
    var selectedPhone: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentEditContactBinding.inflate(inflater)
        setListener()
        init()
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The permission button is only needed while the address book cannot be read.
        binding.btnPermission.visibility = if (hasContactPermission()) View.GONE else View.VISIBLE
        binding.btnContactList.visibility = if (hasContactPermission()) View.VISIBLE else View.GONE
    }

    private fun setListener() {
        binding.btnClose.setOnClickListener { finish() }
        binding.btnNext.setOnClickListener {
            callBackData?.callback(selectedContact)
            finish()
        }
        binding.btnAddContact.setOnClickListener {
            val f = NewContactFragment()
            f.setCallback(object : NewContactFragment.Callback {
                override fun callback(contact: ContactAdapter.Contact?) {
                    if (contact != null) selectedContact = contact
                    initAdapter()
                }
            })
            startFragment(f, "newContactFragment")
        }
        binding.btnPermission.setOnClickListener {
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), REQUEST_CONTACT_PERMISSION)
        }
        binding.btnContactList.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQUEST_PICK_CONTACT)
        }
        binding.editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                adapter?.filter(s)
            }
        })
    }

    private fun init() {
        // The caller passes the phone of the rider chosen before, if any.
        selectedPhone = arguments?.getString("phone")
        binding.recycler.layoutManager = LinearLayoutManager(activity)
        initAdapter()
    }

    fun initAdapter() {
        val db = ContactDb(app)
        db.open()
        val list = db.getAll()
        db.close()
        if (selectedContact == null && !selectedPhone.isNullOrEmpty()) selectedContact = list.firstOrNull { it.phone == selectedPhone }
        // A selection whose contact was deleted is dropped.
        if (selectedContact != null && list.none { it.phone == selectedContact!!.phone }) selectedContact = null
        adapter = ContactAdapter(activity, list, selectedContact, this, object : ClickableRecyclerView.OnItemClickListener {
            override fun onClick(view: View, position: Int, id: Int) {
                val item = adapter!!.getItem(position)
                adapter!!.setSelected(item)
                selectedContact = adapter!!.selectedContact
            }
        })
        binding.recycler.adapter = adapter
        binding.layoutRecycler.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        if (binding.editSearch.length() > 0) adapter!!.filter(binding.editSearch.text)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CONTACT_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            binding.btnPermission.visibility = View.GONE
            binding.btnContactList.visibility = View.VISIBLE
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK_CONTACT || resultCode != Activity.RESULT_OK || data?.data == null) return
        val cursor = app.contentResolver.query(data.data!!, arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null) ?: return
        cursor.use {
            if (!it.moveToFirst()) return
            val name = it.getString(0) ?: ""
            // Spaces and dashes of the address book format are dropped, so "0912-345 678" is
            // stored as "0912345678".
            val phone = (it.getString(1) ?: "").replace(Regex("[\\s-]"), "")
            if (phone.isEmpty()) return
            val contact = ContactAdapter.Contact(name, phone)
            val db = ContactDb(app)
            db.open()
            if (db.getContactByPhone(phone) == null) db.insert(contact) else db.updateName(phone, name)
            db.close()
            selectedContact = contact
            initAdapter()
        }
    }

    private fun hasContactPermission(): Boolean =
        ContextCompat.checkSelfPermission(app, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED

    fun setCallback(callback: Callback) {
        callBackData = callback
    }

    /**
     * Receives the selected contact, or null when none is selected.
     */
    interface Callback {
        fun callback(contact: ContactAdapter.Contact?)
    }

    companion object {
        const val REQUEST_CONTACT_PERMISSION = 920
        const val REQUEST_PICK_CONTACT = 921
    }
}
