/*
 * Declares a final class that has no fields, methods or constructors of its own.
 */
package com.dream.era.repair.permission;

public final class SystemPropertiesUtil {}
