/*
 * Identifies a saved game by puzzle source and number; equality, hashing, text form and parceling
 * use just these two fields.
 */
package com.mimevel.store;

import android.os.Parcel;
import android.os.Parcelable;

public class GameKey implements Parcelable {
  public final String source;
  public final int number;

  @Override
  public boolean equals(Object o) {
    if (o == this)
      return true;
    if (!(o instanceof GameKey))
      return false;

    GameKey other = (GameKey) o;
    // source must be non-null here and in hashCode.
    return source.equals(other.source) && number == other.number;
  }

  @Override
  public int hashCode() {
    return source.hashCode() ^ number;
  }

  @Override
  public String toString() {
    // Example: source "a" with number 3 gives "a:3".
    return source + ":" + number;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Source is written before number, and the Parcel constructor reads them in that order, so the
    // two must change together.
    dest.writeString(source);
    dest.writeInt(number);
  }

  public static final Parcelable.Creator<GameKey> CREATOR =
      new Parcelable.Creator<GameKey>() {
        @Override
        public GameKey createFromParcel(Parcel in) {
          return new GameKey(in);
        }

        @Override
        public GameKey[] newArray(int size) {
          return new GameKey[size];
        }
      };

  public GameKey(String source, int number) {
    this.source = source;
    this.number = number;
  }

  private GameKey(Parcel in) {
    this.source = in.readString();
    this.number = in.readInt();
  }
}
