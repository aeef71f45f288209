/*
 * Subclasses the AndroidX FileProvider without adding or overriding any behaviour.
 */
package com.dream.era.repair.provider;

import androidx.core.content.FileProvider;

public class ScrSdkProvider extends FileProvider {

}
