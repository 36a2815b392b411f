package pl.com.fenvovex.clockprogramer.pcz528.page;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Page of the PCZ-528 pager. The host activity supplies the device model through PageInterface.
 */
public abstract class BasePczFragment extends Fragment {

    protected PageInterface pageInterface;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PageInterface) {
            pageInterface = (PageInterface) context;
        }
    }

    /**
     * String resource id of the page's tab title.
     */
    public abstract int getPageTitle();

    /**
     * Writes the page's edits back to the device model; pages that edit nothing keep this empty.
     */
    public void updateDeviceModel() {
    }
}
