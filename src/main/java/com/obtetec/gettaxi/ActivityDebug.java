/*
 * Hidden debug screen, opened by tapping the login page's debug spot three times. It lists what
 * the app keeps in its login preferences ("PickTeam"), one key per line sorted by name, so a
 * tester can see the stored account, settings and flags on the device.
 */
package com.obtetec.gettaxi;

import android.os.Bundle;

import com.obtetec.gettaxi.databinding.ActivityDebugBinding;

import java.util.Map;
import java.util.TreeMap;

public class ActivityDebug extends BaseActivity {

    private ActivityDebugBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDebugBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.btnBack.setOnClickListener(v -> finish());
        showInfo();
    }

    private void showInfo() {
        StringBuilder sb = new StringBuilder();
        Map<String, ?> all = new TreeMap<>(getSharedPreferences("PickTeam", MODE_PRIVATE).getAll());
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            sb.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
        }
        binding.textInfo.setText(sb.toString());
    }
}
