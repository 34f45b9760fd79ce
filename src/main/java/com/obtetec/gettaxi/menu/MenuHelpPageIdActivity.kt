/*
 * Shows one help page whose texts and visible sections are chosen by the "page" string extra. The
 * supported values are "help_find_lost", "help_cs" and "help_chatroom". The first button always
 * switches to the travel detail page. The second button opens the dispatch FAQ URL in MWebView.
 * The activity closes itself when no "page" extra is given.
 */
package com.obtetec.gettaxi.menu

import android.os.Bundle
import android.view.View
import com.obtetec.gettaxi.BaseActivity
import com.obtetec.gettaxi.MWebView
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.data.Page
import com.obtetec.gettaxi.databinding.ActivityMenuHelpPageIdBinding

class MenuHelpPageIdActivity : BaseActivity() {

    lateinit var binding : ActivityMenuHelpPageIdBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMenuHelpPageIdBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Listeners are attached before init, which may call finish when the extra is missing.
        setListener()
        init()
    }

    private fun setListener() {
        binding.btnBack.setOnClickListener {
            finish()
        }

        binding.btnFirst.setOnClickListener {
            // This button does the same thing for every page variant; only its label changes.
            changePage(Page.PAGE_TRAVEL_DETAIL, null, null)
        }

        binding.btnSecond.setOnClickListener {
            // The FAQ address comes from dispatchSettings at click time, not when the page is
            // built.
            MWebView.open(this, app.getString(R.string.mpoint_paymethod), app.dispatchSettings.getFaq(app) )
        }
    }

    private fun init() {
        val extras = intent.extras
        if (extras != null && extras.containsKey("page")) {
            // This when has no else branch, so an unrecognised "page" value keeps the texts and
            // visibility defined in the layout.
            when (extras.getString("page")) {
                "help_find_lost" -> {
                    binding.textTitle.text = app.getString(R.string.menu_help_lost)
                    // The first heading is hidden, so only the message and button remain in the
                    // first section.
                    binding.textFirstTitle.visibility = View.GONE
                    binding.textFirstMsg.text = app.getString(R.string.menu_help_page_id_cs_have_work_msg)
                    binding.btnFirst.text = app.getString(R.string.menu_help_page_id_find_lost_have_work_button)

                    // Both the second section and the element named view are hidden, leaving a
                    // single-option page.
                    binding.layoutSecond.visibility = View.GONE
                    binding.view.visibility = View.GONE
                }
                "help_cs" -> {
                    binding.textTitle.text = app.getString(R.string.travel_help_call_title)
                    binding.textFirstTitle.text = app.getString(R.string.menu_help_page_id_cs_have_work)
                    binding.textFirstMsg.text = app.getString(R.string.menu_help_page_id_cs_have_work_msg)
                    binding.btnFirst.text = app.getString(R.string.menu_help_page_id_cs_have_work_button)

                    // Only the "help_cs" variant sets the second section visible explicitly,
                    // because it offers both options.
                    binding.layoutSecond.visibility = View.VISIBLE
                    binding.textSecondTitle.text = app.getString(R.string.menu_help_page_id_cs_without_work)
                    binding.textSecondMsg.text = app.getString(R.string.menu_help_page_id_cs_without_work_msg)
                    binding.btnSecond.text = app.getString(R.string.menu_help_page_id_cs_without_work_button)
                }
                "help_chatroom" -> {
                    // The chat-room variant uses the same single-section arrangement as
                    // "help_find_lost".
                    binding.textTitle.text = app.getString(R.string.chatting_room_list_title)
                    binding.textFirstTitle.visibility = View.GONE
                    binding.textFirstMsg.text = app.getString(R.string.menu_help_page_chatroom_msg)
                    binding.btnFirst.text = app.getString(R.string.menu_help_page_chatroom_button)

                    binding.layoutSecond.visibility = View.GONE
                    binding.view.visibility = View.GONE
                }
            }
        } else {
            // Without a "page" extra there is nothing to show, so the activity closes right after
            // creating its views.
            finish()
        }
    }
}
