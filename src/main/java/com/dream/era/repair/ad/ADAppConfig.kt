/*
 * Declares an IAppConfig implementation for the ad side that overrides nothing.
 */
package com.dream.era.repair.ad

import com.dream.era.ad.api.config.IAppConfig

class ADAppConfig: IAppConfig {
}
