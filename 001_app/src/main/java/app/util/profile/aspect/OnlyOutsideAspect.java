package app.util.profile.aspect;

import android.util.Log;

import de.talrolia.vault.util.VaultUtils;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Proceeds with methods annotated with {@link OnlyOutside} only when called outside the profile.
 */
@Aspect
public class OnlyOutsideAspect {
    private static final OnlyOutsideAspect instance = new OnlyOutsideAspect();

    /**
     * The aspect's one instance (what the AspectJ compiler would add; the advice is inlined by
     * hand at each join point).
     */
    public static OnlyOutsideAspect aspectOf() {
        return instance;
    }

    /**
     * Only void methods match; when VaultUtils.isOutsideWorkProfile() is false the body is skipped and the call returns
     * silently.
     */
    @Around("execution(@OnlyOutside void *(..)) && @annotation(onlyOutside)")
    public void around(final ProceedingJoinPoint pjp, final OnlyOutside onlyOutside) throws Throwable {
        Log.d("OnlyOutsideAspect", "around() called with: pjp = [" + pjp + "], onlyOutside = [" + onlyOutside + "]");
        if(VaultUtils.isOutsideWorkProfile()) {
            Log.d("OnlyOutsideAspect", "around: calling proceed");
            pjp.proceed();
        }
    }
}
