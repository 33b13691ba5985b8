package com.bigkoo.pickerview.model;

/** Stand-in for the pickerview library: an item that tells the picker its text. */
public interface IPickerViewData {
    String getPickerViewText();
}
