package com.brarara.qianji.reminder.ui;

import android.content.ContentUris;
import android.content.Context;
import android.provider.CalendarContract;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brarara.qianji.R;
import com.brarara.qianji.reminder.model.Reminder;
import com.brarara.qianji.reminder.model.RepeatRule;
import com.brarara.qianji.reminder.model.RepeatRuleDeserializer;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.SimpleViewHolder;

import app.ui.dialog.ViewAnimUtils;
import lib.base.core.prefs.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's bookkeeping reminders (calendar events this app created), kept as JSON in the
 * preferences; the menu opens the add page, a row's delete removes the event and the entry.
 */
public class ReminderListFragment extends BaseFragment {

    public interface OnReminderListListener {
        void onShowAddPage();

        void onShowReminderPage();
    }

    private static final String PREF_REMINDERS = "pref_reminder_list";

    private OnReminderListListener listener;
    private final List<Reminder> reminders = new ArrayList<>();
    private RecyclerView.Adapter<BaseViewHolder> adapter;

    static Gson gson() {
        return new GsonBuilder().registerTypeAdapter(RepeatRule.class, new RepeatRuleDeserializer()).create();
    }

    static List<Reminder> loadReminders() {
        List<Reminder> list = gson().fromJson(PrefUtils.getString(PREF_REMINDERS, "[]"), new TypeToken<ArrayList<Reminder>>() {
        }.getType());
        return list == null ? new ArrayList<Reminder>() : list;
    }

    static void saveReminders(List<Reminder> list) {
        PrefUtils.save(PREF_REMINDERS, gson().toJson(list));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnReminderListListener) {
            listener = (OnReminderListListener) context;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_reminder_list;
    }

    @Override
    public void initViews() {
        RecyclerView rv = fview(R.id.recyclerview);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<BaseViewHolder>() {
            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new SimpleViewHolder(ViewAnimUtils.inflateForHolder(parent, R.layout.listitem_reminder));
            }

            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {
                final Reminder reminder = reminders.get(position);
                ((TextView) holder.fview(R.id.reminder_title)).setText(reminder.getTitle());
                ((TextView) holder.fview(R.id.reminder_repeat)).setText(reminder.getRepeatText());
                holder.fview(R.id.reminder_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteReminder(reminder);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return reminders.size();
            }
        };
        rv.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    private void refresh() {
        reminders.clear();
        reminders.addAll(loadReminders());
        adapter.notifyDataSetChanged();
        fview(R.id.empty_view).setVisibility(reminders.isEmpty() ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.onShowReminderPage();
        }
    }

    private void deleteReminder(Reminder reminder) {
        if (reminder.getId() != Reminder.INVALIDATE_EVENT_ID) {
            requireContext().getContentResolver().delete(
                    ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, reminder.getId()), null, null);
        }
        List<Reminder> list = loadReminders();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getId() == reminder.getId() && list.get(i).getCreateTime() == reminder.getCreateTime()) {
                list.remove(i);
            }
        }
        saveReminders(list);
        refresh();
    }

    /**
     * The add item opens AddReminderFragment over the list, on the back stack.
     */
    public void onMenuItemClicked(MenuItem item) {
        if (item == null || item.getItemId() != R.id.menu_add_reminder) {
            return;
        }
        getParentFragmentManager().beginTransaction()
                .hide(this)
                .add(R.id.fragment_container, new AddReminderFragment())
                .addToBackStack(null)
                .commit();
        if (listener != null) {
            listener.onShowAddPage();
        }
    }
}
