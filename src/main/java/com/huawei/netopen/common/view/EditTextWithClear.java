/*
 * Combines an EditText and a delete button, inflated from edittext_clear, into one LinearLayout
 * that most setters simply forward to. The delete button is shown only while the input has focus
 * and holds text, and a tap on it empties the input. Losing focus also hides the soft keyboard.
 * Setting isHiddenDeleteBtn to true stops the text and focus listeners from changing the button's
 * visibility. The one-argument constructor delegates to the two-argument one, where all views and
 * listeners are set up.
 */
package com.huawei.netopen.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.huawei.netopen.sc.R;

public class EditTextWithClear extends LinearLayout {

    private EditText edtInput;
    private ImageButton btnDelete;

    /**
     * Delegates to the two-argument constructor, which inflates edtInput and btnDelete.
     */
    public EditTextWithClear(Context context) {
        this(context, null);
    }

    /**
     * Read on each text or focus change, so a new value takes effect only at the next such event
     * and does not change the button's current visibility.
     */
    private boolean isHiddenDeleteBtn = false;

    public boolean isIsHiddenDeleteBtn() {
        return isHiddenDeleteBtn;
    }

    public void setIsHiddenDeleteBtn(boolean isHiddenDeleteBtn) {
        this.isHiddenDeleteBtn = isHiddenDeleteBtn;
    }

    public EditText getEdtInput() {
        return edtInput;
    }

    public ImageButton getBtnDelete() {
        return btnDelete;
    }

    public void setHint(String str) {
        edtInput.setHint(str);
    }

    public void setHint(int id) {
        edtInput.setHint(id);
    }

    /**
     * Returns trimmed text, so "  ab " becomes "ab"; getEdtInput().getText() still holds the
     * untrimmed value.
     */
    public String getText() {
        return edtInput.getText().toString().trim();
    }

    public void setText(String str) {
        edtInput.setText(str);
    }

    public void setText(int id) {
        edtInput.setText(id);
    }

    public void setInputType(int id) {
        edtInput.setInputType(id);
        // Password input types switch a TextView to a monospace face, so the face is reset to
        // sans-serif after each input type change.
        edtInput.setTypeface(Typeface.SANS_SERIF);
    }

    public void setLength(int marLen) {
        // Replaces every filter already on the input with a single length limit; marLen 10 caps
        // the text at 10 characters.
        edtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(marLen) });
    }

    public EditText getMyEditText()
    {
        return edtInput;
    }
    public EditTextWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot true, so the returned view is this layout and the children
        // are found through it.
        View view = LayoutInflater.from(context).inflate(R.layout.edittext_clear, this, true);
        edtInput = (EditText) view.findViewById(R.id.edt_input);
        btnDelete = (ImageButton) view.findViewById(R.id.btn_delete);
        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isHiddenDeleteBtn)
                {
                    // The focus check keeps text set while the field is unfocused from showing the
                    // button.
                    btnDelete.setVisibility(edtInput.isFocused() && s.length() > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });

        edtInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!hasFocus)
                {
                    // Closes the soft keyboard whenever the input loses focus.
                    imm.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
                }
                if (!isHiddenDeleteBtn)
                {
                    // Recomputes visibility on focus change, because text can exist while the
                    // button was hidden for lack of focus.
                    btnDelete.setVisibility(edtInput.getText().length() > 0 && hasFocus ? View.VISIBLE : View.GONE);
                }
            }
        });
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged with length 0, which hides the button
                // again.
                edtInput.setText("");
            }
        });
    }

    public void setSingleLine(boolean singleLine) {
        edtInput.setSingleLine(singleLine);
    }

    public void setHorizontallyScrolling(boolean whether) {
        edtInput.setHorizontallyScrolling(whether);
    }

    public void setTypeface(Typeface typeface) {
        edtInput.setTypeface(typeface);
    }
}
