/*
 * Keeps an ordered stack of entries, each pairing a Location with a Bundle of saved state, with
 * the top held at the deque's tail. push, pop and peek all act on the tail, while iteration runs
 * from top to bottom. toString and parceling walk the other way, from bottom to top. Parceling
 * writes a count and then each entry, and reading appends them in that order, so the rebuilt stack
 * keeps the same top. The copy constructor shares each Location but gives every entry its own
 * Bundle copy.
 */
package com.mimevel.navigation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

@SuppressWarnings("WeakerAccess")
class BackStack implements Parcelable, Iterable<BackStack.Entry> {

  /**
   * Head is the bottom (oldest) entry and tail is the top, so addLast and removeLast act as push
   * and pop.
   */
  private final Deque<Entry> entries = new ArrayDeque<>();

  BackStack() {
  }

  public void clear() {
    entries.clear();
  }

  public boolean isEmpty() {
    return entries.isEmpty();
  }

  @Override
  public Iterator<Entry> iterator() {
    // Walks from top to bottom, so a search over the stack meets the most recently pushed entries
    // first.
    return entries.descendingIterator();
  }

  public Entry pop() {
    // Throws NoSuchElementException on an empty stack, because removeLast does.
    return entries.removeLast();
  }

  public Entry push(Location location) {
    Entry entry = new Entry(location);
    entries.addLast(entry);
    return entry;
  }

  public Entry peek() {
    // Gives null on an empty stack instead of throwing, unlike pop.
    return entries.isEmpty() ? null : entries.getLast();
  }

  public int size() {
    return entries.size();
  }

  @Override
  public String toString() {
    boolean first = true;
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    for (Entry entry : entries) {
      if (!first) {
        sb.append(", ");
      }
      first = false;
      sb.append(entry.getLocation());
    }
    sb.append("]");
    return sb.toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The count goes first so the parcel constructor knows how many entries to read back.
    dest.writeInt(entries.size());
    for (Entry entry : entries) {
      dest.writeParcelable(entry, 0);
    }
  }

  public static final Parcelable.Creator<BackStack> CREATOR = new ClassLoaderCreator<BackStack>() {
    @Override
    public BackStack createFromParcel(Parcel source) {
      return new BackStack(source, null);
    }

    @Override
    public BackStack createFromParcel(Parcel source, ClassLoader loader) {
      return new BackStack(source, loader);
    }

    @Override
    public BackStack[] newArray(int size) {
      return new BackStack[size];
    }
  };

  BackStack(Parcel parcel, ClassLoader classLoader) {
    ClassLoader loader = classLoader;
    // Falls back to this class's own loader when the creator was called without one.
    if (loader == null) {
      loader = BackStack.class.getClassLoader();
    }

    int size = parcel.readInt();
    for (int i = 0; i < size; i++) {
      BackStack.Entry entry = parcel.readParcelable(loader);
      // Appending in the order read rebuilds bottom to top, so the last entry written becomes the
      // top again.
      entries.addLast(entry);
    }
  }

  BackStack(BackStack other) {
    for (Entry otherEntry : other.entries) {
      // Each copied entry gets its own Bundle, so clearing or refilling state in one stack leaves
      // the other stack's bundles untouched.
      entries.add(new Entry(otherEntry));
    }
  }

  public static final class Entry implements Parcelable {
    private final Location location;
    private final Bundle state;

    Entry(Location location) {
      this.location = location;
      this.state = new Bundle();
    }

    public Location getLocation() {
      return location;
    }

    public Bundle getState() {
      return state;
    }

    @Override
    public String toString() {
      return "Entry{" +
          "location=" + location +
          ", state=" + state +
          '}';
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Location is not Parcelable itself, so it is wrapped by toParcelable, which records only
      // its class name and extras.
      dest.writeParcelable(Location.toParcelable(location), 0);
      dest.writeBundle(state);
    }

    public static final Parcelable.Creator<Entry> CREATOR = new ClassLoaderCreator<Entry>() {
      @Override
      public Entry createFromParcel(Parcel source) {
        return new Entry(source, null);
      }

      @Override
      public Entry createFromParcel(Parcel source, ClassLoader loader) {
        return new Entry(source, loader);
      }

      @Override
      public Entry[] newArray(int size) {
        return new Entry[size];
      }
    };

    Entry(Parcel parcel, ClassLoader loader) {
      // Gives null when a null location was written, since toParcelable and fromParcelable both
      // pass null through.
      this.location = Location.fromParcelable(parcel.readParcelable(loader));
      this.state = parcel.readBundle(loader);
    }

    Entry(Entry other) {
      this.location = other.location;
      this.state = new Bundle(other.state);
    }
  }
}
