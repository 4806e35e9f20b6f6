package retrofitplatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.ShadowedObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Retrofit picks its platform once, from java.vm.name. In a sandbox that instruments retrofit2
 * (instrumentedPackages), it picks Android's, as on a device: callbacks come on the main looper,
 * whichever code makes the first Retrofit (App's own start does). Elsewhere it keeps the JVM's.
 * Registered for all tests in robolectric.properties.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected static void __staticInitializer__() throws ClassNotFoundException {
        // java.vm.name is a process-wide property, so it is saved here and restored in finally,
        // even when initialization throws.
        String vm = System.getProperty("java.vm.name");
        // Retrofit implements ShadowedObject only when the sandbox instruments retrofit2.
        if (ShadowedObject.class.isAssignableFrom(Class.forName("retrofit2.Retrofit"))) {
            System.setProperty("java.vm.name", "Dalvik");
        }
        try {
            // Runs Platform's real static initializer, which reads java.vm.name while it is still
            // "Dalvik".
            Shadow.directInitialize(Class.forName("retrofit2.Platform"));
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
