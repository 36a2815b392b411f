/*
 * Shows the astronomy settings page by inflating its layout, locating the settings view and
 * binding it to the app-wide device model. Because the view is assigned only in onCreateView,
 * updateDeviceModel does nothing if it is called before that, and otherwise tells the view to
 * refresh from the model.
 */
package pl.com.fenvovex.clockprogramer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.fragments.base.PczBaseScreenFragment;
import pl.com.fenvovex.clockprogramer.views.SettingsDataView;

public class AstronomyMainSettingsFragmentPage extends PczBaseScreenFragment {

    protected static final String ARG_STATE = "arg_state";

    public static AstronomyMainSettingsFragmentPage newInstance() {
        AstronomyMainSettingsFragmentPage fragment = new AstronomyMainSettingsFragmentPage();
        Bundle args = new Bundle();
        // The bundle is left empty, so ARG_STATE is never stored by this factory.
        fragment.setArguments(args);
        return fragment;
    }

    private SettingsDataView mSettingsDataView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_astronomy_settings_page, container, false);

        // This must run before confViews, which dereferences the field that findView assigns.
        findView(layout);
        initEvents();
        confViews();
        return layout;
    }

    private void findView(View parent) {
        mSettingsDataView = parent.findViewById(R.id.astronomySettings);
    }

    private void confViews() {
        mSettingsDataView.bindData(PczConfiguratorApp.getInstance().getDeviceModel());
    }



    public void updateDeviceModel() {
        // The field is still null before onCreateView has run, so early calls are skipped.
        if (mSettingsDataView != null) {
            mSettingsDataView.updateDeviceModel();
        }
    }



    private void initEvents() {

    }
}
