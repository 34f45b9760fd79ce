/*
 * One chip in a ChipView: a contact shown by its name and carrying its phone number.
 */
package com.obtetec.object;

public interface Chip {
    String getText();

    String getPhone();
}
