// Stand-in for the old support library's FragmentActivity (com.android.support is not on Maven Central), which Glide 3's
// with(...) overloads name; the app's activities are androidx ones, so Glide takes its plain-Activity path.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
