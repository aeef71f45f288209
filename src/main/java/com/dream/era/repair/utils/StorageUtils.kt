/*
 * Declares an empty object that is visible only within its module.
 */
package com.dream.era.repair.utils

internal object StorageUtils
