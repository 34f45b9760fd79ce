/*
 * A text field with a clear mark at its end: the mark shows while the field holds text and has
 * focus, and a tap on it empties the field. It can offer suggestions as the user types, and
 * setText(text, false) fills it without asking for them.
 */
package com.obtetec.gettaxi.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

public class ClearableEditText extends AppCompatAutoCompleteTextView {

    /**
     * Loaded once in init and reused; it sits in the end slot of the relative compound drawables
     * only while the mark should show.
     */
    private Drawable clearDrawable;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        // The mark is 1.2 times the text size, so 20 px text gives a 24 px square. setBounds is
        // required because setCompoundDrawablesRelative, unlike its WithIntrinsicBounds variant,
        // draws with the bounds already set.
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearMark();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A focus change leaves the text alone, so it needs its own update to hide the mark when
        // focus leaves and show it again on return.
        setOnFocusChangeListener((v, hasFocus) -> updateClearMark());
        updateClearMark();
    }

    private void updateClearMark() {
        Drawable[] d = getCompoundDrawablesRelative();
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        // The start, top and bottom drawables are passed back unchanged, so only the end slot
        // changes.
        setCompoundDrawablesRelative(d[0], d[1], show ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        // Only the finger lift is tested, so the press itself still reaches the base class. A lift
        // on the mark clears the text and consumes the event.
        if (end != null && event.getAction() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            // In left-to-right layouts the mark's strip ends at the end padding. With width 300,
            // paddingEnd 10 and a 24 px mark, a lift counts when x >= 266.
            boolean onMark = rtl ? x <= getPaddingStart() + end.getBounds().width()
                    : x >= getWidth() - getPaddingEnd() - end.getBounds().width();
            if (onMark) {
                // Clearing fires the text watcher, which hides the mark.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
