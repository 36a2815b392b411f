/*
 * Shows one country as a group header row of an expandable location list. Construction inflates
 * the row layout into this view and caches its two text fields and its bar. bindData then sets the
 * text, and chooses one colour for all three views from the expanded flag.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.Country;

public class LocationGroupRowView extends LinearLayout {

    private final String TAG = LocationGroupRowView.class.getSimpleName();
    private Country mCountry;

    private CustomTextView mTxtTitle;
    private CustomTextView mTxtSubTitle;
    private RelativeLayout mRlBar;

    public LocationGroupRowView(final Context context) {
        super(context);
        init();
    }

    public LocationGroupRowView(final Context context,
                            final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflation has to come before initControls, whose findViewById calls search the children
        // added here.
        inflater.inflate(R.layout.expandable_list_group_location_layout, this,
                true);
        initControls();
    }

    private void initControls() {
        mTxtTitle = findViewById(R.id.tvGroup);
        mTxtSubTitle = findViewById(R.id.tvSubGroup);
        mRlBar = findViewById(R.id.rlBar);
    }


    /**
     * Each branch sets all three colours, so a row reused from the other state keeps no stale
     * colour. For example, a country with name "Polska" and code "PL" gets the title "Polska ( PL
     * )", with getNameOrg as the subtitle.
     */
    public void bindData(final Country country, boolean isExpanded) {
        Log.d(TAG, "bindData(), " + country.getName());
        mCountry = country;

        if (isExpanded) {
            mTxtTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));
            mTxtSubTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));
            mRlBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));
        }else {
            mTxtTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_green_dark));
            mTxtSubTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_green_dark));
            mRlBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_green_dark));
        }

        mTxtTitle.setText(country.getName() + " ( " + country.getCode() + " )");
        mTxtSubTitle.setText(country.getNameOrg());
    }
}
