/*
 * Fills the invite screen's contact chips (layout chip_close): the contact's name, or the phone
 * number when the name is empty, with a close mark that is stronger while the chip is pressed.
 */
package com.obtetec.gettaxi.menu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetec.gettaxi.R;
import com.obtetec.object.Chip;
import com.obtetec.object.ChipViewAdapter;

public class MenuChipViewAdapter extends ChipViewAdapter {

    public MenuChipViewAdapter(Context context) {
        super(context);
    }

    @Override
    public void onLayout(View view, Chip chip, boolean selected) {
        TextView text = view.findViewById(R.id.text_chip);
        ImageView close = view.findViewById(R.id.img_chip_close);
        String name = chip.getText();
        text.setText(name == null || name.isEmpty() ? chip.getPhone() : name);
        close.setAlpha(selected ? 1f : 0.6f);
    }
}
