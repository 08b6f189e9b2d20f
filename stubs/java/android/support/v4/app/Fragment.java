// Stand-in for the Android support library's Fragment (com.android.support:support-v4), which no
// registry here serves. It hands on to the platform's android.app.Fragment, which does the work.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
