/*
 * A contact picked on the invite screen, shown as a chip: the contact's name and phone number.
 */
package com.obtetec.gettaxi.menu;

import com.obtetec.object.Chip;

public class Tag implements Chip {
    private final String name;
    private final String phone;

    public Tag(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    @Override
    public String getText() {
        return name;
    }

    @Override
    public String getPhone() {
        return phone;
    }
}
