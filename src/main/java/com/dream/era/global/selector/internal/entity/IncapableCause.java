package com.dream.era.global.selector.internal.entity;

/**
 * Why an item can't be picked.
 */
public class IncapableCause {
    public int type;
    public String message;
}
