/*
 * Wraps an inflated EditText and turns the layout's delete button into a show/hide toggle for the
 * typed text. The constructor wires three listeners that share the inner field, the button and
 * checkState. Text and focus changes show the button only while the field is focused and
 * non-empty, and each click flips the transformation between plain and masked. The overridden
 * hint, text and input-type methods act on the inflated field.
 */
package com.huawei.netopen.ont.networkvisitor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.sc.R;

/**
 * 带密码明文/密文切换按键的输入框
 */
public class NetworkEditText extends EditTextWithClear
{
    private EditText inputEditText;

    private ImageButton deleteBtn;

    /**
     * True while the last applied transformation was the masked one. The constructor sets no
     * transformation itself, so the first click always switches to plain text.
     */
    private boolean checkState = true;

    public NetworkEditText(Context context) {
        this(context, null);
    }

    public NetworkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the clear-button layout into this view, with attach set to true, so edt_input
        // and btn_delete are found inside it. The button keeps its delete id but gets the eye
        // selector as its background.
        View v = LayoutInflater.from(context).inflate(R.layout.edittext_clear, this, true);
        inputEditText = (EditText) v.findViewById(R.id.edt_input);
        deleteBtn = (ImageButton) v.findViewById(R.id.btn_delete);
        deleteBtn.setBackgroundResource(R.drawable.network_eyewatch_selector);
        inputEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs with the old text, so when the first character is typed s is still empty.
                // afterTextChanged then sees the new length and shows the button.
                deleteBtn.setVisibility(inputEditText.isFocused() && s.length() > 0 ? View.VISIBLE
                        : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                deleteBtn.setVisibility(inputEditText.isFocused() && s.length() > 0 ? View.VISIBLE
                        : View.GONE);
            }
        });
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the button even when text is present.
                deleteBtn.setVisibility(inputEditText.getText().length() > 0 && hasFocus ? View.VISIBLE
                        : View.GONE);
            }
        });
        // 点击按键在明文与密文显示之间切换
        deleteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (checkState) {
                    inputEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    checkState = false;
                }
                else {
                    inputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    checkState = true;
                }
            }
        });
    }

    @Override
    public void setHint(String str) {
        inputEditText.setHint(str);
    }

    @Override
    public void setHint(int resId) {
        inputEditText.setHint(resId);
    }

    @Override
    public String getText() {
        // Trimmed, so leading or trailing spaces in a typed password are dropped.
        return inputEditText.getText().toString().trim();
    }

    @Override
    public void setText(String str) {
        inputEditText.setText(str);
    }

    @Override
    public void setText(int resId) {
        inputEditText.setText(resId);
    }

    @Override
    public void setInputType(int type) {
        inputEditText.setInputType(type);
    }
}
