/*
 * Horizontal input row pairing an EditText with an optional clear button that is visible only
 * while the trimmed text is non-empty. Constructors set defaults and read XML attributes.
 * onFinishInflate then either adopts a child with id input or inflates listitem_edit, applying the
 * hint, text colour and length limit only to the inflated one. The public methods delegate to that
 * EditText, so they work only after inflation has finished.
 */
package com.brarara.qianji.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;

public class ClearEditText extends LinearLayout {

    /**
     * A child with this id in the XML is used as the input instead of an inflated one.
     */
    @IdRes
    private static final int R_ID_EDIT = R.id.input;

    /**
     * Attribute values are collected here before the EditText exists and are applied in
     * setupViews.
     */
    private CharSequence inputHint;
    private int maxLength;
    private int textColor;
    private boolean showClearButton;

    private EditText editText;

    public ClearEditText(Context context) {
        super(context);

        // Defaults must be set before initAttributes, because readAttributes falls back to the
        // current field values.
        unsetValue = -404;
        textColor = unsetValue;

        showClearButton = true;
        maxLength = -1;

        // With no AttributeSet only the orientation is set and the defaults stay.
        initAttributes(context, null);
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ClearEditText);
            readAttributes(typedArray);
            // The TypedArray must be recycled once all values are read.
            typedArray.recycle();
        }
        setOrientation(HORIZONTAL);
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        // Null watchers are ignored.
        if (textWatcher != null) {
            this.editText.addTextChangedListener(textWatcher);
        }
    }

    public void clearFocus() {
        // Clears focus on the inner EditText as well as on the container.
        this.editText.clearFocus();
        super.clearFocus();
    }

    public EditText getEditText() {
        return this.editText;
    }

    public CharSequence getText() {
        return this.editText.getText();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
    }

    public boolean requestFocusForEdit() {
        return this.editText.requestFocus();
    }

    public void setInputHint(CharSequence charSequence) {
        this.inputHint = charSequence;
        this.editText.setHint(this.inputHint);
    }

    public void setInputType(int type) {
        this.editText.setInputType(type);
    }

    public void setText(CharSequence charSequence) {
        if (!TextUtils.isEmpty(charSequence)) {
            // Non-empty text is trimmed, e.g. "  12 " becomes "12"; null and empty pass through
            // unchanged.
            charSequence = charSequence.toString().trim();
        }
        this.editText.setText(charSequence);
        if (!TextUtils.isEmpty(charSequence)) {
            // Puts the cursor after the last character; skipped for empty text.
            this.editText.setSelection(this.editText.getText().length());
        }
    }

    /**
     * Sentinel for no text colour given; textColor keeps it when the attribute is absent.
     */
    private int unsetValue;

    protected void readAttributes(TypedArray typedArray) {
        // Indexes are positions in R.styleable.ClearEditText as read here: 0 clear button, 1 hint,
        // 2 max length, 3 text colour.
        this.showClearButton = typedArray.getBoolean(0, true);
        this.inputHint = typedArray.getString(1);
        this.textColor = typedArray.getColor(3, this.textColor);
        this.maxLength = typedArray.getInteger(2, this.maxLength);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        unsetValue = -404;
        textColor = unsetValue;

        showClearButton = true;
        maxLength = -1;
        initAttributes(context, attrs);
    }

    private void setupViews() {
        // Runs after inflation, so XML children are already attached and can be found.
        this.editText = (EditText) findViewById(R_ID_EDIT);
        LinearLayout.LayoutParams layoutParams;
        if (this.editText == null) {
            //未指定输入控件
            this.editText = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.listitem_edit, null);
            this.editText.setHint(this.inputHint);
            // Text colour is applied only when an attribute supplied it.
            if (this.textColor != unsetValue) {
                this.editText.setTextColor(this.textColor);
            }
            // The default maxLength of -1 adds no filter; 0 or more caps the input at that many
            // characters.
            if (this.maxLength >= 0) {
                this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
            }
            // Right with vertical centering, both for the text and the clear button.
            this.editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Weight 1 lets the input take the width left beside the clear button.
            layoutParams.weight = 1.0f;
            addView(this.editText, layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.editText.getLayoutParams();
            // An XML-provided input keeps its own layout params except for weight, which is forced
            // to 1; those params must be LinearLayout params.
            layoutParams2.weight = 1.0f;
            this.editText.setLayoutParams(layoutParams2);
        }
        //是否添加删除按钮
        if (this.showClearButton) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.ic_close_black);
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            addView(imageView, layoutParams);
            // Starts hidden; the watcher reveals it once text appears.
            imageView.setVisibility(View.GONE);
            this.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Whitespace-only text counts as empty, so the button hides.
                    if (charSequence == null || TextUtils.isEmpty(charSequence.toString().trim())) {
                        imageView.setVisibility(View.GONE);
                    } else if (imageView.getVisibility() != View.VISIBLE) {
                        ViewAnimUtils.showView(imageView);
                    }
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the text fires the watcher above, which hides the button again.
                    editText.setText(null);
                }
            });
        }
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        unsetValue = -404;
        textColor = unsetValue;

        showClearButton = true;
        maxLength = -1;
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        unsetValue = -404;
        textColor = unsetValue;

        showClearButton = true;
        maxLength = -1;
        initAttributes(context, attrs);
    }
}
