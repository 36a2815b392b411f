/*
 * Each swap hides the current screen, adds the new one to the frame and runs the transaction at
 * once, so the new screen is current right away. A pop goes back one screen and hands the popped
 * screen's request code, result code and data to the revealed screen before resuming it.
 * initialize and setOnFragmentSwapperListener must come before any other call, because the fields
 * they set are used without null checks.
 */
package pl.melraro.managers.fragmentsswapper;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Stacks screens in one content frame on the fragment manager's back stack. The last entry is the
 * root: popping it asks the listener to close.
 */
public class SingleContainerFragmentSwapper implements FragmentSwapper {
    private int mContentFrame;
    private FragmentManager mFragmentManager;
    private ScreenManager mScreenManager;
    private OnFragmentSwapperListener mListener;

    @Override
    public void initialize(InitializationParams params) {
        mContentFrame = params.contentFrame;
        mFragmentManager = params.fragmentManager;
        mScreenManager = params.screenManager;
    }

    @Override
    public void setOnFragmentSwapperListener(OnFragmentSwapperListener listener) {
        mListener = listener;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // After a re-creation the fragment manager brings the screens back itself.
        if (savedInstanceState == null) {
            // A fresh start has no screens, so the screen manager is asked for the first one.
            mScreenManager.onMainScreenRequested();
        }
    }

    @Override
    public void swapFragment(SwapParams params, BaseFragment fragment) {
        Fragment previous = getCurrentFragment();
        pause(previous);
        // Remembered on the new screen, then handed back with its result when it is popped.
        fragment.mRequestCode = params.requestCode;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (params.animate) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        // The screen below is hidden (shown again when this one is popped), so that its views do
        // not take the touches meant for the map behind a transparent screen.
        if (previous != null) {
            transaction.hide(previous);
        }
        transaction.add(mContentFrame, fragment, fragment.getName());
        if (params.addToBackStack) {
            transaction.addToBackStack(fragment.getName());
        }
        transaction.commit();
        // Runs the commit now, so getCurrentFragment inside enter already returns the new screen.
        mFragmentManager.executePendingTransactions();
        enter(fragment);
    }

    @Override
    public void popFragment(PopParams params) {
        // At the root, or with no back stack entries, nothing is popped and the listener is asked
        // to close instead; with one screen on the stack, that screen stays.
        if (mFragmentManager.getBackStackEntryCount() <= 1) {
            mListener.onCloseRequested(this);
            return;
        }
        Fragment popped = getCurrentFragment();
        pause(popped);
        // Pops synchronously, so the next lookup finds the screen revealed under the popped one.
        mFragmentManager.popBackStackImmediate();
        Fragment current = getCurrentFragment();
        if (popped instanceof BaseFragment && current instanceof BaseFragment) {
            BaseFragment result = (BaseFragment) popped;
            ((BaseFragment) current).onFragmentResult(result.mRequestCode, result.mResultCode, result.mResultData);
        }
        // The result is delivered first, so onFragmentResult runs before onFragmentResume.
        enter(current);
    }

    @Override
    public boolean onBackPressed(PopParams params) {
        Fragment current = getCurrentFragment();
        if (current instanceof BaseFragment) {
            // A BaseFragment decides for itself; by default it asks its activity, as
            // ScreenManager, to close it.
            return ((BaseFragment) current).onBackPressed(params);
        }
        popFragment(params);
        return true;
    }

    @Override
    public Fragment getCurrentFragment() {
        return mFragmentManager.findFragmentById(mContentFrame);
    }

    @Override
    public void onPause() {
        pause(getCurrentFragment());
    }

    @Override
    public void onResume() {
        resume(getCurrentFragment());
    }

    private void pause(Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onFragmentPause();
        }
    }

    private void resume(Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onFragmentResume();
        }
    }

    private void enter(Fragment fragment) {
        resume(fragment);
        // Called on every swap and pop, so the listener must be set by then.
        mListener.onFragmentEntered(this, fragment);
    }
}
