/*
 * Callbacks SyncManager uses to report a finished or failed sync.
 */
package com.brarara.qianji.sync;

public interface SyncListener {

  void onSyncFinished();

  void onSyncError(String errorMsg);

}
