package com.daltalor.models;

/**
 * A person to invite: a device contact to pick, or a row typed in by hand.
 */
public class ContactsModel {
    private String name;
    private String phone;
    private boolean selected;

    public ContactsModel() {
    }

    public ContactsModel(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
