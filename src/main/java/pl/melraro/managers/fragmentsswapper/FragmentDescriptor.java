/*
 * Gives a screen's name, used as its fragment tag and back stack name.
 */
package pl.melraro.managers.fragmentsswapper;

public interface FragmentDescriptor {
    String getName();
}
