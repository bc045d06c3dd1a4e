/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview 3.x), which no registry
 * serves. Written for this project.
 */
package com.bigkoo.pickerview.model;

/**
 * An item that gives the picker its own label; other items are shown by toString().
 */
public interface IPickerViewData {
    String getPickerViewText();
}
