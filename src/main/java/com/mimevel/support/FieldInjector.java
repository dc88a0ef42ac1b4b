/*
 * Fills and releases a target's @Inject fields by reflection. The non-static @Inject fields of a
 * class and all its superclasses are found once per runtime class and cached. injectFields asks
 * the ScopedResolver for a value per field, using the field type and any scope and qualifier
 * annotation, and writes it. notifyInjected later reads the same fields and calls dispose on each
 * value that is Disposable.
 */
package com.mimevel.support;

import javax.inject.Inject;
import javax.inject.Qualifier;
import javax.inject.Scope;

import com.mimevel.mvp.StateField;
import com.mimevel.mvp.inject.Disposable;
import com.mimevel.mvp.inject.ScopedResolver;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldInjector {
  /**
   * Keyed by runtime class; all access goes through cachedFields, which locks on the map because
   * it is a plain HashMap.
   */
  private static final Map<Class<?>, List<InjectedField>> cache = new HashMap<>();

  /**
   * A field that is null or not Disposable is skipped; nothing is cleared after dispose, so the
   * fields keep their values.
   */
  public static void notifyInjected(Object instance) {
    for (InjectedField injectedField : injectableFields(instance)) {
      Object value = readField(injectedField.field, instance);
      if (value instanceof Disposable) {
        ((Disposable) value).dispose();
      }
    }
  }

  private static Annotation findAnnotation(Field field, Class<? extends Annotation> markerAnnotation) {
    Annotation[] annotations = field.getAnnotations();
    for (Annotation annotation : annotations) {
      if (annotation.annotationType().getAnnotation(markerAnnotation) != null)
        return annotation;
    }
    return null;
  }

  private static final class InjectedField {
    public final Field field;
    public final Annotation scopeAnnotation;
    public final Annotation qualifierAnnotation;
    public final boolean optional;

    private InjectedField(Field field) {
      this.field = field;
      this.scopeAnnotation = findAnnotation(field, Scope.class);
      this.qualifierAnnotation = findAnnotation(field, Qualifier.class);
      // A @StateField field may stay null after injection instead of failing.
      this.optional = field.getAnnotation(StateField.class) != null;
    }
  }

  private static Object readField(Field field, Object instance) {
    try {
      if (!field.isAccessible())
        field.setAccessible(true);

      return field.get(instance);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  private static List<InjectedField> cachedFields(Class<?> instanceClass) {
    synchronized (cache) {
      return cache.computeIfAbsent(instanceClass, FieldInjector::scanFields);
    }
  }

  private static List<InjectedField> injectableFields(Object instance) {
    return cachedFields(instance.getClass());
  }

  private static List<InjectedField> scanFields(Class<?> instanceClass) {
    List<InjectedField> injectedFields = new ArrayList<>();

    // Walks from the runtime class up to Object, so fields declared in the subclass come before
    // those of its superclasses.
    for (Class<?> clazz = instanceClass; clazz != null; clazz = clazz.getSuperclass()) {
      for (Field field : clazz.getDeclaredFields()) {
        if (Modifier.isStatic(field.getModifiers()))
          continue;

        Inject injectAnnotation = field.getAnnotation(Inject.class);
        if (injectAnnotation == null)
          continue;

        injectedFields.add(new InjectedField(field));
      }
    }

    // Read-only because the same list is returned from the cache to every caller.
    return Collections.unmodifiableList(injectedFields);
  }

  public static void injectFields(Object target, ScopedResolver scopedResolver) {
    for (InjectedField injectedField : injectableFields(target)) {
      Field field = injectedField.field;
      Object value = scopedResolver.resolve(
          target, field.getType(), injectedField.scopeAnnotation, injectedField.qualifierAnnotation);
      // A null from the resolver fails for a required field; for an optional one it is still
      // written, overwriting any existing value with null.
      if (value == null && !injectedField.optional) {
        throw new IllegalStateException("Could not find value for field"
            + " \"" + field.getName() + "\""
            + " of " + field.getDeclaringClass());
      }
      writeField(field, target, value);
    }
  }

  private static void writeField(Field field, Object instance, Object value) {
    try {
      if (!field.isAccessible())
        field.setAccessible(true);

      field.set(instance, value);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
