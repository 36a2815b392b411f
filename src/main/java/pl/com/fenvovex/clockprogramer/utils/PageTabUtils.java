/*
 * Colours a row of tab labels so one looks selected, and sets view backgrounds from colour
 * resources.
 */
package pl.com.fenvovex.clockprogramer.utils;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class PageTabUtils {
    /**
     * Paints the selected label first, then every label in tvs with the unselected colours, so if
     * selectedTv is also in tvs its highlight is overwritten.
     */
    public static void setSelectedOpt(Context context, final CustomTextView selectedTv, final CustomTextView[] tvs) {
        selectedTv.setBackgroundColor(ContextCompat.getColor(context, R.color.color_white_dark));
        selectedTv.setTextColor(ContextCompat.getColor(context, R.color.color_text));
        for (CustomTextView tv : tvs) {
            tv.setBackgroundColor(ContextCompat.getColor(context, R.color.color_azure));
            tv.setTextColor(ContextCompat.getColor(context, R.color.color_white_dark));
        }
    }

    /**
     * The color argument is a colour resource id, resolved through the context.
     */
    public static void setBackground(Context context, final View view, int color) {
        view.setBackgroundColor(ContextCompat.getColor(context, color));
    }
}
