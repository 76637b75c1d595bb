package com.brarara.qianji.reminder.ui;

import android.content.Context;
import android.view.View;

import com.brarara.qianji.R;
import com.brarara.qianji.ui.fragment.BaseFragment;

/**
 * Explains that reminders are calendar events and asks the host for the calendar permission.
 */
public class ReminderPermissionFragment extends BaseFragment {

    public interface PermissionRequestListener {
        void onRequestPermission();
    }

    private PermissionRequestListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PermissionRequestListener) {
            listener = (PermissionRequestListener) context;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_reminder_permission;
    }

    @Override
    public void initViews() {
        fview(R.id.btn_request_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRequestPermission();
                }
            }
        });
    }
}
