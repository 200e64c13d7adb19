// Stand-in for support-v13's android.support.v13.app.ActivityCompat, which no registry serves
// (support-v13 28.0.0 is not on Maven Central). In support 28 it adds nothing the app uses to
// support-v4's ActivityCompat: requestPermissions and shouldShowRequestPermissionRationale are
// inherited from it.
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
