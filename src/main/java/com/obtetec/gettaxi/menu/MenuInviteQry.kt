/*
 * Displays four invitation query lists in a ViewPager2. Each page is a MenuInviteQryFragment built
 * with its own position index. Selecting a tab moves the pager to that tab's position. An info
 * button opens the share-coupon info URL in Chrome. That button is shown only when the URL string
 * resource is non-empty.
 */
package com.obtetec.gettaxi.menu

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.obtetec.gettaxi.BaseActivity
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.databinding.ActivityMenuInviteQryBinding

class MenuInviteQry : BaseActivity(), TabLayout.OnTabSelectedListener {

    lateinit var binding : ActivityMenuInviteQryBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMenuInviteQryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setListener()
        init()
    }

    private fun setListener() {
        binding.btnClose.setOnClickListener {
            finish()
        }
        binding.btnInfoUrl.setOnClickListener {
            // The click handler repeats the same non-empty test that init uses to decide
            // visibility.
            if ((app.getString(R.string.share_coupon_info_url) != null) &&
                (app.getString(R.string.share_coupon_info_url).isNotEmpty())
            ) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(app.getString(R.string.share_coupon_info_url))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Setting the package limits the intent to Chrome. If Chrome cannot handle it,
                // startActivity throws ActivityNotFoundException, and that exception is not caught
                // here.
                intent.setPackage("com.android.chrome")
                startActivity(intent)
            }
        }
    }

    private fun init() {
        // With an empty resource the button is set to GONE, so the click path above is never
        // reached.
        if ((app.getString(R.string.share_coupon_info_url) != null) &&
            (app.getString(R.string.share_coupon_info_url).isNotEmpty())) {
            binding.btnInfoUrl.visibility = View.VISIBLE
        } else {
            binding.btnInfoUrl.visibility = View.GONE
        }

        // Both directions are wired here: selecting a tab moves the pager, and swiping the pager
        // selects the matching tab.
        binding.tabLayout.addOnTabSelectedListener(this)
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                binding.tabLayout.selectTab(binding.tabLayout.getTabAt(position))
            }
        })
        initAdapter()
    }

    private fun initAdapter() {
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                // Positions 0 to 3 each map to a fragment created with the same index.
                return 4
            }

            override fun createFragment(position: Int): Fragment {
                when (position) {
                    0 -> {
                        return MenuInviteQryFragment.newInstance(0)
                    }
                    1 -> {
                        return MenuInviteQryFragment.newInstance(1)
                    }
                    2 -> {
                        return MenuInviteQryFragment.newInstance(2)
                    }
                    3 -> {
                        return MenuInviteQryFragment.newInstance(3)
                    }
                }
                // This fallback is reached only for a position outside 0 to 3, which getItemCount
                // of 4 does not produce.
                return Fragment()
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The tab's position is used directly as the pager index, and the !! throws if the tab is
        // null.
        binding.viewPager.currentItem = tab!!.position
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }
}
