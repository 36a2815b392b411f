/*
 * Shows the device model on six fragment pages in a ViewPager2, with tab titles taken from each
 * page, on top of BaseShowDataPczActivity. bindData builds the adapter and tabs. updateDeviceModel
 * lets the base class and then every page write their edits back into the application's model,
 * which getDeviceModel returns. Permission results go to the base class first, then storage and
 * location codes also go to the location page.
 */
package pl.com.fenvovex.clockprogramer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.pcz528.ViewPagerFragmentAdapter;
import pl.com.fenvovex.clockprogramer.pcz528.page.BasePczFragment;
import pl.com.fenvovex.clockprogramer.pcz528.page.DateFragment;
import pl.com.fenvovex.clockprogramer.pcz528.page.FreeDaysFragment;
import pl.com.fenvovex.clockprogramer.pcz528.page.LocationFragment;
import pl.com.fenvovex.clockprogramer.pcz528.page.PageInterface;
import pl.com.fenvovex.clockprogramer.pcz528.page.ProgramsFragment;
import pl.com.fenvovex.clockprogramer.pcz528.page.SettingsFragment;
import pl.com.fenvovex.clockprogramer.pcz528.page.StatisticFragment;
import pl.melraro.utils.PermissionUtils;

public class ShowData528Activity extends BaseShowDataPczActivity implements PageInterface {

    private ViewPagerFragmentAdapter adapter;
    private ViewPager2 viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById, including the pager lookup in
        // initControls.
        setContentView(R.layout.activity_show_data528);
        init();
    }

    @Override
    protected void initControls() {
        super.initControls();
        viewPager = findViewById(R.id.pager);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
    }

    @Override
    protected void bindData() {
        super.bindData();
        // Pages are added in this order, so position 0 is programs and 5 is settings; tab titles
        // follow the same positions.
        adapter = new ViewPagerFragmentAdapter(this);
        adapter.addFragment(new ProgramsFragment());
        adapter.addFragment(new DateFragment());
        adapter.addFragment(new FreeDaysFragment());
        adapter.addFragment(new StatisticFragment());
        adapter.addFragment(new LocationFragment());
        adapter.addFragment(new SettingsFragment());
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        // The mediator is attached only after the pager has its adapter, which TabLayoutMediator
        // requires.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(pageTitle(position))
        ).attach();
    }

    private String pageTitle(int position) {
        // getPageTitle gives a string resource id, which is resolved here for the page at that
        // position.
        return getString((adapter.getFragments().get(position)).getPageTitle());
    }

    @Override
    protected void updateDeviceModel() {
        super.updateDeviceModel();
        // The adapter is created in bindData, so that must run before this loop; each page saves
        // after the base class.
        for (BasePczFragment fragment : adapter.getFragments()) {
            fragment.updateDeviceModel();
        }
    }

    @Override
    public DeviceModel getDeviceModel() {
        return ((PczConfiguratorApp) getApplication()).getDeviceModel();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The base class handles every code first. Storage then falls through to location, and
        // only LocationFragment pages get the forwarded result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtils.PERMISSION_REQUEST_STORAGE:
                PermissionUtils.setPermissionStorageProcessingFinish();
                // falls through
            case PermissionUtils.PERMISSION_REQUEST_LOCATION:
                for (Fragment fragment : adapter.getFragments()) {
                    if (fragment instanceof LocationFragment) {
                        ((LocationFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
                break;
        }
    }
}
