/*
 * Declares the two review-prompt preferences, each as a getter and setter pair.
 */
package de.talrolia.vault.features.review;

import de.alrador.esperandro.SharedPreferenceActions;

public interface ReviewPrefs extends SharedPreferenceActions {
    long lastPrompt();
    void lastPrompt(long last);

    int randFactor();
    void randFactor(int i);
}
