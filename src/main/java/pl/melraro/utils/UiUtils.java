/*
 * Sets a view's visibility to VISIBLE, or to GONE, which also takes it out of layout.
 */
package pl.melraro.utils;

import android.view.View;

public class UiUtils {

    public static void setViewVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void setViewGone(View view) {
        view.setVisibility(View.GONE);
    }
}
