/*
 * Contract a record meets to be uploaded: flags, id, JSON form.
 */
package com.brarara.qianji.sync;

import com.google.gson.JsonObject;

public interface SyncItem {

  boolean sync_is_update();

  boolean sync_is_delete();

  JsonObject toSyncJson();

  long sync_get_id();

}
