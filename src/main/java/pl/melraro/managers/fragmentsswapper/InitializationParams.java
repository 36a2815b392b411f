/*
 * Immutable settings for a swapper, made through Builder: the content frame id, the fragment
 * manager and the screen manager.
 */
package pl.melraro.managers.fragmentsswapper;

import androidx.fragment.app.FragmentManager;

public class InitializationParams {
    /**
     * Package-private, read directly by SingleContainerFragmentSwapper.initialize.
     */
    final int contentFrame;
    final FragmentManager fragmentManager;
    final ScreenManager screenManager;

    private InitializationParams(Builder builder) {
        contentFrame = builder.contentFrame;
        fragmentManager = builder.fragmentManager;
        screenManager = builder.screenManager;
    }

    public static class Builder {
        /**
         * Unset builder fields stay 0 or null, and build checks none of them.
         */
        private int contentFrame;
        private FragmentManager fragmentManager;
        private ScreenManager screenManager;

        public Builder contentFrame(int contentFrame) {
            this.contentFrame = contentFrame;
            return this;
        }

        public Builder fragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        public Builder screenManager(ScreenManager screenManager) {
            this.screenManager = screenManager;
            return this;
        }

        public InitializationParams build() {
            return new InitializationParams(this);
        }
    }
}
