/*
 * Disables any PreferenceGroup handed to it, through one shared Consumer instance.
 */
package app.settings.prefs;

import androidx.preference.PreferenceGroup;

import java.util.function.Consumer;

public final class PreferenceGroupCollapser implements Consumer {
    public static final PreferenceGroupCollapser INSTANCE = new PreferenceGroupCollapser();

    private PreferenceGroupCollapser() {
    }

    /**
     * The argument must be a PreferenceGroup, or the cast throws ClassCastException.
     */
    public final void accept(Object obj) {
        ((androidx.preference.PreferenceGroup) obj).setEnabled(false);
    }
}
