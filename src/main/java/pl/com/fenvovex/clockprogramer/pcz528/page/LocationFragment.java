package pl.com.fenvovex.clockprogramer.pcz528.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.views.pcz527.AstroDataLocView;

/**
 * Page showing the device's place on a map, with its name and UTC offset. Changing it opens the
 * location screen, which writes into the device model.
 */
public class LocationFragment extends BasePczFragment implements AstroDataLocView.AstroDataLocInterface {

    private AstroDataLocView astroDataLocView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        astroDataLocView = view.findViewById(R.id.astroDataLocView);
        astroDataLocView.init(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the model, which the location screen may have changed.
        astroDataLocView.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        astroDataLocView = null;
        // The view's map fragment lives in the activity's manager; it goes with the view so that
        // the pager can inflate the page again.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment map = fragmentManager.findFragmentById(R.id.map);
        if (map != null) {
            fragmentManager.beginTransaction().remove(map).commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The page's view may not exist yet when the host forwards a result.
        if (astroDataLocView != null) {
            astroDataLocView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPageTitle() {
        return R.string.tab_location;
    }
}
