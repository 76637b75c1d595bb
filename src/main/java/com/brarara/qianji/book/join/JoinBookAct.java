package com.brarara.qianji.book.join;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarara.qianji.ui.base.BaseActivity;

import kotlin.collections.CollectionsKt;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brarara.qianji.data.db.dbhelper.BookDao;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.book.api.BookApi;

import c5.ApiException;

import com.brarara.qianji.broadcast.BroadcastSender;

import sheet.PermissionItem;
import sheet.PermissionSheet;

import imageloader.BookCoverLoader;

import java.security.NoSuchAlgorithmException;

import app.net.RequestListener;

import com.brarara.arc.http.response.ValueResponse;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.brarara.qianji.sync.SyncManager;

import kotlin.text.StringsKt;

import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;

import app.ui.dialog.ViewAnimUtils;

/**
 * Two-step screen that looks a book up by its code, then joins it. mode is 0 before lookup and 1
 * after showBook.
 */
public final class JoinBookAct extends BaseActivity {
    public static final Launcher Companion = new Launcher(null);
    public Button confirmButton;
    public View guideView;
    public TextInputEditText editText;
    public TextInputLayout inputLayout;
    public int mode;
    public ImageView progressView;

    public static final class Launcher {
        public Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            context.startActivity(new Intent(context, JoinBookAct.class));
        }
    }

    private final void initViews() {
        View confirmView;
        View guide;
        this.inputLayout = fview(R.id.join_book_code_layout);
        this.editText = fview(R.id.join_book_code);
        this.confirmButton = fview(R.id.join_book_confirm);
        this.progressView = fview(R.id.join_book_progress);
        this.guideView = fview(R.id.join_book_guide);
        TextInputEditText textInputEditText = this.editText;
        if (textInputEditText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editText");
            textInputEditText = null;
        }
        textInputEditText.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable editable) {
                View button = JoinBookAct.this.confirmButton;
                if (button == null) {
                    // The label passed here is the one reported for an unset confirmButton.
                    Intrinsics.throwUninitializedPropertyAccessException("activeChip");
                    button = null;
                }
                boolean enabled = false;
                // Blank or whitespace-only input keeps confirm disabled.
                if (editable != null && !TextUtils.isEmpty(StringsKt.trim(editable))) {
                    enabled = true;
                }
                button.setEnabled(enabled);
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        Button confirm = this.confirmButton;
        if (confirm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activeChip");
            confirmView = null;
        } else {
            confirmView = confirm;
        }
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                JoinBookAct.onConfirmClick(JoinBookAct.this, v);
            }
        });
        View guideSource = this.guideView;
        if (guideSource == null) {
            Intrinsics.throwUninitializedPropertyAccessException("guideView");
            guide = null;
        } else {
            guide = guideSource;
        }
        guide.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                JoinBookAct.onGuideClick(JoinBookAct.this, v);
            }
        });
    }

    public static final void onConfirmClick(JoinBookAct joinBookAct, View view) {
        Intrinsics.checkNotNullParameter(joinBookAct, "this$0");
        ImageView imageView = joinBookAct.progressView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressView");
            imageView = null;
        }
        // A visible progress view means a request is running, so repeated taps are ignored until
        // setLoading(false).
        if (imageView.getVisibility() == 0) {
            return;
        }
        // first step looks the book up by its code, second step joins it
        if (joinBookAct.mode == 0) {
            joinBookAct.lookupBook();
        } else {
            joinBookAct.joinByCode();
        }
    }

    public static final void onGuideClick(JoinBookAct joinBookAct, View view) {
        Intrinsics.checkNotNullParameter(joinBookAct, "this$0");
        joinBookAct.showGuide();
    }

    public final void joinByCode() {
        TextInputEditText textInputEditText = this.editText;
        if (textInputEditText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editText");
            textInputEditText = null;
        }
        // No length check here: the code was already accepted by lookupBook before mode became 1.
        String bookCode = StringsKt.trim(String.valueOf(textInputEditText.getText())).toString();
        setLoading(true);
        runRequest(new BookApi().addbyCode(AccountManager.getInstance().getLoginUserID(), bookCode, new RequestListener<ValueResponse<Book>>() {
            @Override // request.RequestCallback
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                JoinBookAct.this.setLoading(false);
            }

            @Override // request.RequestCallback
            public void onExecuteRequest(ValueResponse<Book> apiResponse) {
                super.onExecuteRequest(apiResponse);
                if (apiResponse != null && apiResponse.isSuccess() && apiResponse.getData() != null) {
                    // Runs before onFinish and stores the joined book locally, so the sync and
                    // event in onJoinSuccess can find it.
                    new BookDao().insertOrReplace(apiResponse.getData());
                }
            }

            @Override // request.RequestCallback
            public void onFinish(ValueResponse<Book> apiResponse) {
                super.onFinish(apiResponse);
                JoinBookAct.this.setLoading(false);
                JoinBookAct joinBookAct = JoinBookAct.this;
                // onFinish assumes a non-null response carrying a book; missing data throws here
                // instead of reaching onJoinSuccess.
                Intrinsics.checkNotNull(apiResponse);
                Book data = apiResponse.getData();
                Intrinsics.checkNotNullExpressionValue(data, "getData(...)");
                joinBookAct.onJoinSuccess(data);
            }
        }));
    }

    public final void lookupBook() {
        TextInputEditText textInputEditText = this.editText;
        View view = null;
        if (textInputEditText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editText");
            textInputEditText = null;
        }
        String bookCode = StringsKt.trim(String.valueOf(textInputEditText.getText())).toString();
        // Codes shorter than 8 characters after trimming are rejected locally without a request,
        // and focus goes back to the field.
        if (bookCode.length() < 8) {
            View focusTarget = this.editText;
            if (focusTarget == null) {
                Intrinsics.throwUninitializedPropertyAccessException("editText");
            } else {
                view = focusTarget;
            }
            view.requestFocus();
            ToastUtils.getInstance().showToast(this, com.brarara.qianji.R.string.join_book_code_invalid);
            return;
        }
        setLoading(true);
        runRequest(new BookApi().getBookByCode(AccountManager.getInstance().getLoginUserID(), bookCode, new RequestListener<ValueResponse<Book>>() {
            @Override // request.RequestCallback
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                JoinBookAct.this.setLoading(false);
            }

            @Override // request.RequestCallback
            public void onFinish(ValueResponse<Book> apiResponse) {
                super.onFinish(apiResponse);
                JoinBookAct.this.setLoading(false);
                JoinBookAct joinBookAct = JoinBookAct.this;
                Intrinsics.checkNotNull(apiResponse);
                Book data = apiResponse.getData();
                Intrinsics.checkNotNullExpressionValue(data, "getData(...)");
                joinBookAct.showBook(data);
            }
        }));
    }

    public final void onJoinSuccess(Book book) {
        // Sync starts before the event is sent and the screen finishes, so the new book's data
        // begins loading right away.
        SyncManager.getInstance().syncAll(AccountManager.getInstance().getLoginUserID(), null);
        BroadcastSender.sendValueAction("book.joinin", book);
        finish();
    }

    @Override
    public int getLayout() {
        return R.layout.act_join_book;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(com.brarara.qianji.R.string.join_book_title);
        initViews();
        TextInputEditText textInputEditText = this.editText;
        if (textInputEditText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editText");
            textInputEditText = null;
        }
        FunctionUtils.showKeyboard(this, textInputEditText);
    }

    /**
     * Loading shows a spinning progress view and makes the button text transparent instead of
     * disabling the button; onConfirmClick's visibility check is what blocks re-entry.
     */
    public final void setLoading(boolean isLoading) {
        Button button = null;
        if (isLoading) {
            ImageView progress = this.progressView;
            if (progress == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressView");
                progress = null;
            }
            progress.setVisibility(View.VISIBLE);
            ImageView rotating = this.progressView;
            if (rotating == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressView");
                rotating = null;
            }
            ViewAnimUtils.rotateView(rotating);
            Button confirm = this.confirmButton;
            if (confirm == null) {
                Intrinsics.throwUninitializedPropertyAccessException("activeChip");
            } else {
                button = confirm;
            }
            button.setTextColor(0);
            return;
        }
        ImageView animated = this.progressView;
        if (animated == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressView");
            animated = null;
        }
        animated.clearAnimation();
        ImageView hidden = this.progressView;
        if (hidden == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressView");
            hidden = null;
        }
        // INVISIBLE rather than GONE, so the layout does not shift when loading ends.
        hidden.setVisibility(View.INVISIBLE);
        Button confirm = this.confirmButton;
        if (confirm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activeChip");
        } else {
            button = confirm;
        }
        // Restores white button text that was hidden while loading.
        button.setTextColor(-1);
    }

    public final void showGuide() {
        PermissionSheet guideDialog = new PermissionSheet(com.brarara.qianji.R.string.join_book_guide_title, CollectionsKt.listOf(new PermissionItem(-1, com.brarara.qianji.R.string.join_book_guide_1), new PermissionItem(-1, com.brarara.qianji.R.string.join_book_guide_2), new PermissionItem(-1, com.brarara.qianji.R.string.join_book_guide_3)), null, null);
        guideDialog.show(getSupportFragmentManager(), "join_book_guide");
    }

    public final void showBook(Book book) {
        // Switches to the join step, so the next confirm calls joinByCode.
        this.mode = 1;
        FunctionUtils.hideKeyboard(this);
        TextInputLayout textInputLayout = this.inputLayout;
        Button button = null;
        if (textInputLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("inputLayout");
            textInputLayout = null;
        }
        ViewAnimUtils.goneView(textInputLayout);
        View view = this.guideView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("guideView");
            view = null;
        }
        ViewAnimUtils.goneView(view);
        ViewAnimUtils.showView(fview(R.id.join_book_info));
        ((TextView) fview(R.id.join_book_name)).setText(book.getName());
        String cover = book.getCover();
        // A book with no cover falls back to a fixed placeholder image.
        if (TextUtils.isEmpty(cover)) {
            cover = "http://res.images.example/headerimages2/sample-cover-t7YycgAoVSw-unsplash20_9.jpg!headerimages2";
        }
        BookCoverLoader.loadBookCover((ImageView) fview(R.id.join_book_cover), cover, true);
        Button textTarget = this.confirmButton;
        if (textTarget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activeChip");
            textTarget = null;
        }
        textTarget.setText(com.brarara.qianji.R.string.join_book_confirm);
        Button enableTarget = this.confirmButton;
        if (enableTarget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activeChip");
        } else {
            button = enableTarget;
        }
        // Enabled explicitly because the input field that drove the text watcher is now hidden.
        button.setEnabled(true);
    }
}
