/*
 * A LinearLayout that shows a vertical, animated list of banks and passes the tapped bank to a
 * callback. The list is set up in onFinishInflate, so setBankList works only after the view has
 * been inflated from XML. Each setBankList call builds a new adapter. A tap goes from the
 * adapter's listener to whatever callback is set at that moment.
 */
package com.brarara.qianji.ui.card.bank;

import android.content.Context;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Bank;

import java.util.ArrayList;

public class BankListSheet extends LinearLayout {

    public BankListSheet(Context context) {
        super(context);
    }

    public BankListSheet(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BankListSheet(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BankListSheet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Because this extends BottomSheetCallback, a subclass must also implement that class's
     * abstract methods and can serve as the sheet's behavior callback. This view only ever calls
     * onBankSelected.
     */
    public static abstract class BankSelectCallback extends BottomSheetBehavior.BottomSheetCallback {
        public abstract void onBankSelected(Bank bank);
    }

    private RecyclerView recyclerView;
    private BankListAdapter adapter;
    /**
     * Stays null until setCallback is called. A tap with no callback set is dropped.
     */
    private BankSelectCallback callback = null;

    private void initRecyclerView() {
        // The inflated layout must contain a child with the id recyclerview, or setBankList has
        // nothing to attach the adapter to.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initRecyclerView();
    }

    public void setBankList(ArrayList<Bank> bankList) {
        adapter = new BankListAdapter(bankList);
        recyclerView.setAdapter(adapter);
        // The listener reads the callback field when a tap happens, not when the list is set.
        // setCallback can therefore come before or after setBankList. The tapped position is not
        // passed on.
        adapter.setOnBankSelectedListener(new BankListAdapter.OnBankSelectedListener() {
            @Override
            public void onBankSelected(Bank bank, int position) {
                if (callback != null) callback.onBankSelected(bank);
            }
        });
    }

    public void setCallback(BankSelectCallback callback) {
        this.callback = callback;
    }
}
