/*
 * Shows one of four invitation-query views, chosen by the mode set in newInstance, and fills a
 * shared list each time the fragment resumes. Modes 0, 1 and 2 each start an async task on the
 * shared AsyncTask thread pool. In each task's completion callback the code swaps in an adapter and
 * toggles the message and failure-title layouts. Mode 3 makes no request and shows only the
 * not-found text from app.recommend. The binding from onCreateView must exist before onResume
 * touches it.
 */
package com.obtetec.gettaxi.menu

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obtetec.gettaxi.BaseFragment
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.adapter.InvitedFailureAdapter
import com.obtetec.gettaxi.adapter.InvitedSuccessAdapter
import com.obtetec.gettaxi.adapter.ReferRegisterAdapter
import com.obtetec.gettaxi.asynctask.GetRecomFailureList
import com.obtetec.gettaxi.asynctask.GetRecomSuccessList
import com.obtetec.gettaxi.asynctask.GetRecomUnregisterList
import com.obtetec.gettaxi.databinding.FragmentMenuInviteQryBinding
import java.util.Collections

class MenuInviteQryFragment : BaseFragment() {

    lateinit var binding : FragmentMenuInviteQryBinding

    /**
     * Picks the branch in onResume: 0 runs GetRecomUnregisterList, 1 GetRecomSuccessList, 2
     * GetRecomFailureList, 3 shows static text, and any other value leaves the inflated layout as
     * it is.
     */
    var mode = 0

    companion object {
        @JvmStatic
        fun newInstance(mode: Int): MenuInviteQryFragment {
            val fragment = MenuInviteQryFragment()
            fragment.mode = mode
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        when (mode) {
            // Runs again on every resume, so coming back to the screen replaces the adapter with
            // fresh data. A null result or a null list leaves the current view unchanged.
            0 -> GetRecomUnregisterList(app, OnTaskCompleted { result ->
                if (result != null && result.getList() != null) {
                    val list = result.getList()
                    binding.list.adapter = ReferRegisterAdapter(activity, list)
                    binding.layoutMsg.visibility = View.VISIBLE
                    binding.textMsg.text = result.getMsg()
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            1 -> {
                // Hidden before the request because this mode never shows the message or the
                // failure title.
                binding.layoutMsg.visibility = View.GONE
                binding.layoutFailureTitle.visibility = View.GONE
                GetRecomSuccessList(app, OnTaskCompleted { jObj ->
                    if (jObj != null) {
                        // Only a status of exactly "Ok" with a non-null phone array fills the
                        // list. Any other reply leaves the list as it is.
                        if ("Ok" == jObj.getString("status")) {
                            if (jObj.has("phone") && jObj.optJSONArray("phone") != null) {
                                val array = jObj.optJSONArray("phone")
                                val length = array.length()
                                val list = ArrayList<String>()
                                var phone: String
                                // Copies in array order, and the reversal below then shows [a, b,
                                // c] as c, b, a. Each entry is cast to String, so a non-string
                                // element throws a ClassCastException.
                                for (i in 0 until length) {
                                    phone = array.get(i) as String
                                    list.add(phone)
                                }
                                // 反轉陣列
                                Collections.reverse(list)
                                binding.list.adapter = InvitedSuccessAdapter(activity, list)
                            }
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            2 -> {
                GetRecomFailureList(app, OnTaskCompleted { result ->
                    if (result != null) {
                        binding.layoutMsg.visibility = View.VISIBLE
                        binding.textMsg.text = result.getRules()
                        // The failure title and adapter are set only for a non-empty item list. An
                        // empty list shows the rules text alone and leaves the title and list
                        // untouched.
                        if (result.getRecomFailureItemList() != null && result.getRecomFailureItemList().size > 0) {
                            binding.layoutFailureTitle.visibility = View.VISIBLE
                            binding.list.adapter = InvitedFailureAdapter(activity, result.getRecomFailureItemList())
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            3 -> {
                // No request in this mode: the list is hidden and the message text is set to 16sp
                // to carry the page by itself.
                binding.list.visibility = View.GONE
                binding.layoutMsg.visibility = View.VISIBLE
                binding.textMsg.text = app.recommend.getNotFoundPageText()
                binding.textMsg.textSize = 16f
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("mode", mode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("mode", mode)
        }
        // Inflated without the container, so no parent layout params are applied. onResume relies
        // on this binding already being set.
        binding = FragmentMenuInviteQryBinding.inflate(inflater)
        return binding!!.root
    }
}
