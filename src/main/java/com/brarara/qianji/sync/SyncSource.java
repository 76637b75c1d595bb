/*
 * Supplies a user's pending items and the JSON key they are uploaded under.
 */
package com.brarara.qianji.sync;

import java.util.List;

public interface SyncSource<T extends SyncItem> {

  List<T> getAllUnSync(String userId);

  String getKey();
}
