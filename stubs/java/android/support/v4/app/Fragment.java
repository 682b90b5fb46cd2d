// Stand-in for the old support library's Fragment (com.android.support is not on Maven Central), which Glide 3's
// with(...) overloads name; the app itself uses androidx.
package android.support.v4.app;

public class Fragment {
}
