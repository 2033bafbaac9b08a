// Stand-in for the host program's plugin API (not the host's code): a field for a double kept within a range.
package com.treestar.lib.gui.numberfields;

public class RangedDoubleTextField extends FJFormattedTextField {
    private final double min;
    private final double max;
    private final double initial;

    public RangedDoubleTextField(double min, double max, double value) {
        this.min = min;
        this.max = max;
        this.initial = value;
        setText(String.valueOf(value));
    }

    /** The typed number clamped to [min, max]; the first value when the text is no number. */
    public double getDouble() {
        double value = initial;
        try {
            value = Double.parseDouble(getText().trim());
        } catch (NumberFormatException e) {
            // keeps the first value
        }
        return Math.max(min, Math.min(max, value));
    }
}
