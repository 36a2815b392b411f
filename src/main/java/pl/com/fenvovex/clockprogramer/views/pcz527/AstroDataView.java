/*
 * Hosts three stacked panels (location, astronomical days and exceptions) behind a tab strip, and
 * shows one at a time. A tab click makes the chosen panel VISIBLE and the other two GONE, then
 * restyles the three tab labels and underline bars to mark the choice. Lifecycle, permission and
 * init calls go only to the location panel, channel changes go to all three panels, and device
 * updates go only to the days panel. Which panel shows first is left to the layout.
 */
package pl.com.fenvovex.clockprogramer.views.pcz527;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class AstroDataView extends LinearLayout {

    private final String TAG = AstroDataView.class.getSimpleName();
    /**
     * Labels, click containers and underline bars match by number: tab 1 is location, tab 2 is
     * days, tab 3 is exceptions.
     */
    private CustomTextView tvTabLoc, tvTabAstro, tvTabEx;
    private View tabLoc, tabAstro, tabEx;
    private View underlineTab1, underlineTab2, underlineTab3;
    private AstroDataExceptionView astroDataExceptionView;
    private AstroDataDaysView astroDataDaysView;
    private AstroDataLocView astroDataLocView;

    public AstroDataView(Context context) {
        super(context);
        init();
    }

    public AstroDataView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_astro_data, this, true);
        initControls();
        initEvents();
    }

    private void initControls() {
        tvTabLoc = findViewById(R.id.tvTab1);
        tvTabAstro = findViewById(R.id.tvTab2);
        tvTabEx = findViewById(R.id.tvTab3);

        tabLoc = findViewById(R.id.tab1Container);
        tabAstro = findViewById(R.id.tab2Container);
        tabEx = findViewById(R.id.tab3Container);

        underlineTab1 = findViewById(R.id.rlBarTab1);
        underlineTab2 = findViewById(R.id.rlBarTab2);
        underlineTab3 = findViewById(R.id.rlBarTab3);

        astroDataExceptionView = findViewById(R.id.astroDataExceptionView);
        astroDataDaysView = findViewById(R.id.astroDataDaysView);
        astroDataLocView = findViewById(R.id.astroDataLocView);
    }

    private void initEvents() {
        tabLoc.setOnClickListener(onClickListener);
        tabAstro.setOnClickListener(onClickListener);
        tabEx.setOnClickListener(onClickListener);
    }

    /**
     * Dispatches on the clicked container's id; a click with any other id changes nothing.
     */
    private View.OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.tab1Container) {
                astroDataExceptionView.setVisibility(GONE);
                astroDataDaysView.setVisibility(GONE);
                // Making the location panel visible also runs its setVisibility override, which
                // moves its marker to the phone's last known location.
                astroDataLocView.setVisibility(VISIBLE);
                // The selected label gets the light background and dark text, and the other two
                // get the azure background. The order of the unselected array does not matter,
                // since both get the same style.
                setSelectedOpt(tvTabLoc, new CustomTextView[] {tvTabAstro, tvTabEx});
                // The active tab's underline is orange and the other two are red.
                setBackgroundTab(underlineTab1, R.color.color_orange_dark);
                setBackgroundTab(underlineTab2, R.color.color_red_dark);
                setBackgroundTab(underlineTab3, R.color.color_red_dark);

            } else if (v.getId() == R.id.tab2Container) {
                astroDataLocView.setVisibility(GONE);
                astroDataDaysView.setVisibility(VISIBLE);
                astroDataExceptionView.setVisibility(GONE);
                setSelectedOpt(tvTabAstro, new CustomTextView[] {tvTabLoc, tvTabEx});
                setBackgroundTab(underlineTab1, R.color.color_red_dark);
                setBackgroundTab(underlineTab2, R.color.color_orange_dark);
                setBackgroundTab(underlineTab3, R.color.color_red_dark);

            } else if (v.getId() == R.id.tab3Container) {
                astroDataLocView.setVisibility(GONE);
                astroDataDaysView.setVisibility(GONE);
                astroDataExceptionView.setVisibility(VISIBLE);
                setSelectedOpt(tvTabEx, new CustomTextView[] {tvTabAstro, tvTabLoc});

                setBackgroundTab(underlineTab1, R.color.color_red_dark);
                setBackgroundTab(underlineTab2, R.color.color_red_dark);
                setBackgroundTab(underlineTab3, R.color.color_orange_dark);
            }
        }
    };

    /**
     * Called once the host activity is available, since the location panel needs it to find the
     * map fragment.
     */
    public void init(AstroDataLocView.AstroDataLocInterface astroDataLocInterface) {
        astroDataLocView.init(astroDataLocInterface);
    }

    public void onResume() {
        astroDataLocView.onResume();
    }

    /**
     * Forwarded so the location panel can retry its map setup once location permission is granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        astroDataLocView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setBackgroundTab(final View v, final int resColorId) {
        v.setBackgroundColor(ContextCompat.getColor(getContext(), resColorId));
    }

    /**
     * Colours the chosen label as selected and every label in unSelected as unselected; each
     * colour is resolved from resources on every call.
     */
    private void setSelectedOpt(final CustomTextView selected, final CustomTextView[] unSelected) {
        selected.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_white_dark));
        selected.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text));

        for (CustomTextView notSelected : unSelected) {
            notSelected.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_azure));
            notSelected.setTextColor(ContextCompat.getColor(getContext(), R.color.color_white_dark));
        }
    }

    public void updateChannel(boolean isChannel1) {
        astroDataExceptionView.updateChannel(isChannel1);
        astroDataDaysView.updateChannel(isChannel1);
        astroDataLocView.updateChannel(isChannel1);
    }

    /**
     * Only the days panel is told about a new device model; the location panel rereads the model
     * itself in onResume.
     */
    public void updateDevice() {
        astroDataDaysView.updateDeviceModel();
    }
}
