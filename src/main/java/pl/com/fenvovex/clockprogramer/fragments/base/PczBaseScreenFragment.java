/*
 * Base for full screens: on view creation it hides the soft keyboard and, unless isEventsBlocking
 * is overridden to false, gives the root view a no-op click listener so taps do not pass to views
 * beneath. Closing goes through the PczScreenManager from PczBaseFragment, optionally after
 * setting a result.
 */
package pl.com.fenvovex.clockprogramer.fragments.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import pl.melraro.managers.fragmentsswapper.PopParams;
import pl.melraro.utils.ViewUtils;

/**
 * Instance of base screen fragment.
 */

public class PczBaseScreenFragment extends PczBaseFragment {

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // do nothing
        }
    };

    // --- lifecycle ---

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewUtils.hideSoftKeyboard(this.getContextActivity());

        if (isEventsBlocking()) {
            view.setOnClickListener(mOnClickListener); // to avoid passing events
        }
    }

    @Override
    public void onFragmentResult(Integer requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        // requestCode is an Integer, and String.format prints a null one as null.
        Log.d(getClass().getSimpleName(), String.format("onFragmentResult(): requestCode [%d], resultCode [%d]", requestCode, resultCode));
    }

    // --- public ---

    protected void close(PopParams popParams) {
        getScreenManager().onCloseRequested(popParams);
    }

    protected void closeWithResult(PopParams popParams, int resultCode, Bundle resultData) {
        // The result is set before asking the screen manager to close, so it is in place when the
        // fragment is popped.
        setResult(resultCode, resultData);
        getScreenManager().onCloseRequested(popParams);
    }


    protected boolean isEventsBlocking() {
        return true;
    }

    public boolean isMenuSupported() {
        return false;
    }

}
