// Stand-in for MPAndroidChart's XAxis (not served here): the plain chart puts its labels under the bars.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
    }
}
