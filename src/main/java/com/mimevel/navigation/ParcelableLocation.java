package com.mimevel.navigation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

@SuppressWarnings("WeakerAccess")
class ParcelableLocation implements Parcelable {

  private final String className;
  private final Bundle extras;

  public ParcelableLocation(String className, Bundle extras) {
    this.className = className;
    this.extras = extras;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(className);
    dest.writeBundle(extras);
  }

  public static final Parcelable.Creator<ParcelableLocation> CREATOR = new ClassLoaderCreator<ParcelableLocation>() {
    @Override
    public ParcelableLocation createFromParcel(Parcel source) {
      return createFromParcel(source, null);
    }

    @Override
    public ParcelableLocation createFromParcel(Parcel source, ClassLoader loader) {
      ClassLoader cld = loader == null ? Location.class.getClassLoader() : loader;
      return new ParcelableLocation(source, cld);
    }

    @Override
    public ParcelableLocation[] newArray(int size) {
      return new ParcelableLocation[size];
    }
  };

  ParcelableLocation(Parcel source, ClassLoader loader) {
    this.className = source.readString();
    this.extras = source.readBundle(loader);
  }

  public Location getLocation() {
    Location location = createLocation();
    location.extras = extras;
    return location;
  }

  private Location createLocation() {
    try {
      return instantiate(Class.forName(className).asSubclass(Location.class));
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  private Location instantiate(Class<? extends Location> cls) {
    try {
      return cls.newInstance();
    } catch (InstantiationException e) {
      return instantiateDeclared(cls);
    } catch (IllegalAccessException e) {
      return instantiateDeclared(cls);
    }
  }

  private Location instantiateDeclared(Class<? extends Location> cls) {
    try {
      Constructor<? extends Location> constructor = cls.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    } catch (NoSuchMethodException e) {
      return instantiateAnyConstructor(cls);
    } catch (InstantiationException e) {
      return instantiateAnyConstructor(cls);
    } catch (IllegalAccessException e) {
      return instantiateAnyConstructor(cls);
    } catch (InvocationTargetException e) {
      return instantiateAnyConstructor(cls);
    }
  }

  @SuppressWarnings("unchecked")
  private Location instantiateAnyConstructor(Class<? extends Location> cls) {
    Constructor[] constructors = cls.getDeclaredConstructors();
    for (Constructor c : constructors) {
      c.setAccessible(true);
      try {
        return (Location) c.newInstance(constructorArgs(c));
      } catch (InstantiationException e) {
        // continue
      } catch (IllegalAccessException e) {
        // continue
      } catch (InvocationTargetException e) {
        // continue
      }
    }
    throw new IllegalStateException("Cannot create instance of " + cls);
  }

  private Object[] constructorArgs(Constructor<Location> cls) {
    Class<?>[] types = cls.getParameterTypes();
    Object[] args = new Object[types.length];
    int i = 0;
    for (Class<?> type : types) {
      args[i++] = defaultValue(type);
    }
    return args;
  }

  private Object defaultValue(Class<?> type) {
    // primitives
    if (type == byte.class) {
      return (byte) 0;
    } else if (type == short.class) {
      return (short) 0;
    } else if (type == int.class) {
      return 0;
    } else if (type == long.class) {
      return 0L;
    } else if (type == float.class) {
      return 0f;
    } else if (type == double.class) {
      return 0.;
    } else if (type == char.class) {
      return '\u0000';
    } else if (type == boolean.class) {
      return false;
    }

    return null;
  }
}
