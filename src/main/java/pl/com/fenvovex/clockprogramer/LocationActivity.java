package pl.com.fenvovex.clockprogramer;

import pl.com.fenvovex.clockprogramer.fragments.AstronomySearchCityFragment;
import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;
import pl.melraro.managers.fragmentsswapper.SwapParams;

/**
 * The city search over the map, as a screen of its own. The search is the main screen, so the
 * activity finishes when the search closes.
 */
public class LocationActivity extends PczAstronomyActivity {

    @Override
    public void onMainScreenRequested() {
        boolean isList = getIntent().getBooleanExtra(NavigationUtils.EXTRA_LOCATION_IS_LIST, true);
        mFragmentSwapper.swapFragment(new SwapParams.Builder().addToBackStack(true).animate(false).build(),
                AstronomySearchCityFragment.newInstance(isList));
    }
}
