/*
 * Screen for blocking and unblocking drivers. Two tabs over a ViewPager2, each a BlackListFragment:
 * the first lists the drivers of the user's past rides (to block one), the second the drivers
 * already on the user's black list (to unblock one). The optional "tabIndex" extra picks the
 * starting tab.
 */
package com.obtetec.gettaxi.menu;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayoutMediator;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.databinding.ActivityMenuBlackListBinding;

public class MenuBlackListActivity extends ModuleActivity {

    private ActivityMenuBlackListBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMenuBlackListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.btnBack.setOnClickListener(v -> finish());
        binding.viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                BlackListFragment fragment = new BlackListFragment();
                Bundle args = new Bundle();
                args.putBoolean("isBlackList", position == 1);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) ->
                tab.setText(position == 0 ? R.string.menu_blacklist_tab_history : R.string.menu_blacklist_tab_blacklist)
        ).attach();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            binding.viewPager.setCurrentItem(extras.getInt("tabIndex", 0), false);
        }
    }
}
