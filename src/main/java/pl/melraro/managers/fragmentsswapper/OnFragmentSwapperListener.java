package pl.melraro.managers.fragmentsswapper;

import androidx.fragment.app.Fragment;

public interface OnFragmentSwapperListener {
    void onFragmentEntered(FragmentSwapper fragmentSwapper, Fragment fragment);

    /**
     * Back was asked for at the root screen.
     */
    void onCloseRequested(FragmentSwapper fragmentSwapper);
}
