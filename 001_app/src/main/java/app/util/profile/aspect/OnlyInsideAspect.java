package app.util.profile.aspect;

import android.util.Log;

import de.talrolia.vault.util.VaultUtils;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Proceeds with methods annotated with {@link OnlyInside} only when called inside the profile.
 */
@Aspect
public class OnlyInsideAspect {
    private static final OnlyInsideAspect instance = new OnlyInsideAspect();

    /**
     * The aspect's one instance (what the AspectJ compiler would add; the advice is inlined by
     * hand at each join point).
     */
    public static OnlyInsideAspect aspectOf() {
        return instance;
    }

    /**
     * Only void methods match, so skipping proceed just returns; exceptions from the method still
     * propagate.
     */
    @Around("execution(@OnlyInside void *(..)) && @annotation(onlyInside)")
    public void around(final ProceedingJoinPoint pjp, final OnlyInside onlyInside) throws Throwable {
        Log.d("OnlyInsideAspect", "around() called with: pjp = [" + pjp + "], onlyInside = [" + onlyInside + "]");
        if(VaultUtils.isInWorkProfile()) {
            Log.d("OnlyInsideAspect", "around: calling proceed");
            pjp.proceed();
        }
    }
}
