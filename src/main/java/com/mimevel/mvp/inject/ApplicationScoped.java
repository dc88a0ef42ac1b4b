package com.mimevel.mvp.inject;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.marker.PrimaryAnnotation;

/**
 * Scope marker; requesting Context with it yields the application context.
 */
@PrimaryAnnotation
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationScoped {
}
