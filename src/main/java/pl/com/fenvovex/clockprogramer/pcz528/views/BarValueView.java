/*
 * Marker for a bar chart that turns the selected entry's y value, taken as minutes, into hours and
 * minutes above the bar.
 */
package pl.com.fenvovex.clockprogramer.pcz528.views;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import pl.com.fenvovex.clockprogramer.R;

/**
 * Chart marker showing the selected bar's minutes as hours and minutes.
 */
public class BarValueView extends MarkerView {

    private final TextView tvContent;

    public BarValueView(Context context) {
        super(context, R.layout.view_bar_value);
        tvContent = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The cast drops any fraction: 135.7 becomes 135, which is passed to the format as 2 and
        // 15.
        int minutes = (int) e.getY();
        tvContent.setText(getContext().getString(R.string.statistic_time_format, minutes / 60, minutes % 60));
        // Called after the text is set, so the base class measures and lays out the marker with
        // the new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centred above the selected point.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
