/*
 * Declares a runtime-retained javax.inject qualifier whose optional string value tells otherwise
 * identical injected bindings apart.
 */
package app.marker;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Documented
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface Label {
    String value() default "";
}
