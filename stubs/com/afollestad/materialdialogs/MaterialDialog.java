/*
 * Stand-in for material-dialogs (com.afollestad.material-dialogs:core:0.9.6.0). The registry serves
 * that artifact, but it is built on the old support libraries: its classes use
 * android.support.v7.widget.RecyclerView, android.support.v4.content.ContextCompat and others, and
 * its POM pulls appcompat-v7 27.0.1, whose resources clash with AndroidX's under aapt. This AndroidX
 * app carries none of them, so the real classes could not even load here.
 *
 * This is a plain dialog built in code, with no resources: a title, a text, an indeterminate or bar
 * progress, a text input, a list of items, a custom view and a positive and a negative button. It
 * calls the callbacks it is handed when a button or an item is clicked, then closes. Only the
 * members the app calls are here.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class MaterialDialog extends Dialog {

    protected final Builder builder;
    private EditText input;
    private TextView positiveButton;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        boolean dark = builder.theme == Theme.DARK;
        int background = builder.backgroundColor != 0 ? builder.backgroundColor : (dark ? 0xFF303030 : Color.WHITE);
        getWindow().setBackgroundDrawable(new ColorDrawable(background));
        setContentView(buildContent(dark ? Color.WHITE : 0xDE000000));
        updatePositive();
    }

    private View buildContent(int textColor) {
        Context context = getContext();
        int pad = dp(24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, pad, 0, dp(8));
        if (builder.title != null) {
            TextView title = text(builder.title, 20, builder.titleColor != 0 ? builder.titleColor : textColor);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setGravity(gravity(builder.titleGravity));
            title.setPadding(pad, 0, pad, dp(16));
            root.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (builder.content != null || builder.progress) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, 0, pad, dp(16));
            if (builder.progress) {
                ProgressBar bar = new ProgressBar(context, null, builder.progressIndeterminate
                        ? android.R.attr.progressBarStyle : android.R.attr.progressBarStyleHorizontal);
                bar.setMax(builder.progressMax);
                row.addView(bar, new LinearLayout.LayoutParams(builder.progressIndeterminate
                        ? ViewGroup.LayoutParams.WRAP_CONTENT : 0, ViewGroup.LayoutParams.WRAP_CONTENT, builder.progressIndeterminate ? 0 : 1));
            }
            if (builder.content != null) {
                TextView content = text(builder.content, 16, textColor);
                content.setPadding(builder.progress ? dp(16) : 0, 0, 0, 0);
                row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (builder.items != null) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < builder.items.length; i++) {
                final int index = i;
                TextView item = text(builder.items[i], 16, textColor);
                item.setPadding(pad, dp(12), pad, dp(12));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (builder.listCallback != null) {
                            builder.listCallback.onSelection(MaterialDialog.this, v, index, builder.items[index]);
                        }
                        dismiss();
                    }
                });
                list.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            root.addView(scroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (builder.inputCallback != null) {
            input = new EditText(context);
            input.setTextColor(textColor);
            input.setHint(builder.inputHint);
            if (builder.inputType != -1) {
                input.setInputType(builder.inputType);
            }
            input.setText(builder.inputPrefill);
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updatePositive();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(pad, 0, pad, dp(8));
            root.addView(input, params);
        }
        if (builder.customView != null) {
            View custom = builder.customView;
            // A view kept by its caller may still sit in the dialog it was shown in before.
            if (custom.getParent() instanceof ViewGroup) {
                ((ViewGroup) custom.getParent()).removeView(custom);
            }
            if (builder.wrapInScroll) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(custom);
                custom = scroll;
            }
            root.addView(custom, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (builder.positiveText != null || builder.negativeText != null) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(gravity(builder.buttonsGravity == null ? GravityEnum.END : builder.buttonsGravity));
            buttons.setPadding(dp(8), dp(8), dp(8), 0);
            if (builder.negativeText != null) {
                buttons.addView(button(builder.negativeText, DialogAction.NEGATIVE));
            }
            if (builder.positiveText != null) {
                positiveButton = button(builder.positiveText, DialogAction.POSITIVE);
                buttons.addView(positiveButton);
            }
            root.addView(buttons, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return root;
    }

    private TextView text(CharSequence text, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        return view;
    }

    private TextView button(CharSequence label, final DialogAction which) {
        TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        TextView button = text(label, 15, a.getColor(0, 0xFF009688));
        a.recycle();
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setPadding(dp(16), dp(12), dp(16), dp(12));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative click only closes the dialog here; material-dialogs would also call
                // the ButtonCallback's onNegative and any onNegative callback.
                if (which == DialogAction.POSITIVE) {
                    if (builder.buttonCallback != null) {
                        builder.buttonCallback.onPositive(MaterialDialog.this);
                    }
                    if (builder.onPositive != null) {
                        builder.onPositive.onClick(MaterialDialog.this, which);
                    }
                    if (builder.inputCallback != null) {
                        builder.inputCallback.onInput(MaterialDialog.this, input.getText());
                    }
                }
                dismiss();
            }
        });
        return button;
    }

    /** With an input, the positive button works only while the text fits the allowed length. */
    private void updatePositive() {
        if (input == null || positiveButton == null) {
            return;
        }
        int length = input.getText().length();
        boolean ok = (builder.inputAllowEmpty || length > 0) && length >= builder.inputMinLength
                && (builder.inputMaxLength <= 0 || length <= builder.inputMaxLength);
        positiveButton.setEnabled(ok);
        positiveButton.setAlpha(ok ? 1f : 0.4f);
    }

    private static int gravity(GravityEnum gravity) {
        if (gravity == GravityEnum.CENTER) {
            return Gravity.CENTER;
        }
        return (gravity == GravityEnum.END ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL;
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        protected final Context context;
        CharSequence title;
        int titleColor;
        GravityEnum titleGravity;
        CharSequence content;
        CharSequence positiveText;
        CharSequence negativeText;
        GravityEnum buttonsGravity;
        int backgroundColor;
        Theme theme = Theme.LIGHT;
        boolean cancelable = true;
        boolean progress;
        boolean progressIndeterminate;
        int progressMax;
        CharSequence[] items;
        ListCallback listCallback;
        ButtonCallback buttonCallback;
        SingleButtonCallback onPositive;
        View customView;
        boolean wrapInScroll;
        int inputType = -1;
        CharSequence inputHint;
        CharSequence inputPrefill;
        boolean inputAllowEmpty;
        int inputMinLength;
        int inputMaxLength = -1;
        InputCallback inputCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder titleColorRes(int colorRes) {
            this.titleColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder titleGravity(GravityEnum gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder positiveText(int textRes) {
            this.positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            this.negativeText = context.getText(textRes);
            return this;
        }

        public Builder buttonsGravity(GravityEnum gravity) {
            this.buttonsGravity = gravity;
            return this;
        }

        public Builder backgroundColorRes(int colorRes) {
            this.backgroundColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** A spinner when indeterminate, else a bar that goes up to max. */
        public Builder progress(boolean indeterminate, int max) {
            this.progress = true;
            this.progressIndeterminate = indeterminate;
            this.progressMax = max;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.buttonCallback = callback;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        /**
         * Accepts a view even after content, items, an input or a progress has been set, whereas
         * material-dialogs' customView throws IllegalStateException in those cases.
         */
        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapInScroll = wrapInScrollView;
            return this;
        }

        public Builder inputType(int type) {
            this.inputType = type;
            return this;
        }

        /** The callback gets the text when the positive button is clicked. */
        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput, InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputAllowEmpty = allowEmptyInput;
            this.inputCallback = callback;
            if (positiveText == null) {
                positiveText = context.getText(android.R.string.ok);
            }
            return this;
        }

        /** A max of 0 or less means no upper limit. */
        public Builder inputRange(int minLength, int maxLength) {
            this.inputMinLength = minLength;
            this.inputMaxLength = maxLength;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }

    /**
     * Has only onPositive, unlike material-dialogs, whose ButtonCallback also has onNegative,
     * onNeutral and onAny.
     */
    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }
}
