/*
 * Holds four profile self-checks and the join-point descriptors for calls to them. The static
 * block builds, once at class load, a call part and an execution part for each check from one
 * Factory: the insideStatic pair describes b, outsideStatic d, inside a and outside c. Each check
 * carries OnlyInside or OnlyOutside. When its body does run, it reports a separation error only if
 * the opposite profile test is also true, logging it and showing a long toast through
 * App.instance. The annotation fields start null, and nothing in this class assigns them.
 */
package app.util.profile.aspect;

import android.util.Log;
import android.widget.Toast;

import de.talrolia.vault.util.VaultUtils;

import de.talrolia.vault.App;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SelfCheckAspect {
    // Join points of the checks as App runs them: outer = the call, inner = the execution
    public static JoinPoint.StaticPart insideStaticOuterPart;
    public static JoinPoint.StaticPart insideStaticInnerPart;
    public static JoinPoint.StaticPart outsideStaticOuterPart;
    public static JoinPoint.StaticPart outsideStaticInnerPart;
    public static JoinPoint.StaticPart insideOuterPart;
    public static JoinPoint.StaticPart insideInnerPart;
    public static JoinPoint.StaticPart outsideOuterPart;
    public static JoinPoint.StaticPart outsideInnerPart;
    // lazily cached annotations of the checks
    public static Annotation insideStaticOuterAnnotation;
    public static Annotation insideStaticInnerAnnotation;
    public static Annotation outsideStaticOuterAnnotation;
    public static Annotation outsideStaticInnerAnnotation;
    public static Annotation insideOuterAnnotation;
    public static Annotation insideInnerAnnotation;
    public static Annotation outsideOuterAnnotation;
    public static Annotation outsideInnerAnnotation;

    static {
        // The file name and this class are passed so the descriptors below carry them as their
        // source location.
        Factory factory = new Factory("SelfCheckAspect.java", SelfCheckAspect.class);
        String type = "app.util.profile.aspect.SelfCheckAspect";
        // Each pair shares one signature with no parameters and a void return; only the kind
        // differs, call or execution.
        insideStaticOuterPart = factory.makeSJP("method-call", factory.makeMethodSig("9", "b", type, "", "", "", "void"), 0);
        insideStaticInnerPart = factory.makeSJP("method-execution", factory.makeMethodSig("9", "b", type, "", "", "", "void"), 0);
        outsideStaticOuterPart = factory.makeSJP("method-call", factory.makeMethodSig("9", "d", type, "", "", "", "void"), 0);
        outsideStaticInnerPart = factory.makeSJP("method-execution", factory.makeMethodSig("9", "d", type, "", "", "", "void"), 0);
        insideOuterPart = factory.makeSJP("method-call", factory.makeMethodSig("11", "a", type, "", "", "", "void"), 0);
        insideInnerPart = factory.makeSJP("method-execution", factory.makeMethodSig("11", "a", type, "", "", "", "void"), 0);
        outsideOuterPart = factory.makeSJP("method-call", factory.makeMethodSig("11", "c", type, "", "", "", "void"), 0);
        outsideInnerPart = factory.makeSJP("method-execution", factory.makeMethodSig("11", "c", type, "", "", "", "void"), 0);
    }

    /**
     * The aspect runs this only when VaultUtils.isInWorkProfile() is true, so the toast means VaultUtils.isOutsideWorkProfile() was true too.
     */
    @OnlyInside
    public static void b() {
        if(VaultUtils.isOutsideWorkProfile()) {
            Log.e("ApsectJSelfCheck", "assertInsideStatic: error in profile separation");
            // App.instance supplies the toast's context, so it has to be set before this check
            // runs.
            Toast.makeText(App.instance, "Error in profile separation, call support!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The aspect runs this only when VaultUtils.isOutsideWorkProfile() is true, so the toast means VaultUtils.isInWorkProfile() was true too.
     */
    @OnlyOutside
    public static void d() {
        if(VaultUtils.isInWorkProfile()) {
            Log.e("ApsectJSelfCheck", "assertOutsideStatic: error in profile separation");
            Toast.makeText(App.instance, "Error in profile separation, call support!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Instance counterpart of b: same check and toast, with its own log text.
     */
    @OnlyInside
    public final void a() {
        if(VaultUtils.isOutsideWorkProfile()) {
            Log.e("ApsectJSelfCheck", "assertInside: error in profile separation");
            Toast.makeText(App.instance, "Error in profile separation, call support!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Instance counterpart of d, with the same check and toast.
     */
    @OnlyOutside
    public final void c() {
        if(VaultUtils.isInWorkProfile()) {
            Log.e("ApsectJSelfCheck", "assertOutside: error in profile separation");
            Toast.makeText(App.instance, "Error in profile separation, call support!", Toast.LENGTH_LONG).show();
        }
    }
}
