package retrofit2.ext.bean;

import retrofit2.ext.Transformable;

/**
 * An envelope with a typed data part and a typed error part, read by Gson.
 */
public class StdResponse2<D, E> {

    private boolean success;
    private String msg;
    private D data;
    private E error;

    /**
     * Lets the data and error parts of the declared types finish themselves after conversion.
     */
    public void performTransform(Class<?> dataType, Class<?> errorType) {
        // The declared type decides, not the runtime class. A null part is skipped.
        if (Transformable.class.isAssignableFrom(dataType) && data != null) {
            ((Transformable<?>) data).transform();
        }
        if (Transformable.class.isAssignableFrom(errorType) && error != null) {
            ((Transformable<?>) error).transform();
        }
    }
}
