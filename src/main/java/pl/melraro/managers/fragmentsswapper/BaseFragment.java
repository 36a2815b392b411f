package pl.melraro.managers.fragmentsswapper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Screen shown by a FragmentSwapper. A result set here goes to the screen below when this one is
 * popped, with the request code it was shown with.
 */
public class BaseFragment extends Fragment implements FragmentDescriptor {
    // Kept after detach, so late callbacks still reach the activity.
    private Activity mContextActivity;
    Integer mRequestCode;
    int mResultCode = Activity.RESULT_CANCELED;
    Bundle mResultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContextActivity = getActivity();
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    public Activity getContextActivity() {
        return mContextActivity;
    }

    public Resources getContextResources() {
        return (mContextActivity != null) ? mContextActivity.getResources() : null;
    }

    public String getContextString(int resId) {
        return mContextActivity.getString(resId);
    }

    public void setResult(int resultCode, Bundle data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    public void onFragmentResult(Integer requestCode, int resultCode, Bundle data) {
    }

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }

    /**
     * Asks the host screen manager to close this screen; returns true as the back press is handled.
     */
    public boolean onBackPressed(PopParams popParams) {
        ((ScreenManager) mContextActivity).onCloseRequested(popParams);
        return true;
    }
}
