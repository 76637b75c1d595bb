/*
 * Collects a card's number, bank or broker, owner, remark, type and optional images in a form,
 * then sends them to the server through CardApi. When the intent carries a Card, that object is
 * shown, edited and submitted again; otherwise a new Card is built. The selected cardType drives
 * refreshTypeViews, which swaps hints, the card-number input mode and the bank or broker picker,
 * and decides whether images may be added. The image picker is created lazily on first use and
 * later receives forwarded photo, permission and activity results. A successful response is stored
 * in the local card table, then a broadcast is sent and the screen closes.
 */
package com.brarara.qianji.ui.card.submit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.google.android.material.textfield.TextInputLayout;
import com.brarara.qianji.R;
import com.brarara.qianji.bill.add.image.AddBillImagePresenter;
import com.brarara.qianji.data.db.dbhelper.CardDbHelper;
import com.brarara.qianji.data.model.Bank;
import com.brarara.qianji.data.model.Card;
import com.brarara.qianji.network.api.card.CardApi;
import com.brarara.qianji.ui.base.view.ProgressButton;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import analytics.Analytics;
import app.net.RequestListener;
import c5.ApiException;
import com.brarara.arc.http.response.ValueResponse;
import bankpicker.BankPickerDialog;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.broadcast.BroadcastSender;
import cardformat.CardNoFormatWatcher;
import choicesheet.ChoiceSheet;
import imagepicker.ImagePicker;
import imagepicker.ImagePresenter;
import listsheet.ListSheet;
import b.PhotoPickContract;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;
import app.ui.dialog.CollectionUtils;
import utils.DialogUtils;
import app.device.vendor.ToastUtils;

public class CardSubmitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key of the Parcelable Card extra; when it is present the screen edits that card instead of
     * creating a new one.
     */
    public static final String EXTRA_EDIT_CARD = "edit_card";

    public TextInputLayout cardNoLayout;
    public EditText cardNoEdit;
    public EditText bankEdit;
    public EditText ownerEdit;
    public EditText remarkEdit;
    public TextView typeText;
    public ProgressButton submitButton;
    public View pickerView;
    /**
     * Index into Card.type_items: 0 to 2 are bank-card types, 3 is the broker type, and other
     * values show neither picker; 0 is the default for a new card.
     */
    public int cardType = 0;

    /**
     * 编辑的信用卡的图片
     */
    public ArrayList<String> images = null;
    /**
     * Null until the image area is first opened, which is why every use checks it first.
     */
    public ImagePicker imagePicker;

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity is started; picked photos arrive in onPhotoPicked.
     */
    public final ActivityResultLauncher imagePickLauncher = registerForActivityResult(new PhotoPickContract(), this::onPhotoPicked);

    /**
     * Taken from the edited card and changed only by onBankPicked, so picking a broker keeps
     * whatever icon was there before.
     */
    public String bankIcon;
    public Card card;

    /**
     * Non-null exactly while the number formatter is attached, so refreshTypeViews adds it at most
     * once and can remove it when switching to a text type.
     */
    public TextWatcher cardNoWatcher;

    @Override
    public boolean parseInitData() {
        Intent intent = getIntent();
        if (intent != null) {
            card = intent.getParcelableExtra(EXTRA_EDIT_CARD);
            if (card != null) {
                bankIcon = card.getBankIcon();
            }
        }
        return super.parseInitData();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_cardsubmit;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initViews();
    }

    private void onPhotoPicked(List<String> urls) {
        if (imagePicker != null) {
            imagePicker.onPhotoPickerImage(urls);
        }
    }

    /**
     * Every close, including the one in finishWithBroadcast, uses the slide-out-to-bottom
     * animation.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.activity_anim_no, R.anim.activity_anim_out_to_bottom);
    }

    private void initViews() {

        setTitle(R.string.card);

        cardNoLayout = fview(R.id.card_submit_cardno_layout);
        cardNoEdit = findViewById(R.id.card_submit_cardno);
        bankEdit = findViewById(R.id.card_submit_bank);
        ownerEdit = findViewById(R.id.card_submit_owner);
        remarkEdit = findViewById(R.id.card_submit_remark);
        typeText = fview(R.id.card_submit_type);


        fview(R.id.card_submit_type_layout, this);
        fview(R.id.tv_image_add, this).setBackgroundResource(R.drawable.topic_item_click_selector);

        submitButton = findViewById(R.id.card_submit_btn);
        submitButton.setOnClickListener(this);

        pickerView = findViewById(R.id.card_submit_picker);
        pickerView.setOnClickListener(this);

        // cardType is set from the edited card before refreshTypeViews so the hints, input type
        // and pickers match it, and the fields are filled afterwards so a numbered card's text
        // passes through the format watcher just attached.
        if (card != null) {
            cardType = card.getType();
        }
        refreshTypeViews();

        if (card != null) {
            cardType = card.getType();

            images = card.getImages();
            cardNoEdit.setText(card.getCardNo());
            bankEdit.setText(card.getBank());
            ownerEdit.setText(card.getOwner());
            remarkEdit.setText(card.getRemark());
            typeText.setText(Card.getTypeName(card.getType()));
        }

        // Shows the edited card's image count before any picker exists; for a new card images is
        // null and the label reads none.
        TextView imgCount = fview(R.id.tv_image_count);
        if (CollectionUtils.isEmpty(images)) {
            imgCount.setText(R.string.none);
        } else {
            imgCount.setText(getString(R.string.picked_imgs, images.size()));
        }
    }

    public final boolean isBankCardType() {
        // Range is inclusive, so types 0, 1 and 2 count as bank cards.
        return cardType >= 0 && cardType <= 2;
    }

    public final boolean isBrokerType() {
        return cardType == 3;
    }

    public final boolean isNumberedType() {
        return isBankCardType() || isBrokerType();
    }

    /**
     * Type 1 is the only type for which adding images is refused and an open picker is hidden.
     */
    public final boolean isNotTypeOne() {
        return cardType != 1;
    }

    /**
     * Length limits come from resources and are inclusive; for numbered types spaces are stripped
     * first, so "1234 5678 9012 3456" counts as 16 characters, while for text types every space
     * counts.
     */
    public final boolean validateCardNo(String cardNO) {
        if (TextUtils.isEmpty(cardNO)) {
            cardNoEdit.requestFocus();
            ToastUtils.getInstance().showError(this, R.string.hint_cardno);
            return false;
        }
        String temp = cardNO;
        if (isNumberedType()) {
            temp = temp.replace(" ", "");
        }
        int min = getResources().getInteger(R.integer.cardno_min_len);
        int max = getResources().getInteger(R.integer.cardno_max_len);
        if (temp.length() < min || temp.length() > max) {
            cardNoEdit.requestFocus();
            ToastUtils.getInstance().showError(this, R.string.msg_hint_cardno);
            return false;
        }
        return true;
    }


    public final void setCardType(int type) {
        // Selecting the current type again skips the view refresh and its show/hide animations.
        if (cardType == type) {
            return;
        }
        cardType = type;
        refreshTypeViews();
    }

    /**
     * The ViewStub can be inflated only once, so inflation happens only while imagePicker is still
     * null; later calls just toggle visibility.
     */
    private void setImagePickerVisible(boolean visible) {
        if (!visible) {
            if (imagePicker != null) {
                imagePicker.refreshVisible(false);
            }
            return;
        }
        if (imagePicker == null) {
            final View addImgContainer = ((ViewStub) fview(R.id.vs_image)).inflate();
            imagePicker = new ImagePicker(true, false);
            ImagePresenter imagePresenter = new AddBillImagePresenter(imagePicker);
            // The presenter starts with the edited card's images, or null for a new card.
            imagePresenter.init(images);
            imagePicker.init(this, imagePickLauncher, -1, imagePresenter, addImgContainer,
                    new ImagePicker.Callback() {
                        @Override
                        public boolean beforeStartCamera() {
                            // For type 1 the camera is refused and a dialog is shown instead;
                            // returning false cancels the action.
                            if (!isNotTypeOne()) {
                                showMissingImageDialog();
                                return false;
                            }
                            return true;
                        }

                        @Override
                        public boolean beforePickImage() {
                            // Same rule as beforeStartCamera, applied to picking from the gallery.
                            if (!isNotTypeOne()) {
                                showMissingImageDialog();
                                return false;
                            }
                            return true;
                        }

                        @Override
                        public void onImageListChanged() {

                        }

                        @Override
                        public void onVisibleChanged(boolean visible) {
                            // While the picker is open the label reads none; once it closes the
                            // label shows how many image URLs it holds.
                            TextView addImge = fview(R.id.tv_image_count);

                            addImge.setSelected(visible);
                            if (visible) {
                                addImge.setText(R.string.none);
                            } else {
                                List<String> imgs = imagePicker.getImageUrls();
                                if (CollectionUtils.isNotEmpty(imgs)) {
                                    addImge.setText(getString(R.string.picked_imgs, imgs.size()));
                                } else {
                                    addImge.setText(R.string.none);
                                }
                            }
                        }
                    });
        }
        imagePicker.refreshVisible(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are forwarded only while the picker is showing, so those arriving after it was
        // hidden are not passed on.
        if (imagePicker != null && imagePicker.isShowing()) {
            imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null && imagePicker.isShowing()) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void onBankPicked(final BankPickerDialog bankPickerDialog, Bank bank, int position) {
        // The cursor is moved to the end of the bank name, and the bank's icon is kept for
        // submission.
        bankPickerDialog.dismiss();
        bankEdit.setText(bank.name);
        bankEdit.requestFocus();
        bankEdit.setSelection(bankEdit.getText().length());
        bankIcon = bank.icon;
    }

    public final void onBrokerPicked(ChoiceSheet choiceSheet, View view, CharSequence text, int position) {
        // Only the broker text is filled in; bankIcon is left as it was.
        choiceSheet.dismiss();
        bankEdit.setText(text);
        bankEdit.requestFocus();
        bankEdit.setSelection(bankEdit.getText().length());
    }


    public final void onTypeSelected(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // which is a position in Card.type_items and is used directly as the new cardType.
        setCardType(which);
    }

    public final void showTypeDialog() {
        // The dialog opens with the current cardType already checked.
        showDialog(DialogHelper.INSTANCE.buildSingleChoiceListDialog(this, R.string.cardtype, Card.type_items, cardType,
                this::onTypeSelected));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_submit_btn:
                submitCard();
                break;
            case R.id.card_submit_type_layout:
                showTypeDialog();
                break;
            case R.id.card_submit_picker:
                // For other types the picker view is hidden by refreshTypeViews, so tapping does
                // nothing there.
                if (isBankCardType()) {
                    showBankPicker();
                } else if (isBrokerType()) {
                    showBrokerSheet();
                }
                break;
            case R.id.tv_image_add:
                // Opens the picker when it was never created or is hidden, and hides it otherwise.
                setImagePickerVisible(imagePicker == null || !imagePicker.isShowing());
                break;
        }
    }

    public final void showBrokerSheet() {
        try {
            // The "brokers" asset holds one comma-separated list, and each piece becomes a sheet
            // entry; on IOException the trace is printed and no sheet appears.
            InputStream inputStream = getResources().getAssets().open("brokers");
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            String[] items = new String(buffer).split(",");
            List<String> list = Arrays.asList(items);
            ListSheet choiceSheet = new ListSheet(
                    list, null, null, getString(R.string.bond),
                    this::onBrokerPicked, null);
            choiceSheet.show(getSupportFragmentManager(), "card-bond-list-sheet");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void showBankPicker() {
        // The keyboard is hidden first so it does not cover the picker dialog.
        DialogUtils.hideSoftInput(this);
        BankPickerDialog bankPickerDialog = new BankPickerDialog(this, "");
        bankPickerDialog.setCallback((bank, position) -> onBankPicked(bankPickerDialog, bank, position));
        bankPickerDialog.show();
    }

    public final void showMissingImageDialog() {
        DialogHelper.INSTANCE.buildSimpleAlertDialog(this, R.string.dialog_title_image_missing, R.string.dialog_msg_pick_at_least_one_img, (dialogInterface, i) -> {
        }).show();
    }

    /**
     * Shows or hides the bank/broker fields and switches the card number input between
     * a spaced numeric format and free text, depending on the selected card type.
     */
    public final void refreshTypeViews() {
        // cardType indexes type_items directly, so it must stay within that array's bounds.
        typeText.setText(Card.type_items[cardType]);
        View bankGroup = fview(R.id.card_submit_bank_group);
        View picker = fview(R.id.card_submit_picker);
        TextInputLayout bankLayout = fview(R.id.card_submit_bank_layout);
        if (isBankCardType()) {
            ViewAnimUtils.showView(bankGroup);
            bankLayout.setHint(getString(R.string.bank));
            ViewAnimUtils.showView(picker);
        } else if (isBrokerType()) {
            ViewAnimUtils.showView(bankGroup);
            bankLayout.setHint(getString(R.string.bond));
            ViewAnimUtils.showView(picker);
        } else {
            ViewAnimUtils.goneView(bankGroup);
            ViewAnimUtils.goneView(picker);
        }
        if (isNumberedType()) {
            cardNoLayout.setHint(R.string.hint_card_number);
            if (cardNoWatcher == null) {
                // Groups digits in fours separated by a space, capped by the same max length
                // resource that validateCardNo checks.
                cardNoWatcher = new CardNoFormatWatcher(4, " ", getResources().getInteger(R.integer.cardno_max_len));
                cardNoEdit.addTextChangedListener(cardNoWatcher);
            }
            cardNoEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            cardNoLayout.setHint(R.string.hint_card_account);
            // The watcher is removed when switching away from numbered types, so account text is
            // no longer split into groups.
            cardNoEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            if (cardNoWatcher != null) {
                cardNoEdit.removeTextChangedListener(cardNoWatcher);
                cardNoWatcher = null;
            }
        }
        // Switching to type 1 hides an open picker but keeps its image list.
        if (!isNotTypeOne()) {
            if (imagePicker != null) {
                imagePicker.refreshVisible(false);
            }
        }
    }

    public final void submitCard() {

        // Only the number is validated; bank, owner and remark may be empty.
        String cardno = cardNoEdit.getText().toString().trim();
        if (!validateCardNo(cardno)) {
            return;
        }
        String tmpBank = bankEdit.getText().toString().trim();
        String tmpOwner = ownerEdit.getText().toString().trim();
        String tmpRemark = remarkEdit.getText().toString().trim();

        if (!isNotTypeOne()) {
            if (imagePicker != null) {
                images = imagePicker.getImageUrls();
            }
            if (CollectionUtils.isNotEmpty(images)) {
                showMissingImageDialog();
                return;
            }
        } else if (imagePicker != null && !imagePicker.imagePrepared()) {
            ToastUtils.getInstance().showWarning(this, R.string.msg_wait_for_images);
            return;
        } else if (imagePicker != null) {
            images = imagePicker.getImageUrls();
        }

        // In edit mode the object passed in through the intent is changed in place; otherwise a
        // new Card is filled.
        Card tmp = card != null ? card : new Card();
        tmp.setBank(tmpBank);
        tmp.setType(cardType);
        tmp.setCardno(cardno);
        tmp.setOwner(tmpOwner);
        tmp.setRemark(tmpRemark);
        tmp.setBankIcon(bankIcon);
        tmp.setImages(images);

        RequestListener<ValueResponse<Card>> callback = new RequestListener<ValueResponse<Card>>() {
            @Override
            public void onExecuteRequest(ValueResponse<Card> result) {
                // The card returned by the server, not the local tmp object, is written to the
                // local database on success.
                super.onExecuteRequest(result);
                if (result.isSuccess()) {
                    (new CardDbHelper()).insertOrReplace(result.getData());
                }
            }

            @Override
            public void onFinish(ValueResponse<Card> result) throws ApiException, NoSuchAlgorithmException {
                super.onFinish(result);
                // onFinish ends the progress and closes the screen; onError only ends the
                // progress, so the user stays on the form and can try again.
                submitButton.stopProgress();
                finishWithBroadcast();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                submitButton.stopProgress();
            }
        };
        // The button shows progress until onFinish or onError stops it.
        submitButton.startProgress();
        addRequest(new CardApi().submit(tmp, callback));

        // The add event is logged when the request is issued, not when it succeeds, with the bank
        // text, which may be empty.
        Analytics.INSTANCE.logAddCard(tmpBank);
    }

    public final void finishWithBroadcast() {
        // The broadcast tells other listeners that a card was saved before the screen closes.
        ToastUtils.getInstance().showSuccess(this, R.string.msg_save_ok);
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.card.submit");
        finish();
    }
}
