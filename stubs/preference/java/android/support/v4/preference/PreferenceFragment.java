/*
 * Stand-in for android.support.v4.preference.PreferenceFragment (no registry serves it): the served
 * com.github.machinarius:preferencefragment holds the same class under its own package, so this
 * one only hands on to it.
 */
package android.support.v4.preference;

public abstract class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
