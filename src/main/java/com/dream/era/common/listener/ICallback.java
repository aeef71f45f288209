/*
 * Two-way result callback: one method for confirm, one for cancel.
 */
package com.dream.era.common.listener;

public interface ICallback {
  void onConfirm();

  void onCancel();
}
