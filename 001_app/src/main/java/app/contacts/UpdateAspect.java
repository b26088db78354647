/*
 * Applies version-upgrade steps from the current Product, split into updates marked inside or
 * outside and gated by VaultUtils profile checks. onUpdate is the entry point: for a real version
 * change it runs the inside pass and then the outside pass, each guarded once at its call and
 * again at its execution. The methods a and e hold the same per-pass logic for direct use. All
 * three share static AspectJ join-point parts built once in the static initializer, plus
 * annotation fields filled by reflection on first use, which is why each declares
 * NoSuchMethodException.
 */
package app.contacts;

import android.util.Log;

import de.talrolia.vault.util.VaultUtils;

import de.talrolia.vault.util.product.Product;

import app.util.profile.aspect.OnlyInside;
import app.util.profile.aspect.OnlyInsideAspect;
import app.util.profile.aspect.OnlyOutside;
import app.util.profile.aspect.OnlyOutsideAspect;
import app.contacts.update.ProductUpdate;

import java.lang.annotation.Annotation;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Runs product updates; the OnlyInside / OnlyOutside around-advice is woven inline at each join point.
 */
public class UpdateAspect {
    // lazily cached annotations of the advised methods
    public static Annotation insideUpdatesCallAnnotation;
    public static Annotation outsideUpdatesCallAnnotation;
    public static Annotation insideUpdatesExecutionAnnotation;
    public static Annotation outsideUpdatesExecutionAnnotation;
    /**
     * Static parts describe the advised signatures (List, int, int); they are built once below and
     * reused by every JoinPoint made in this class.
     */
    public static JoinPoint.StaticPart insideUpdatesCall;
    public static JoinPoint.StaticPart outsideUpdatesCall;
    public static JoinPoint.StaticPart insideUpdatesExecution;
    public static JoinPoint.StaticPart outsideUpdatesExecution;

    static {
        // One Factory builds all four static parts, so they share the same source file name and
        // owning class.
        Factory factory = new Factory("UpdateManager.java", UpdateAspect.class);
        insideUpdatesCall = factory.makeSJP("method-call",
                factory.makeMethodSig("a", "insideUpdates", "de.talrolia.vault.util.UpdateManager", "java.util.List:int:int",
                "updates:oldVersion:newVersion", "", "void"), 24);
        outsideUpdatesCall = factory.makeSJP("method-call",
                factory.makeMethodSig("a", "outsideUpdates", "de.talrolia.vault.util.UpdateManager", "java.util.List:int:int",
                "updates:oldVersion:newVersion", "", "void"), 25);
        insideUpdatesExecution = factory.makeSJP("method-execution",
                factory.makeMethodSig("a", "insideUpdates", "de.talrolia.vault.util.UpdateManager", "java.util.List:int:int",
                "updates:oldVersion:newVersion", "", "void"), 31);
        outsideUpdatesExecution = factory.makeSJP("method-execution",
                factory.makeMethodSig("a", "outsideUpdates", "de.talrolia.vault.util.UpdateManager", "java.util.List:int:int",
                "updates:oldVersion:newVersion", "", "void"), 38);
    }

    /**
     * Applies the updates that are meant for inside the profile.
     */
    @OnlyInside
    public static void a(List<ProductUpdate> updates, int oldVersion, int newVersion) throws NoSuchMethodException {
        // Inlined execution advice: the filter below runs only when VaultUtils.isInWorkProfile() is true. Otherwise
        // the method returns without applying anything.
        JoinPoint.StaticPart staticPart = insideUpdatesExecution;
        // Arguments are boxed into an Object array because a JoinPoint carries them as objects;
        // this and target are passed as null since the methods are static.
        Object[] args = {updates, new Integer(oldVersion), new Integer(newVersion)};
        JoinPoint joinPoint = Factory.makeJP(staticPart, null, null, args);
        // Only the aspect lookup is performed; its return value is not kept.
        OnlyInsideAspect.aspectOf();
        Annotation annotation = insideUpdatesExecutionAnnotation;
        // Reflection runs only when the cache is still null; later calls reuse the stored
        // annotation. If a(List, int, int) cannot be found, getDeclaredMethod throws
        // NoSuchMethodException.
        if (annotation == null) {
            Class<UpdateAspect> type = UpdateAspect.class;
            Class[] parameterTypes = new Class[3];
            parameterTypes[0] = List.class;
            // The chained assignment sets both index 1 and index 2 to int.class, giving the (List,
            // int, int) signature.
            parameterTypes[2] = parameterTypes[1] = int.class;
            annotation = type.getDeclaredMethod("a", parameterTypes).getAnnotation(OnlyInside.class);
            insideUpdatesExecutionAnnotation = annotation;
        }
        OnlyInside onlyInside = (OnlyInside) annotation;
        // The join point and annotation are only written to the debug log; neither affects which
        // updates run.
        Log.d("OnlyInsideAspect", "around() called with: pjp = [" + joinPoint + "], onlyInside = [" + onlyInside + "]");
        if (VaultUtils.isInWorkProfile()) {
            Log.d("OnlyInsideAspect", "around: calling proceed");
            // Only updates whose isInside() is true are applied, each with the same old and new
            // version; an empty list applies nothing.
            updates.stream().filter(ProductUpdate::isInside).forEach(update -> update.apply(oldVersion, newVersion));
        }
    }

    /**
     * Example: onUpdate(3, 5) fetches the current product's updates once. It applies the inside
     * ones with apply(3, 5) if the work profile checks pass, then the outside ones with apply(3,
     * 5) if the outside checks pass.
     */
    public static void onUpdate(int oldVersion, int newVersion) throws NoSuchMethodException {
        Log.d("UpdateManager", "onUpdate() called with: oldVersion = [" + oldVersion + "], newVersion = [" + newVersion + "]");
        // Equal versions skip everything, including the Product lookup, so a call with an
        // unchanged version does nothing.
        if (oldVersion != newVersion) {
            // Both passes share this one list and each filters it, so an update marked both inside
            // and outside could be applied in both passes.
            List<ProductUpdate> updates = Product.getCurrent().getUpdates();

            // call of insideUpdates
            JoinPoint.StaticPart insideCallPart = insideUpdatesCall;
            Object[] insideCallArgs = {updates, new Integer(oldVersion), new Integer(newVersion)};
            JoinPoint insideCallJoinPoint = Factory.makeJP(insideCallPart, null, null, insideCallArgs);
            OnlyInsideAspect.aspectOf();
            Annotation insideCallAnnotation = insideUpdatesCallAnnotation;
            // This cache belongs to the call join point and is separate from the execution cache,
            // so the first onUpdate can reflect up to four times.
            if (insideCallAnnotation == null) {
                Class<UpdateAspect> type = UpdateAspect.class;
                Class[] parameterTypes = new Class[3];
                parameterTypes[0] = List.class;
                parameterTypes[2] = parameterTypes[1] = int.class;
                // The inside lookups reflect on method a and the outside lookups on method e, so
                // renaming either method breaks these lookups.
                insideCallAnnotation = type.getDeclaredMethod("a", parameterTypes).getAnnotation(OnlyInside.class);
                insideUpdatesCallAnnotation = insideCallAnnotation;
            }
            OnlyInside insideCallOnlyInside = (OnlyInside) insideCallAnnotation;
            Log.d("OnlyInsideAspect", "around() called with: pjp = [" + insideCallJoinPoint + "], onlyInside = [" + insideCallOnlyInside + "]");
            // The call guard here and the execution guard below both check isInWorkProfile; inside
            // updates run only when both return true.
            if (VaultUtils.isInWorkProfile()) {
                Log.d("OnlyInsideAspect", "around: calling proceed");
                // execution of insideUpdates
                JoinPoint.StaticPart insideExecutionPart = insideUpdatesExecution;
                Object[] insideExecutionArgs = {updates, new Integer(oldVersion), new Integer(newVersion)};
                JoinPoint insideExecutionJoinPoint = Factory.makeJP(insideExecutionPart, null, null, insideExecutionArgs);
                OnlyInsideAspect.aspectOf();
                Annotation insideExecutionAnnotation = insideUpdatesExecutionAnnotation;
                if (insideExecutionAnnotation == null) {
                    Class<UpdateAspect> type = UpdateAspect.class;
                    Class[] parameterTypes = new Class[3];
                    parameterTypes[0] = List.class;
                    parameterTypes[2] = parameterTypes[1] = int.class;
                    insideExecutionAnnotation = type.getDeclaredMethod("a", parameterTypes).getAnnotation(OnlyInside.class);
                    insideUpdatesExecutionAnnotation = insideExecutionAnnotation;
                }
                OnlyInside insideExecutionOnlyInside = (OnlyInside) insideExecutionAnnotation;
                Log.d("OnlyInsideAspect", "around() called with: pjp = [" + insideExecutionJoinPoint + "], onlyInside = [" + insideExecutionOnlyInside + "]");
                if (VaultUtils.isInWorkProfile()) {
                    Log.d("OnlyInsideAspect", "around: calling proceed");
                    // Same filtering as in a; onUpdate does this work inline rather than calling
                    // a.
                    updates.stream().filter(ProductUpdate::isInside).forEach(update -> update.apply(oldVersion, newVersion));
                }
            }

            // call of outsideUpdates
            JoinPoint.StaticPart outsideCallPart = outsideUpdatesCall;
            Object[] outsideCallArgs = {updates, new Integer(oldVersion), new Integer(newVersion)};
            JoinPoint outsideCallJoinPoint = Factory.makeJP(outsideCallPart, null, null, outsideCallArgs);
            OnlyOutsideAspect.aspectOf();
            Annotation outsideCallAnnotation = outsideUpdatesCallAnnotation;
            if (outsideCallAnnotation == null) {
                Class<UpdateAspect> type = UpdateAspect.class;
                Class[] parameterTypes = new Class[3];
                parameterTypes[0] = List.class;
                parameterTypes[2] = parameterTypes[1] = int.class;
                // Outside lookups reflect on e and read OnlyOutside, the annotation e carries.
                outsideCallAnnotation = type.getDeclaredMethod("e", parameterTypes).getAnnotation(OnlyOutside.class);
                outsideUpdatesCallAnnotation = outsideCallAnnotation;
            }
            OnlyOutside outsideCallOnlyOutside = (OnlyOutside) outsideCallAnnotation;
            Log.d("OnlyOutsideAspect", "around() called with: pjp = [" + outsideCallJoinPoint + "], onlyOutside = [" + outsideCallOnlyOutside + "]");
            // Gated by VaultUtils.isOutsideWorkProfile() alone. A false inside guard does not skip the outside pass.
            if (VaultUtils.isOutsideWorkProfile()) {
                Log.d("OnlyOutsideAspect", "around: calling proceed");
                // execution of outsideUpdates
                JoinPoint.StaticPart outsideExecutionPart = outsideUpdatesExecution;
                Object[] outsideExecutionArgs = {updates, new Integer(oldVersion), new Integer(newVersion)};
                JoinPoint outsideExecutionJoinPoint = Factory.makeJP(outsideExecutionPart, null, null, outsideExecutionArgs);
                OnlyOutsideAspect.aspectOf();
                Annotation outsideExecutionAnnotation = outsideUpdatesExecutionAnnotation;
                if (outsideExecutionAnnotation == null) {
                    Class<UpdateAspect> type = UpdateAspect.class;
                    Class[] parameterTypes = new Class[3];
                    parameterTypes[0] = List.class;
                    parameterTypes[2] = parameterTypes[1] = int.class;
                    outsideExecutionAnnotation = type.getDeclaredMethod("e", parameterTypes).getAnnotation(OnlyOutside.class);
                    outsideUpdatesExecutionAnnotation = outsideExecutionAnnotation;
                }
                OnlyOutside outsideExecutionOnlyOutside = (OnlyOutside) outsideExecutionAnnotation;
                Log.d("OnlyOutsideAspect", "around() called with: pjp = [" + outsideExecutionJoinPoint + "], onlyOutside = [" + outsideExecutionOnlyOutside + "]");
                // Both outside checks must return true for the outside updates to apply.
                if (VaultUtils.isOutsideWorkProfile()) {
                    Log.d("OnlyOutsideAspect", "around: calling proceed");
                    // Runs after the inside pass, so when both guards pass, every inside update
                    // has already been applied before the first outside update starts.
                    updates.stream().filter(ProductUpdate::isOutside).forEach(update -> update.apply(oldVersion, newVersion));
                }
            }
        }
    }

    /**
     * Applies the updates that are meant for outside the profile.
     */
    @OnlyOutside
    public static void e(List<ProductUpdate> updates, int oldVersion, int newVersion) throws NoSuchMethodException {
        // Mirror of a for outside updates: gated by VaultUtils.isOutsideWorkProfile() and filtered by isOutside().
        JoinPoint.StaticPart staticPart = outsideUpdatesExecution;
        Object[] args = {updates, new Integer(oldVersion), new Integer(newVersion)};
        JoinPoint joinPoint = Factory.makeJP(staticPart, null, null, args);
        OnlyOutsideAspect.aspectOf();
        Annotation annotation = outsideUpdatesExecutionAnnotation;
        if (annotation == null) {
            Class<UpdateAspect> type = UpdateAspect.class;
            Class[] parameterTypes = new Class[3];
            parameterTypes[0] = List.class;
            parameterTypes[2] = parameterTypes[1] = int.class;
            // The cached value is shared with the outside execution branch of onUpdate, so
            // whichever runs first fills it.
            annotation = type.getDeclaredMethod("e", parameterTypes).getAnnotation(OnlyOutside.class);
            outsideUpdatesExecutionAnnotation = annotation;
        }
        OnlyOutside onlyOutside = (OnlyOutside) annotation;
        Log.d("OnlyOutsideAspect", "around() called with: pjp = [" + joinPoint + "], onlyOutside = [" + onlyOutside + "]");
        // When the check is false, e returns normally without applying any update.
        if (VaultUtils.isOutsideWorkProfile()) {
            Log.d("OnlyOutsideAspect", "around: calling proceed");
            // Only updates whose isOutside() is true are applied, each with the same old and new
            // version.
            updates.stream().filter(ProductUpdate::isOutside).forEach(update -> update.apply(oldVersion, newVersion));
        }
    }
}
