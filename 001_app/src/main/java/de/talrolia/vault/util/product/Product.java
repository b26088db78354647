/*
 * Describes a product variant of the app: entry point, onboarding, updates, extra default freeze
 * packages and a startup hook, with defaults for the base package name and purchase configuration.
 * getCurrent loads one fixed implementation class by name through reflection and creates it with
 * its no-argument constructor, so that class must be present, accessible and have such a
 * constructor.
 */
package de.talrolia.vault.util.product;

import de.talrolia.vault.App;

import app.onboarding.ui.OnBoardingBase;
import app.onboarding.ui.ProfileSetupState;
import app.contacts.update.ProductUpdate;

import java.util.Collections;
import java.util.List;

public interface Product {
    default String getBasePackageName() {
        // Strips ".debug" wherever it appears, so debug builds resolve the release name, e.g.
        // de.talrolia.vault.debug becomes de.talrolia.vault.
        return App.instance.getPackageName().replace(".debug", "");
    }
    /**
     * Builds a new state on each call with an empty package list and a null last argument.
     */
    default ProfileSetupState getPurchaseConfiguration() {
        List<String> packages = Collections.emptyList();
        return new ProfileSetupState(true, false, false, packages, null);
    }
    List<String> getAdditionalDefaultFreezePackages();
    Class<?> getAppEntryPoint();
    OnBoardingBase getOnBoarding();
    List<ProductUpdate> getUpdates();

    void onAppCreated() throws NoSuchMethodException;

    static Product getCurrent() {
        try {
            Class<?> cls = getClassNoThrow("de.talrolia.vault.util.product.VaultProduct");
            return (Product)cls.newInstance();
        } catch (IllegalAccessException ex) {
            throw rethrow(ex);
        } catch (InstantiationException ex) {
            throw rethrow(ex);
        }
    }

    /**
     * The ClassNotFoundException is passed out as is, not wrapped, through rethrow.
     */
    static Class<?> getClassNoThrow (String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw rethrow(ex);
        }
    }

    /**
     * The cast to T is erased at runtime, so a checked exception is thrown unchanged without a
     * throws clause at the caller; the RuntimeException return type only lets callers write throw,
     * and the method never returns.
     */
    static <T extends Throwable> RuntimeException rethrow (Throwable ex) throws T {
        throw (T)ex;
    }
}
