import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, the host here: builds the launcher activity as the home screen
 * would (MAIN/LAUNCHER through the manifest), follows the activities it starts, prints each one and
 * the texts on the last screen, and saves that screen as a PNG.
 * Input: -Dinstalled=pkg,pkg (other packages on the device), -Dfeatures=name,name (the device's system
 * features), -Dscreenshot=path.
 * Run: mvn -q -pl MODULE test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.Host.class)
public class Start {

    /** As Android does, the first bind of one of the app's own services creates it and hands over its binder. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class Host extends ShadowContextImpl {
        static final Map<ComponentName, IBinder> bound = new HashMap<>();

        @Implementation
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            android.app.Application app = RuntimeEnvironment.getApplication();
            ComponentName name = intent.getComponent();
            if (name != null && name.getPackageName().equals(app.getPackageName())) {
                if (!bound.containsKey(name)) {
                    try {
                        Service service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).create().get();
                        bound.put(name, service.onBind(intent));
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, bound.get(name));
            }
            return super.bindService(intent, connection, flags);
        }
    }

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (String name : System.getProperty("installed", "").split(",")) {
            if (name.isEmpty()) continue;
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        for (String feature : System.getProperty("features", "").split(",")) {
            if (!feature.isEmpty()) shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Activity shown = null;
        for (int step = 0; intent != null && step < 20; step++) {
            android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                System.out.println("forwarded out of the app: " + intent);
                break;
            }
            ActivityInfo info = target.activityInfo;
            System.out.println("activity: " + info.name + " <- " + intent);
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
                    intent.setClassName(app, info.name)).setup().get();
            ShadowLooper.idleMainLooper();
            if (!activity.isFinishing() || shown == null) shown = activity;
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("final screen: " + shown.getClass().getName());
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    private static void printTexts(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        boolean onScreen = at[0] < 720 && at[0] + view.getWidth() > 0 && at[1] < 1280 && at[1] + view.getHeight() > 0;
        if (view instanceof TextView && view.isShown() && onScreen && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
