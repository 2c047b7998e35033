// Stands in for the support library's Fragment; only named by Glide 3.7.0's API.
package android.support.v4.app;

public class Fragment {
}
