package com.dream.era.global.api.event

/**
 * Posted on the default EventBus when the member settings changed (login, logout, purchase).
 */
class UpdateSettingsEvent
