// Stand-in for SpinKit's SpinKitView (com.github.ybq:Android-SpinKit, not served here): an
// indeterminate progress spinner, as the app's card layout shows it while an app is installing.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The SpinKit style and colour attributes are not read, so the platform's default spinner
        // shows instead of SpinKit's animated sprite.
        setIndeterminate(true);
    }
}
