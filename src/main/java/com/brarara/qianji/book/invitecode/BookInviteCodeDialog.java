/*
 * Opens no dialog of its own: show() only starts the join screen, using the activity it was given.
 */
package com.brarara.qianji.book.invitecode;

import android.app.Activity;

import com.brarara.qianji.book.join.JoinBookAct;

/**
 * Entry to joining a shared book with the invite code its owner sent: the code is typed, looked up
 * and confirmed on the join screen.
 */
public final class BookInviteCodeDialog {

    private final Activity activity;

    public BookInviteCodeDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        JoinBookAct.Companion.start(activity);
    }
}
