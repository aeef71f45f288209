package com.dream.era.common.utils;

import java.math.BigDecimal;

public final class FileUtils {

  /**
   * The server gives prices in fen (hundredths of a yuan); shown in yuan without trailing zeros,
   * e.g. 1990 as "19.9", 3000 as "30".
   */
  public static String formatPrice(double fen) {
    return BigDecimal.valueOf(fen).movePointLeft(2).stripTrailingZeros().toPlainString();
  }
}
