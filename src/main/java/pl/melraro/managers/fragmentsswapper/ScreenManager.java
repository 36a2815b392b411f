package pl.melraro.managers.fragmentsswapper;

/**
 * Implemented by the host: gives the first screen on a fresh start and closes screens on request.
 */
public interface ScreenManager {
    void onMainScreenRequested();

    void onCloseRequested(PopParams popParams);
}
