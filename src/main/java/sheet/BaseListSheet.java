/*
 * The view is built in code as a vertical column of title, list, empty text and button. Each list
 * that arrives replaces the adapter. onGetList is the single display path: initViews, reloadList
 * and subclasses delivering server results all go through it.
 */
package sheet;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Bottom sheet of one list under a title, with a text for an empty list and a button under it: it
 * shows what the device stores (dbLoadFromDB) at once and asks the server (loadFromAPI) when
 * needRefreshAPI says so or nothing is stored; the subclass hands the server's list to onGetList.
 */
public abstract class BaseListSheet<T> extends BaseSheetFragment {

    private final int emptyText;
    private final int titleText;
    private final int buttonText;
    /**
     * Read when the button is clicked, not when it is built. A listener set after createView still
     * takes effect, and with none set a click does nothing.
     */
    private View.OnClickListener buttonClickListener;
    private RecyclerView recyclerView;
    private TextView emptyView;

    /**
     * Default-arguments constructor of the callers (the mask names the options left at their
     * defaults). The search hint and the three last options are taken as given; the sheet reads
     * none of them.
     */
    public BaseListSheet(int emptyText, int titleText, int searchHint, int buttonText, int option5, Object option6,
                         Object option7, int mask, DefaultConstructorMarker marker) {
        this.emptyText = emptyText;
        this.titleText = titleText;
        this.buttonText = buttonText;
    }

    public abstract List<T> dbLoadFromDB();

    public abstract void loadFromAPI();

    public abstract boolean needRefreshAPI();

    public abstract RecyclerView.Adapter<?> getAdapter(RecyclerView recyclerView, List<? extends T> list);

    public final void setButtonClickListener(View.OnClickListener listener) {
        this.buttonClickListener = listener;
    }

    /**
     * The view is built in createView rather than inflated from a layout, so no real layout id is
     * returned.
     */
    @Override
    public int getLayoutResId() {
        return -1;
    }

    @Override
    protected View createView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(titleText);
        root.addView(title);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        root.addView(recyclerView);
        emptyView = new TextView(context);
        emptyView.setText(emptyText);
        root.addView(emptyView);
        Button button = new Button(context);
        button.setText(buttonText);
        button.setOnClickListener(v -> {
            if (buttonClickListener != null) buttonClickListener.onClick(v);
        });
        root.addView(button);
        return root;
    }

    @Override
    protected void initViews() {
        // dbLoadFromDB must return a list, not null: onGetList would skip a null, but isEmpty
        // below would then throw.
        List<T> stored = dbLoadFromDB();
        onGetList(stored, false);
        // Stored data is shown before any request is made. When the store is empty a request
        // always follows, and needRefreshAPI is not asked.
        if (stored.isEmpty() || needRefreshAPI()) {
            loadFromAPI();
        }
    }

    /**
     * Shows the list; a null list (a failed request) leaves the shown one.
     */
    public final void onGetList(List<? extends T> list, boolean fromApi) {
        // Also returns before createView has run, while recyclerView is null, so a list arriving
        // that early is dropped rather than shown later.
        if (list == null || recyclerView == null) return;
        // getAdapter is called for every list, so each call must build a complete adapter; the
        // previous one is simply replaced.
        recyclerView.setAdapter(getAdapter(recyclerView, list));
        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows what the device stores again.
     */
    public final void reloadList() {
        onGetList(dbLoadFromDB(), false);
    }
}
