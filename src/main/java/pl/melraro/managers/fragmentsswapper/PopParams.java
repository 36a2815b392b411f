/*
 * Carries no data; Builder just creates the token passed to pops.
 */
package pl.melraro.managers.fragmentsswapper;

public class PopParams {

    private PopParams() {
    }

    public static class Builder {
        public PopParams build() {
            return new PopParams();
        }
    }
}
