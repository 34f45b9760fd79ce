/*
 * Holds the chips of a ChipView (the caller's own list, once given) and builds one view per chip.
 * The view comes from the chip layout (set on the ChipView), gets the chip background colour,
 * and is then handed to onLayout, where a subclass fills it from the chip. Every change of the
 * list tells the ChipView to redraw.
 */
package com.obtetec.object;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ChipViewAdapter {
    protected final Context mContext;
    private List<Chip> mChipList = new ArrayList<>();
    private int mChipLayoutRes;
    private int mChipBackgroundColor;
    private int mChipBackgroundColorSelected;
    private Runnable mOnChanged;

    public ChipViewAdapter(Context context) {
        mContext = context;
    }

    /** Fills a chip view made from the chip layout; selected is true while the chip is pressed. */
    public abstract void onLayout(View view, Chip chip, boolean selected);

    public View getView(ViewGroup parent, int position) {
        Chip chip = mChipList.get(position);
        View view = LayoutInflater.from(mContext).inflate(mChipLayoutRes, parent, false);
        view.setBackgroundColor(mChipBackgroundColor);
        onLayout(view, chip, false);
        return view;
    }

    /**
     * The adapter keeps the given list itself, so chips removed here are gone from the caller's
     * list too.
     */
    public void setChipList(List<Chip> chipList) {
        mChipList = chipList != null ? chipList : new ArrayList<>();
        notifyUpdate();
    }

    public List<Chip> getChipList() {
        return mChipList;
    }

    public Chip getChip(int position) {
        return mChipList.get(position);
    }

    public int count() {
        return mChipList.size();
    }

    public void add(Chip chip) {
        mChipList.add(chip);
        notifyUpdate();
    }

    public void remove(Chip chip) {
        mChipList.remove(chip);
        notifyUpdate();
    }

    public int getChipLayoutRes() {
        return mChipLayoutRes;
    }

    public void setChipLayoutRes(int chipLayoutRes) {
        mChipLayoutRes = chipLayoutRes;
        notifyUpdate();
    }

    public int getChipBackgroundColor() {
        return mChipBackgroundColor;
    }

    public void setChipBackgroundColor(int color) {
        mChipBackgroundColor = color;
        notifyUpdate();
    }

    public int getChipBackgroundColorSelected() {
        return mChipBackgroundColorSelected;
    }

    public void setChipBackgroundColorSelected(int color) {
        mChipBackgroundColorSelected = color;
        notifyUpdate();
    }

    void setOnChanged(Runnable onChanged) {
        mOnChanged = onChanged;
    }

    private void notifyUpdate() {
        if (mOnChanged != null) {
            mOnChanged.run();
        }
    }
}
