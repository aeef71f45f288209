package com.dream.era.global.cn.vip;

/**
 * Posted on the default EventBus after VipDataManager's list of plans changed.
 */
public class VipListEvent {
}
