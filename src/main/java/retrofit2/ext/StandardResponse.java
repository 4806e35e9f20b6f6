package retrofit2.ext;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service method whose answer is a business envelope, checked by
 * {@link StandardResponseConverters}: with a key and codes, the answer succeeds when the key's
 * value is one of the codes; otherwise the {@link retrofit2.ext.bean.StdResponse} success flag
 * decides.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface StandardResponse {
    /**
     * Empty by default; the check then falls to the envelope's success flag.
     */
    String key() default "";

    /**
     * Codes accepted as success for the key's value.
     */
    int[] value() default {};
}
