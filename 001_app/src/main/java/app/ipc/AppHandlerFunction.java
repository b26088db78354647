package app.ipc;

import app.contacts.PackageEntry;

import java.util.function.Function;

public final class AppHandlerFunction implements Function {
    public final AppHandler appHandler;

    public AppHandlerFunction(AppHandler appHandler) {
        this.appHandler = appHandler;
    }

    @Override
    public final Object apply(Object it) {
        // Hands each entry to handleApp and returns it unchanged, so this works as a pass-through
        // map step.
        // The raw Function type forces this cast; anything but a PackageEntry throws
        // ClassCastException.
        PackageEntry packageEntry = (PackageEntry) it;
        appHandler.handleApp(packageEntry);
        return packageEntry;
    }
}
