/*
 * Shared, stateless, untyped Function that maps an AppEntry to its package entry. Any other
 * argument type throws ClassCastException.
 */
package app.ui.appsearch;

import java.util.function.Function;

public final class AppInfoExtractor implements Function {

    public static final AppInfoExtractor instance = new AppInfoExtractor();

    private AppInfoExtractor() {}

    @Override
    public final Object apply(Object obj) {
        return ((AppEntry) obj).appInfo;
    }
}
