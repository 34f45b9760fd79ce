/*
 * Collects a contact name and phone number, checks them, can save the contact locally, and passes
 * the result to a registered callback before closing. onCreateView inflates the binding before
 * wiring listeners, because the listeners read its views. The Next button shows a dismissable
 * dialog for the first failed check and stops there. setCallback must be called before Next is
 * pressed, since the callback is dereferenced with !!.
 */
package com.obtetec.gettaxi.callcar

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obtetec.gettaxi.BaseFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.adapter.ContactAdapter
import com.obtetec.gettaxi.database.ContactDb
import com.obtetec.gettaxi.databinding.FragmentNewContactBinding
import com.obtetec.util.JDialog

class NewContactFragment:BaseFragment() {
    lateinit var binding: FragmentNewContactBinding
    var callBackData:Callback?=null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentNewContactBinding.inflate(inflater)
        setListener()
        init()
        return binding.root
    }


    private fun setListener(){
        binding.btnClose.setOnClickListener {
            finish()
        }
        binding.btnNext.setOnClickListener {
            // Checks run in order, so an empty name is reported even when the phone is also empty.
            if (binding.editName.length() == 0){
                JDialog.showDialog(activity,app.getString(R.string.note),app.getString(R.string.map_main_address_contact_add_contact_name_hint),-1,
                    *arrayOf(app.getString(R.string.understand), DialogInterface.OnClickListener { di, i -> di.dismiss() }))
                return@setOnClickListener
            }
            if (binding.editPhone.length() == 0){
                JDialog.showDialog(activity,app.getString(R.string.note),app.getString(R.string.booking_contact_phone_hint),-1,
                    *arrayOf(app.getString(R.string.understand), DialogInterface.OnClickListener { di, i -> di.dismiss() }))
                return@setOnClickListener
            }
            // A phone of 9 characters passes the empty check but is rejected here.
            if (binding.editPhone.length() < 10){
                JDialog.showDialog(activity,app.getString(R.string.note),app.getString(R.string.login_register_phone_format_hint),-1,
                    *arrayOf(app.getString(R.string.understand), DialogInterface.OnClickListener { di, i -> di.dismiss() }))
                return@setOnClickListener
            }
            // Keeps its empty name unless the checkbox is checked.
            var contact: ContactAdapter.Contact = ContactAdapter.Contact("","")
            if (binding.checkbox.isChecked){
                var db = ContactDb(app)
                db.open()
                // A phone that is already stored yields the stored contact rather than one built
                // from the form fields.
                if (db.getContactByPhone(binding.editPhone.text.toString()) == null){
                    contact = ContactAdapter.Contact(binding.editName.text.toString(), binding.editPhone.text.toString())
                    db.insert(contact)
                    db.close()
                }else{
                    contact = db.getContactByPhone(binding.editPhone.text.toString())
                    db.updateName(contact.phone,binding.editName.text.toString())
                    db.close()
                }
            }
            // An unsaved contact has an empty name and is passed on as null
            callBackData!!.callback(if (contact.name.length <= 0) null else contact)
            finish()
        }
    }

    private fun init(){
        initAdapter()
    }
    fun initAdapter(){
    }

    /**
     * Replaces any earlier callback, since only one is held.
     */
    fun setCallback(callback: Callback){
        callBackData = callback
    }

    /**
     * Receives the saved contact, or null when nothing was saved.
     */
    interface Callback {
        fun callback(contact: ContactAdapter.Contact?)
    }
}
