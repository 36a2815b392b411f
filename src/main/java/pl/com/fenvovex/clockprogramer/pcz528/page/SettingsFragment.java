/*
 * Hosts a SettingsDataView and fills it from the page interface's device model when the view is
 * created. It also forwards updateDeviceModel calls to that view.
 */
package pl.com.fenvovex.clockprogramer.pcz528.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.views.SettingsDataView;

public class SettingsFragment extends BasePczFragment {

    private SettingsDataView settingsDataView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme is applied before inflation so the settings layout is styled by AppTheme.
        getActivity().getTheme().applyStyle(R.style.AppTheme, true);
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        settingsDataView = view.findViewById(R.id.settingsDataView);
        bindData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void bindData() {
        // Without a page interface or a device model, the view is left unbound.
        if (pageInterface == null) {
            return;
        }
        DeviceModel deviceModel = pageInterface.getDeviceModel();
        if (deviceModel != null) {
            settingsDataView.bindData(deviceModel);
        }
    }

    @Override
    public void updateDeviceModel() {
        // settingsDataView is null until onCreateView has run, so earlier calls do nothing.
        if (settingsDataView != null) {
            settingsDataView.updateDeviceModel();
        }
    }

    @Override
    public int getPageTitle() {
        return R.string.tab_settings;
    }

}
