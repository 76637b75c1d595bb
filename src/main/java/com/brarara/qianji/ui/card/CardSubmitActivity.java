/*
 * Screen for adding a new card, or for editing one passed in the launch intent. initViews fills
 * the form from the edited card. The card type chosen in the type dialog decides two things:
 * whether the description field shows, and which picker the bank field opens (a bank list dialog
 * for types 0 to 2, a broker sheet read from assets for type 3). Submitting validates the number,
 * writes the form into the card and sends it through CardApi. When the response succeeds, the
 * returned card is stored locally. When the request finishes, the result is broadcast and the
 * screen closes.
 */
package com.brarara.qianji.ui.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Card;
import com.brarara.qianji.card.api.CardApi;
import com.brarara.qianji.analytics.FlurryAnalytics;
import com.brarara.qianji.storage.db.dao.CardDao;
import com.brarara.qianji.ui.base.view.ProgressButton;
import com.brarara.qianji.ui.card.input.CardNumberWatcher;
import com.brarara.qianji.ui.card.picker.BankPickerDialog;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.ui.sheet.ActionSheet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;
import app.net.RequestListener;
import com.brarara.qianji.broadcast.BroadcastSender;
import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;

public class CardSubmitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the Parcelable Card to edit; without it the screen creates a new card.
     */
    public static final String EXTRA_EDIT_CARD = "edit_card";

    private EditText cardNoEdit;
    private EditText bankNameEdit;
    private EditText ownerEdit;
    private EditText remarkEdit;
    private TextView typeText;
    private View pickerView;
    private ProgressButton submitButton;

    /**
     * Card being edited, or null in create mode; submitCard mutates this same object, and
     * onSubmitSuccess derives the edit flag from whether it is set.
     */
    private Card editCard;
    private BankPickerDialog bankDialog;
    /**
     * Index into Card.type_items; 0 to 2 are treated by isCreditType and 3 by isOtherType, which
     * changes the hint text and the picker.
     */
    private int cardType = 0;

    /**
     * Syncs the type label and the description field with cardType. Types 0 to 2 show the field
     * with the name hint, type 3 shows it with the broker hint, and any other index hides it.
     */
    private void refreshTypeViews() {
        typeText.setText(Card.type_items[cardType]);
        View descView = fview(R.id.submit_card_desc_layout);
        TextInputLayout descLayout = fview(R.id.submit_card_desc_input_layout);
        if (isCreditType()) {
            ViewAnimUtils.showView(descView);
            descLayout.setHint(getString(R.string.NAME));
        } else if (isOtherType()) {
            ViewAnimUtils.showView(descView);
            descLayout.setHint(getString(R.string.BROKER));
        } else {
            ViewAnimUtils.goneView(descView);
        }
    }

    /**
     * Single-choice list with the current type preselected; choosing an item closes the dialog and
     * applies the index through setCardType.
     */
    private void showTypeDialog() {
        showDialog(DialogHelper.INSTANCE.buildSingleChoiceListDialog(this, R.string.card_settings_select_type,
                Card.type_items, cardType, (dialog1, which) -> {
                    dialog1.dismiss();
                    setCardType(which);
                }));
    }

    private void setCardType(int type) {
        // Picking the type already selected returns early, so the description field is not
        // animated again.
        if (cardType == type) return;
        cardType = type;
        refreshTypeViews();
    }

    private void initViews() {
        setTitle(R.string.menu_add_card);

        cardNoEdit = (EditText) findViewById(R.id.submit_card_cardno);
        bankNameEdit = (EditText) findViewById(R.id.submit_card_bank_name);
        ownerEdit = (EditText) findViewById(R.id.submit_card_desc);
        remarkEdit = (EditText) findViewById(R.id.submit_card_remark);
        typeText = fview(R.id.submit_card_type);

        fview(R.id.submit_card_card_type_layout, this);
        submitButton = (ProgressButton) findViewById(R.id.user_submit);
        submitButton.setOnClickListener(this);

        pickerView = findViewById(R.id.submit_card_bank_picker);
        pickerView.setOnClickListener(this);

        CardNumberWatcher.bindInstance(cardNoEdit);

        // In edit mode cardType is taken from editCard, and this must happen before
        // refreshTypeViews at the end so the label, hint and field visibility match the saved
        // type.
        if (editCard != null) {
            cardType = editCard.getType();
            String cardNo = editCard.getCardno();
            if (!TextUtils.isEmpty(cardNo)) {
                // Stored numbers are shown with spaces removed, for example "6222 0212" becomes
                // "62220212".
                cardNo = cardNo.replace(" ", "");
                cardNoEdit.setText(cardNo);
            }
            bankNameEdit.setText(editCard.getBank());
            ownerEdit.setText(editCard.getOwner());
            remarkEdit.setText(editCard.getRemark());
            typeText.setText(Card.getTypeName(editCard.getType()));
        }

        refreshTypeViews();
    }

    /**
     * Covers types 0, 1 and 2; negative indexes are excluded.
     */
    private boolean isCreditType() {
        return cardType >= 0 && cardType <= 2;
    }

    private boolean isOtherType() {
        return cardType == 3;
    }

    /**
     * Builds the card from the trimmed fields and sends it; when validation fails nothing is sent
     * and the button spinner never starts.
     */
    private void submitCard() {
        String cardNo = this.cardNoEdit.getText().toString().trim();
        if (!this.validateCardNo(cardNo)) return;

        String bankName = bankNameEdit.getText().toString().trim();
        String owner = this.ownerEdit.getText().toString().trim();
        String remark = this.remarkEdit.getText().toString().trim();

        // Edit mode reuses the passed-in card, so fields this form doesn't set travel with the
        // request unchanged.
        Card targetCard = this.editCard != null ? this.editCard : new Card();

        //卡名称，一般是银行名称
        targetCard.setBank(bankName);
        targetCard.setType(cardType);
        // The number is always sent without spaces, whatever formatting the input shows.
        targetCard.setCardno(cardNo.replace(" ", ""));
        targetCard.setOwner(owner);
        targetCard.setRemark(remark);

        // Both error and finish stop the button spinner; only a successful response is written to
        // the local card table.
        RequestListener<ValueResponse<Card>> httpCallback = new RequestListener<ValueResponse<Card>>() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                submitButton.stopProgress();
            }

            @Override
            public void onExecuteRequest(ValueResponse<Card> response) {
                super.onExecuteRequest(response);
                if (response.isSuccess()) {
                    // Caches the server's copy of the card, replacing any existing row with the
                    // same key.
                    new CardDao().insertOrReplace(response.getData());
                }
            }

            @Override
            public void onFinish(ValueResponse<Card> response) {
                super.onFinish(response);
                submitButton.stopProgress();
                // Passes the server's card, not targetCard, on to the broadcast.
                onSubmitSuccess(response.getData());
            }
        };

        submitButton.startProgress();
        addRequest(new CardApi().submit(targetCard, httpCallback));
        // The analytics event records the entered bank name at submit time, before the result is
        // known.
        FlurryAnalytics.logAddCard(bankName);
    }

    /**
     * Rejects an empty number, or one whose length without spaces is outside 6 to 24. For example,
     * "1234 5" has 5 digits and fails, while "6222 0212 3456" has 12 and passes. On failure the
     * number field gets focus and a warning toast appears.
     */
    private boolean validateCardNo(String cardNo) {
        if (TextUtils.isEmpty(cardNo)) {
            this.cardNoEdit.requestFocus();
            ToastUtils.getInstance().showWarning(R.string.warning_missing_card_no);
            return false;
        }

        cardNo = cardNo.replace(" ", "");
        if (cardNo.length() < 6 || cardNo.length() > 24) {
            this.cardNoEdit.requestFocus();
            ToastUtils.getInstance().showWarning(R.string.warning_invalid_card_no);
            return false;
        }

        return true;
    }

    private void onSubmitSuccess(Card card) {
        ToastUtils.getInstance().showSuccess(R.string.text_saved_success);

        // Broadcasts the saved card under the "data" extra, with "isedit" true only in edit mode,
        // then closes this screen.
        Intent intent = new Intent("com.free2017.broadcast.card.submit");
        intent.putExtra("data", card);
        intent.putExtra("isedit", this.editCard != null);
        BroadcastSender.send(intent);

        this.finish();
    }

    /**
     * Hides the keyboard before opening. The dialog is built once and reused, so later openings
     * keep the same instance and callback.
     */
    private void showBankDialog() {
        FunctionUtils.hideSoftInput(this);
        if (bankDialog == null) {
            bankDialog = new BankPickerDialog();
            // A chosen bank fills the bank field and moves the cursor to the end of its text.
            bankDialog.setCallback((bank, pos) -> {
                bankDialog.dismiss();
                bankNameEdit.setText(bank.name);
                bankNameEdit.requestFocus();
                bankNameEdit.setSelection(bankNameEdit.getText().length());
            });
        }
        bankDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Reads the whole brokers asset, splits it on commas into sheet items and fills the bank field
     * with the chosen one; on an IOException the trace is printed and no sheet appears.
     */
    private void showBrokerSheet() {
        try {
            InputStream stream = getResources().getAssets().open("brokers");
            // available() sizes the buffer, and the bytes are decoded with the platform default
            // charset.
            int length = stream.available();
            byte[] buffer = new byte[length];
            stream.read(buffer);
            List<String> brokers = Arrays.asList(new String(buffer).split(","));

            new ActionSheet(brokers, null, null,
                    getString(R.string.BROKER),
                    (dialog, itemView, text, pos) -> {
                        dialog.dismiss();

                        bankNameEdit.setText(text);
                        bankNameEdit.requestFocus();
                        bankNameEdit.setSelection(bankNameEdit.getText().length());
                    }, null)
                    .show(getSupportFragmentManager(), "card-bond-list-sheet");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.card_activity_submit;
    }

    /**
     * Takes the card to edit from the launch intent; initViews reads editCard, so this must have
     * run first.
     */
    @Override
    public boolean parseInitData() {
        Intent intent = getIntent();
        if (intent != null) {
            this.editCard = intent.getParcelableExtra(EXTRA_EDIT_CARD);
        }
        return super.parseInitData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * The transition is replaced on every finish, including after a submit, so the screen slides
     * out downward.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_anim, R.anim.view_out_to_bottom);
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible bank dialog, and only leaves the screen when none is shown.
        if (bankDialog != null && bankDialog.isVisible()) {
            bankDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_submit:
                submitCard();
                break;
            case R.id.submit_card_bank_picker:
                // The picker depends on the type: bank list for 0 to 2, broker sheet for 3,
                // nothing for other types.
                if (isCreditType()) {
                    showBankDialog();
                } else if (isOtherType()) {
                    showBrokerSheet();
                }
                break;
            case R.id.submit_card_card_type_layout:
                showTypeDialog();
                break;
        }
    }
}
