package obmedor.com.facebook.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Specifies the name of the property this annotation is attached to.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PropertyName {
    /**
     * The name of the property.
     *
     */
    String value();
}
