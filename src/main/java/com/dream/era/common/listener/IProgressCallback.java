/*
 * Callback whose only hook reports that the work was cancelled.
 */
package com.dream.era.common.listener;

public interface IProgressCallback {
  void onCancel();
}
