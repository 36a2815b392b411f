// Stand-in for MPAndroidChart's Legend (not served here): the plain chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendForm { EMPTY }

    public void setForm(LegendForm form) {
    }
}
