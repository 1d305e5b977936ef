/*
 * Turns a range of whole numbers into the String items of a wheel, where index 0 is minValue.
 */
package com.selrabex.imjyinid.imjwidget.wheelview;

/**
 * Wheel adapter for the whole numbers from minValue to maxValue.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getMaximumLength() {
        // Counts characters, including a minus sign. For example, −10..5 gives max("5".length(),
        // "-10".length()) = 3.
        return Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
    }

    @Override
    public int getItemsCount() {
        // Both ends are included, so 1..12 gives 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            // An index out of range gives null, and WheelView skips null items when it draws.
            return null;
        }
        return String.valueOf(minValue + index);
    }
}
