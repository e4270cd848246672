/*
 * Stand-in for the WindVane web container's UC-engine web view fragment (not the real SDK): the UC
 * engine is not here, so it is the system WebView fragment under this name.
 */
package android.taobao.windvane.extra.uc;

import android.app.Activity;
import android.taobao.windvane.fragment.WVWebViewFragment;

public class WVUCWebViewFragment extends WVWebViewFragment {
    public WVUCWebViewFragment() {
    }

    public WVUCWebViewFragment(Activity activity) {
        super(activity);
    }
}
