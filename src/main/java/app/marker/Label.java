package app.marker;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Meta
@Retention(RetentionPolicy.RUNTIME)
public @interface Label {
    String value() default "";
}
