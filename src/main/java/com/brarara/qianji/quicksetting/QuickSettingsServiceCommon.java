/*
 * Quick Settings tile service. Tapping the tile opens AddBillActivity in a new task and collapses
 * the panel, but only while the device is not locked. When the tile is added it is set inactive
 * and redrawn; the other callbacks only log.
 */
package com.brarara.qianji.quicksetting;

import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import app.log.Logger;

import com.brarara.qianji.bill.add.AddBillActivity;

public class QuickSettingsServiceCommon extends TileService {

    @Override
    public void onStartListening() {
        Logger.log("QS", "Start listening");
    }


    @Override
    public void onTileAdded() {
        Logger.log("QS", "Tile added");
        Tile tile = getQsTile();
        if (null != tile) {
            tile.setState(Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        Logger.log("QS", "Tile tapped");
        // When the device is locked the tap is ignored; it does not ask the user to unlock.
        if (!isLocked()) {
            Intent intent = new Intent(getApplicationContext(), AddBillActivity.class);
            // NEW_TASK is needed because the activity is started from a service context, not from
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityAndCollapse(intent);
        }
    }

    public void updateTile(boolean flag) {
    }

    @Override
    public void onStopListening() {
        Logger.log("QS", "Stop Listening");
    }

    @Override
    public void onTileRemoved() {
        Logger.log("QS", "Tile removed");
    }
}
