package soloader.standin;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's native-library loader (SoLoader, which Fresco.initialize starts):
 * Robolectric gives the application no native-library folder and the JVM has no Android .so files,
 * so under Robolectric init and loadLibrary do nothing. Named in robolectric.properties.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }

    @Implementation
    protected static boolean loadLibrary(String shortName, int loadFlags) {
        return true;
    }
}
