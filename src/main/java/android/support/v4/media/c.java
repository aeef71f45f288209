package android.support.v4.media;

import android.os.LocaleList;

import java.util.Locale;

/**
 * Helper class named by R8: LocaleList calls that the language code shares.
 */
public final class c {

  /** The first locale of the list, or null for an empty list. */
  public static Locale l(LocaleList localeList) {
    return localeList == null || localeList.isEmpty() ? null : localeList.get(0);
  }

  /** A LocaleList of the given locales, in that order. */
  public static LocaleList h(Locale[] locales) {
    return new LocaleList(locales);
  }

  /** The system's default LocaleList; the callers use it only to load LocaleList first. */
  public static LocaleList o() {
    return LocaleList.getDefault();
  }
}
