/*
 * Shows SelectItem entries as checkboxes, of which at most one is checked: the item whose id
 * equals selectId. Checking a box records its id, rebinds every row so the others uncheck, and
 * reports the choice together with listName to the host screen. The host is told only if it is a
 * Rating, TravelHelpActivity or MenuTravelDetail. Unchecking only reports the cleared id. With
 * isLock set, every box is disabled and no listener is attached.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.SelectItem;
import com.obtetec.gettaxi.callcar.Rating;
import com.obtetec.gettaxi.menu.MenuTravelDetail;
import com.obtetec.gettaxi.menu.TravelHelpActivity;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class ListSelectCheckboxAdapter extends ArrayListRecyclerAdapter<SelectItem, ListSelectCheckboxAdapter.VH> {
    public String selectId;
    public String listName;
    public boolean isLock;

    public ListSelectCheckboxAdapter(Context context, String listName, ArrayList<SelectItem> listData, String selectId, boolean isLock) {
        super(context, listData);
        this.selectId = selectId;
        this.listName = listName;
        this.isLock = isLock;
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_list_checkbox, parent, false);
        return new VH(view);
    }


    /**
     * Lets the host change the selection from outside; rebinding all rows moves the check mark to
     * the new id.
     */
    public void setSelectId(String selectId) {
        this.selectId = selectId;
        notifyDataSetChanged();
    }

    public String getSelectId() {
        return selectId;
    }

    @Override
    public void onBindViewHolder(VH vh, int position) {
        SelectItem item = getItem(position);
        vh.checkBox.setText(item.getContent());
        // Disabled items are drawn at 60% opacity and, like every row when isLock is true, cannot
        // be toggled.
        vh.checkBox.setAlpha(item.isEnable() ? 1.0f : 0.6f);
        // selectId must be non-null here, since equals is called on it.
        vh.checkBox.setOnCheckedChangeListener(null);
        vh.checkBox.setChecked(selectId.equals(item.getId()));
        vh.checkBox.setEnabled(!isLock && item.isEnable());

        // The checkboxes grow to fill spare row width only under a FlexboxLayoutManager.
        if (vh.checkBox.getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
            ((FlexboxLayoutManager.LayoutParams) vh.checkBox.getLayoutParams()).setFlexGrow(2);
        }

        if (!isLock) {
            vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking leaves selectId unchanged and only tells the host which id was
                    // cleared.
                    if (!isChecked) {
                        if (context instanceof Rating) {
                            ((Rating) context).setUnSelectId(listName, item.getId());
                        } else if (context instanceof TravelHelpActivity) {
                            ((TravelHelpActivity) context).setUnSelectId(listName, item.getId());
                        } else if (context instanceof MenuTravelDetail) {
                            ((MenuTravelDetail) context).setUnSelectId(listName, item.getId());
                        }
                    } else {
                        // The id is stored before notifyDataSetChanged so that the rebind checks
                        // only this item and unchecks the rest.
                        selectId = item.getId();
                        notifyDataSetChanged();
                        if (context instanceof Rating) {
                            ((Rating) context).setSelectId(listName, item.getId());
                        } else if (context instanceof TravelHelpActivity) {
                            ((TravelHelpActivity) context).setSelectId(listName, item.getId());
                        } else if (context instanceof MenuTravelDetail) {
                            ((MenuTravelDetail) context).setSelectId(listName, item.getId());
                        }
                    }
                }
            });
        }
    }

    public class VH extends RecyclerView.ViewHolder {

        public CheckBox checkBox;

        public VH(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
        }

    }

}
