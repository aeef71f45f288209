/*
 * Declares an empty privacy class with no members or behaviour.
 */
package com.dream.era.repair.privacy;

public class PrivacyManager {
}
