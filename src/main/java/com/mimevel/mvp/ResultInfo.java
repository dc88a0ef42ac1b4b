/*
 * Parcelable pair of a Screen and its result Bundle. The screen is written through
 * Location.toParcelable and read back with Location.fromParcelable, followed by the bundle.
 * Reading must follow the same order as writing.
 */
package com.mimevel.mvp;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.mimevel.navigation.Location;

public final class ResultInfo implements Parcelable {

  private final Screen screen;
  private final Bundle result;

  ResultInfo(Screen screen, Bundle result) {
    this.screen = screen;
    this.result = result;
  }

  @Override
  public String toString() {
    return "ResultInfo{location=" + screen + ", result=" + result + '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(Location.toParcelable(screen), 0);
    dest.writeBundle(result);
  }

  public static final Creator<ResultInfo> CREATOR = new ClassLoaderCreator<ResultInfo>() {
    @Override
    public ResultInfo createFromParcel(Parcel in, ClassLoader loader) {
      // Falls back to this class's loader when none is given, as in the single-argument overload.
      // This lets the screen and the bundle contents resolve.
      if (loader == null) {
        loader = ResultInfo.class.getClassLoader();
      }

      Screen screen = Location.fromParcelable(in.readParcelable(loader));
      Bundle result = in.readBundle(loader);
      return new ResultInfo(screen, result);
    }

    @Override
    public ResultInfo createFromParcel(Parcel in) {
      return createFromParcel(in, null);
    }

    @Override
    public ResultInfo[] newArray(int size) {
      return new ResultInfo[size];
    }
  };

}
