/*
 * A data migration step: which sides it runs on, and applying it between two version numbers.
 */
package app.contacts.update;

/**
 * One step that brings stored data from an older version of the app to the current one.
 * UpdateAspect applies it on the side(s) it names, once per version change.
 */
public interface ProductUpdate {
    boolean isInside();

    boolean isOutside();

    void apply(int oldVersion, int newVersion);
}
