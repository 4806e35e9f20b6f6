package reactnative;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * SoLoader looks for the app's native libraries in a folder that the JVM host has not: under
 * Robolectric its init puts it in its test mode, where it hands loading to the JVM (registered for
 * all tests in robolectric.properties).
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    /**
     * The flags are ignored and no app folder is searched; later library loads go to the JVM.
     */
    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
