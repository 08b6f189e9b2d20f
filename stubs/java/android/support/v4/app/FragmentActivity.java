// Stand-in for the support library's FragmentActivity (com.android.support:support-v4), which no
// registry here serves. A plain platform Activity whose fragment manager comes wrapped.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
