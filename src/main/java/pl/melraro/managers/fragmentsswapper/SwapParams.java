/*
 * Holds the options for one fragment swap, built through the nested Builder. A new Builder leaves
 * requestCode null and sets addToBackStack and animate to true. build copies these three values
 * into final fields, which classes in the same package read directly.
 */
package pl.melraro.managers.fragmentsswapper;

public class SwapParams {
    /**
     * This is a boxed Integer so that null can mean no request code was given; requestCode(int)
     * autoboxes the value it gets.
     */
    final Integer requestCode;
    final boolean addToBackStack;
    final boolean animate;

    private SwapParams(Builder builder) {
        requestCode = builder.requestCode;
        addToBackStack = builder.addToBackStack;
        animate = builder.animate;
    }

    public static class Builder {
        private Integer requestCode;
        private boolean addToBackStack = true;
        private boolean animate = true;

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder addToBackStack(boolean addToBackStack) {
            this.addToBackStack = addToBackStack;
            return this;
        }

        public Builder animate(boolean animate) {
            this.animate = animate;
            return this;
        }

        public SwapParams build() {
            return new SwapParams(this);
        }
    }
}
