/*
 * Drives an overlay menu with two floating action buttons and a tip view beside each. init must
 * run first: it stores the root view and the listener and wires the clicks, after which show and
 * hide toggle the overlay and its buttons. A tap on either button reports index 0 or 1 to the
 * listener and then hides the menu; a tap on the overlay itself only hides it. Every hide ends by
 * calling the listener's onHide.
 */
package com.brarara.qianji.ui.fab;

import android.view.View;
import android.widget.ImageButton;

import com.brarara.qianji.R;

import app.ui.dialog.ViewAnimUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kotlin.jvm.internal.Intrinsics;

public final class FloatingMenu {
    private View rootView;
    private FloatingActionButton fabAdd;
    private View tipsAdd;
    private FloatingActionButton fabHidden;
    private View tipsHidden;
    /**
     * May be null; each use checks it first.
     */
    private FloatingMenuListener callback;

    public final void hide() {
        ViewAnimUtils.hideView(this.rootView);
        FloatingActionButton floatingActionButton = this.fabAdd;
        if (floatingActionButton != null) {
            floatingActionButton.hide();
        }
        FloatingActionButton floatingActionButton2 = this.fabHidden;
        if (floatingActionButton2 != null) {
            floatingActionButton2.hide();
        }
        // The tip views are required: if init has not stored them, hide fails with a null-pointer
        // exception after the buttons are already hidden.
        View view = this.tipsAdd;
        if (view != null) {
            view.setVisibility(View.GONE);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
        View view2 = this.tipsHidden;
        if (view2 != null) {
            view2.setVisibility(View.GONE);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
        // onHide fires on every hide, including the one that follows a button click, so it arrives
        // after onMenuClicked.
        FloatingMenuListener floatingMenuListener = this.callback;
        if (floatingMenuListener != null) {
            floatingMenuListener.onHide();
        }
    }

    public final void init(View view, final FloatingMenuListener listener) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.rootView = view;
        this.callback = listener;
        // A tap on the overlay outside the buttons closes the menu without reporting a menu index.
        view.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                FloatingMenu.this.hide();
            }
        });
        this.tipsAdd = view.findViewById(R.id.floating_menu_add_tips_view);
        this.fabAdd = (FloatingActionButton) view.findViewById(R.id.floating_menu_add);
        FloatingActionButton floatingActionButton = this.fabAdd;
        // Both buttons are required. A missing fabAdd fails in the else branch before the second
        // button and its tip are looked up; a missing fabHidden fails after fabAdd is already
        // wired.
        if (floatingActionButton != null) {
            floatingActionButton.setOnClickListener(new View.OnClickListener() {

                public final void onClick(View view) {
                    FloatingMenuListener floatingMenuListener = listener;
                    if (floatingMenuListener != null) {
                        // The listener hears the click before hide runs, so onMenuClicked(0) comes
                        // before onHide.
                        floatingMenuListener.onMenuClicked(0);
                    }
                    FloatingMenu.this.hide();
                }
            });
            this.tipsHidden = view.findViewById(R.id.floating_menu_hidden_tips_view);
            this.fabHidden = (FloatingActionButton) view.findViewById(R.id.floating_menu_secret);
            FloatingActionButton floatingActionButton2 = this.fabHidden;
            if (floatingActionButton2 != null) {
                floatingActionButton2.setOnClickListener(new View.OnClickListener() {

                    public final void onClick(View view) {
                        FloatingMenuListener floatingMenuListener = listener;
                        if (floatingMenuListener != null) {
                            // Index 1 identifies the second button; as with the first, the
                            // listener sees it before the menu hides.
                            floatingMenuListener.onMenuClicked(1);
                        }
                        FloatingMenu.this.hide();
                    }
                });
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    public final boolean isShowing() {
        View view = this.rootView;
        // Before init this is false.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public final void show(boolean hasAnim) {
        ViewAnimUtils.showView(this.rootView);
        if (hasAnim) {
            ImageButton imageButton = this.fabAdd;
            if (imageButton != null) {
                // The root shows immediately, while the buttons and tips appear 20 ms later
                // through a runnable posted on fabAdd.
                imageButton.postDelayed(new Runnable() {

                    @Override
                    public final void run() {
                        FloatingActionButton floatingActionButton = FloatingMenu.this.fabAdd;
                        if (floatingActionButton != null) {
                            floatingActionButton.show();
                        }
                        FloatingActionButton floatingActionButton2 = FloatingMenu.this.fabHidden;
                        if (floatingActionButton2 != null) {
                            floatingActionButton2.show();
                        }
                        ViewAnimUtils.showView(FloatingMenu.this.tipsAdd);
                        ViewAnimUtils.showView(FloatingMenu.this.tipsHidden);
                    }
                }, 20);
                return;
            }
            // Without fabAdd there is no view to post on, so when animation is requested the
            // buttons and tips stay hidden.
            return;
        }
        // Without animation, the buttons and tips are shown in the same call as the root.
        FloatingActionButton floatingActionButton = this.fabAdd;
        if (floatingActionButton != null) {
            floatingActionButton.show();
        }
        FloatingActionButton floatingActionButton2 = this.fabHidden;
        if (floatingActionButton2 != null) {
            floatingActionButton2.show();
        }
        ViewAnimUtils.showView(this.tipsAdd);
        ViewAnimUtils.showView(this.tipsHidden);
    }

    /**
     * Callbacks from a menu wired by init: onMenuClicked receives 0 for the add button and 1 for
     * the other button, and onHide follows every hide.
     */
    public interface FloatingMenuListener {
        void onHide();

        void onMenuClicked(int menuId);
    }
}
