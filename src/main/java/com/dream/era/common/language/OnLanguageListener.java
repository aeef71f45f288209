/*
 * Receives a change of the app locale or of the system locale, each with the old and the new
 * value.
 */
package com.dream.era.common.language;

import java.util.Locale;

public interface OnLanguageListener {
  void onAppLocaleChange(Locale oldLocale, Locale newLocale);

  void onSystemLocaleChange(Locale oldLocale, Locale newLocale);
}
