package reactnative;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * React Native's Arguments hands out maps and arrays of the native bridge, whose library is built
 * for Android only: under Robolectric it hands out the pure-Java ones (registered for all tests in
 * robolectric.properties).
 */
@Implements(Arguments.class)
public class ShadowArguments {

    /**
     * Each call gives a new, empty map or array that works without the native library, and reading
     * it back returns exactly what was put.
     */
    @Implementation
    protected static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    protected static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
