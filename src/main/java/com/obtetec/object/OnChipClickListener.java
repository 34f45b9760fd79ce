/*
 * Told when a chip of a ChipView is tapped.
 */
package com.obtetec.object;

public interface OnChipClickListener {
    void onChipClick(Chip chip);
}
