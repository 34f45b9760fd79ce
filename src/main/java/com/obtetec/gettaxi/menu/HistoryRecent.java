/*
 * Lists the addresses the user called a taxi from or to recently (the HistoryLocation table),
 * newest first and each display text once. Tapping one returns it to the caller as the
 * "address" extra with RESULT_OK; the back button closes the screen without a result.
 */
package com.obtetec.gettaxi.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.databinding.ActivityMenuHistoryRecentBinding;
import com.obtetec.util.Triple;

import java.util.ArrayList;
import java.util.HashSet;

public class HistoryRecent extends BaseActivity {

    private ActivityMenuHistoryRecentBinding binding;
    private final ArrayList<Address> addresses = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMenuHistoryRecentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.btnBack.setOnClickListener(v -> finish());
        binding.listHistory.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra("address", addresses.get(position));
            setResult(RESULT_OK, data);
            finish();
        });
        init();
    }

    private void init() {
        ArrayList<Triple<Address, String, String>> list = History.getHistoryLocationList(this);
        ArrayList<String> names = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        // Rows are appended as they are used, so the last one is the newest.
        for (int i = list.size() - 1; i >= 0; i--) {
            Address address = list.get(i).getFirst();
            if (address == null || !seen.add(address.getDisplay())) {
                continue;
            }
            addresses.add(address);
            names.add(address.getLocaleDisplay().length() > 0 ? address.getLocaleDisplay() : address.getDisplay());
        }
        binding.listHistory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        binding.textEmpty.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
