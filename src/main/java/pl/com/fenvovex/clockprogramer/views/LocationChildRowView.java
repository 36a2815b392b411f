/*
 * Shows one city as a child row of an expandable location list: construction inflates the row
 * layout into this view and caches its two text fields, and bindData then fills them from a City.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.City;

public class LocationChildRowView extends LinearLayout {

    private final String TAG = LocationChildRowView.class.getSimpleName();
    private City mCity;


    private CustomTextView mTxtTitle;
    private CustomTextView mTxtSubTitle;


    public LocationChildRowView(final Context context) {
        super(context);
        init();
    }

    public LocationChildRowView(final Context context,
                            final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With this view as root and attach set to true, the layout's children become children of
        // this LinearLayout, so the lookups in initControls find the text fields only after this
        // call.
        inflater.inflate(R.layout.expandable_list_child_location_layout, this,
                true);
        initControls();
        initEvents();
    }



    private void initControls() {
        mTxtTitle = findViewById(R.id.tvTitle);
        mTxtSubTitle = findViewById(R.id.tvSubTitle);
    }

    private void initEvents() {
    }

    /**
     * A recycled row can be bound again; the title takes the city name and the subtitle takes
     * getNameOrg.
     */
    public void bindData(final City city) {
        mCity = city;
        mTxtTitle.setText(city.getName());
        mTxtSubTitle.setText(mCity.getNameOrg());
    }


}
