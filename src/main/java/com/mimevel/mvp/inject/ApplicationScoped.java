/*
 * Runtime scope annotation; ScopedResolver.resolve answers a Context request carrying it with the
 * application context.
 */
package com.mimevel.mvp.inject;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationScoped {
}
