/*
 * Declares an empty class with no members or behavior.
 */
package com.dream.era.repair.ad;

public class ADConstants {
}
