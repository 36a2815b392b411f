package pl.com.fenvovex.clockprogramer.managers;

import pl.melraro.managers.fragmentsswapper.ScreenManager;
import pl.melraro.managers.fragmentsswapper.SwapParams;

/**
 * Screen requests of the astronomy screens, handled by their host activity.
 */
public interface PczScreenManager extends ScreenManager {

    /**
     * Opens the city search; isSingleRead is passed on to the search screen.
     */
    void onAstronomySearch(SwapParams swapParams, boolean isSingleRead);

    /**
     * Turns writing to the next tag on or off.
     */
    void onSetWriteNfc(boolean isWrite);
}
