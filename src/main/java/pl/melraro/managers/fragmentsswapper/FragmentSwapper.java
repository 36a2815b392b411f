/*
 * Contract for showing screens as stacked fragments. The host initializes it and sets a listener,
 * then forwards restore, back, pause and resume.
 */
package pl.melraro.managers.fragmentsswapper;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public interface FragmentSwapper {
    void initialize(InitializationParams params);

    void setOnFragmentSwapperListener(OnFragmentSwapperListener listener);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void swapFragment(SwapParams params, BaseFragment fragment);

    void popFragment(PopParams params);

    boolean onBackPressed(PopParams params);

    Fragment getCurrentFragment();

    void onPause();

    void onResume();
}
