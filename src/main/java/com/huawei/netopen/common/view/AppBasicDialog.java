/*
 * Builds a themed dialog from one inflated layout, with a title, an optional text input, an
 * optional checkbox, a message or custom content, and up to three buttons. Callers set values on
 * the Builder and then call create(), which reads the fields at that moment; only the hint is read
 * again later, by the focus listener. The confirm click handler writes the typed text and checkbox
 * state back into the Builder before calling the listener, so the listener reads them through
 * getEditValue and isbCheck. Views without configured text are hidden, and the search option hides
 * the confirm button even after it has been set up.
 */
package com.huawei.netopen.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

public class AppBasicDialog extends Dialog {
  
  public AppBasicDialog(Context context, int theme) {
    super(context, theme);
  }
  
  public AppBasicDialog(Context context) {
    super(context);
  }
  
  /**
   * Helper class for creating a custom dialog.
   */
  public static class Builder {
    
    private Context context;
    
    private String title;
    
    private String editValue;
    
    private String checkTipValue;
    
    private View layout = null;
    
    private Boolean edIsPwd = false;
    
    /**
     * Maximum characters for the edit box; zero or less disables the length filter, and the
     * default 32 caps input at 32 characters.
     */
    private int edtTextLength = 32;
    
    /**
     * Shown while the edit box is unfocused and cleared while it has focus.
     */
    private String hint = "";
    
    private String message;
    
    /**
     * Unboxed in create(), so it must not be null; false hides the edit box, and true pads the
     * content area instead.
     */
    private Boolean isInput;
    
    /**
     * When true, create() hides the confirm button and its divider after all other setup,
     * overriding any confirm text.
     */
    private Boolean isHintPostivieBtn = false;
    
    private String positiveButtonText;
    
    private View contentView;
    
    private OnClickListener positiveButtonClickListener;
    
    private String negativeButtonText;
    
    private OnClickListener negativeButtonClickListener;
    
    private String feedbackButtonText;
    
    private OnClickListener feedbackButtonClickListener;
    
    /**
     * The checkbox appears only when this is true and checkTipValue is non-empty.
     */
    private Boolean hasCheckBox = false;
    
    /**
     * Defaults to true and is overwritten with the checkbox state only on a confirm click while
     * the checkbox is shown.
     */
    private boolean bCheck = true;
    
    /**
     * 输入框
     */
    public Builder(Context context, Boolean isInput) {
      this.context = context;
      this.isInput = isInput;
    }
    
    /**
     * 输入框
     */
    public Builder(Context context, Boolean isInput, boolean hasCheckBox) {
      this.context = context;
      this.isInput = isInput;
      this.hasCheckBox = hasCheckBox;
    }
    
    public boolean isbCheck() {
      return bCheck;
    }
    
    public void setbCheck(boolean bCheck) {
      this.bCheck = bCheck;
    }
    
    /**
     * After a confirm click on an input dialog this holds the typed text rather than the initial
     * value.
     */
    public String getEditValue() {
      return editValue;
    }
    
    public Builder setEditValue(String editValue) {
      this.editValue = editValue;
      return this;
    }
    
    public String getCheckTipValue() {
      return checkTipValue;
    }
    
    public void setCheckTipValue(String _checkTipValue) {
      this.checkTipValue = _checkTipValue;
    }
    
    /**
     * 设置输入框是否是pw类型
     */
    public Builder setEdIsPwd(boolean edPwd) {
      this.edIsPwd = edPwd;
      return this;
    }
    
    /**
     * 设置输入框最大长度
     */
    public Builder setEdtTextLength(int length) {
      this.edtTextLength = length;
      return this;
    }
    
    public String getHint() {
      return hint;
    }
    
    public void setHint(String _hint) {
      this.hint = _hint;
    }
    
    /**
     * 主要用于搜索框，将确定按钮自动隐藏,不需要点击
     */
    public Builder setIsHintPostivieBtn(Boolean isHintPostivieBtn) {
      this.isHintPostivieBtn = isHintPostivieBtn;
      return this;
    }
    
    public Builder setMessage(String message) {
      this.message = message;
      return this;
    }
    
    public Builder setMessage(int message) {
      this.message = (String) context.getText(message);
      return this;
    }
    
    public Builder setTitle(int title) {
      this.title = (String) context.getText(title);
      return this;
    }
    
    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }
    
    public Builder setContentView(View v) {
      this.contentView = v;
      return this;
    }
    
    public Builder setPositiveButton(int positiveButtonText,
        OnClickListener listener) {
      this.positiveButtonText = (String) context.getText(positiveButtonText);
      this.positiveButtonClickListener = listener;
      return this;
    }
    
    public Builder setPositiveButton(String positiveButtonText,
        OnClickListener listener) {
      this.positiveButtonText = positiveButtonText;
      this.positiveButtonClickListener = listener;
      return this;
    }
    
    public Builder setNegativeButton(int negativeButtonText,
        OnClickListener listener) {
      this.negativeButtonText = (String) context.getText(negativeButtonText);
      this.negativeButtonClickListener = listener;
      return this;
    }
    
    public Builder setNegativeButton(String negativeButtonText,
        OnClickListener listener) {
      this.negativeButtonText = negativeButtonText;
      this.negativeButtonClickListener = listener;
      return this;
    }
    
    public Builder setFeedbackButton(int feedbackButtonText, OnClickListener listener) {
      this.feedbackButtonText = context.getString(feedbackButtonText);
      this.feedbackButtonClickListener = listener;
      return this;
    }
    
    public AppBasicDialog create() {
      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // instantiate the dialog with the custom Theme
      final AppBasicDialog dialog = new AppBasicDialog(context,
          R.style.appBasicDialog);
      // Inflated without a parent; its layout params come from addContentView below.
      layout = inflater.inflate(R.layout.app_basicdialog, null);
      
      dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
      // set the dialog title
      TextView titleText = ((TextView) layout.findViewById(R.id.dialog_title));
      titleText.setText(title);
      // A null or empty title hides the title view entirely.
      titleText.setVisibility(Util.isEmpty(title) ? View.GONE : View.VISIBLE);
      // set input content
      final EditText inputText = (EditText) layout.findViewById(R.id.dialog_edit);
      inputText.setText(editValue);
      // Password mode only changes the input type; the hint and length filter still apply.
      if (edIsPwd) {
        inputText.setInputType(InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      }
      inputText.setHint(getHint());
      
      // The hint is re-read from getHint on every focus loss, so calling setHint after create()
      // still changes the restored hint.
      inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus) {
            inputText.setHint("");
          }
          else {
            inputText.setHint(getHint());
          }
        }
      });
      
      // add CheckBox
      final CheckBox checkBox = ((CheckBox) layout.findViewById(R.id.dialog_checkBox));
      // The checkbox, its description and its divider all start hidden and are shown together only
      // when both conditions below hold.
      checkBox.setVisibility(View.GONE);
      ((TextView) layout.findViewById(R.id.checkBoxDisc)).setVisibility(View.GONE);
      layout.findViewById(R.id.dialog_checkBox_line).setVisibility(View.GONE);
      
      if (hasCheckBox && !Util.isEmpty(checkTipValue)) {
        ((TextView) layout.findViewById(R.id.checkBoxDisc)).setText(checkTipValue);
        layout.findViewById(R.id.dialog_checkBox_line).setVisibility(View.VISIBLE);
        ((TextView) layout.findViewById(R.id.checkBoxDisc)).setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.VISIBLE);
      }
      
      if (!isInput) {
        layout.findViewById(R.id.dialog_edit).setVisibility(View.GONE);
      }
      else {
        // Padding values are raw pixels.
        layout.findViewById(R.id.cont_layout).setPadding(20, 0, 20, 20);
      }
      if (edtTextLength > 0) {
        inputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(edtTextLength) });
      }
      // set the confirm button
      if (positiveButtonText != null) {
        ((Button) layout.findViewById(R.id.positive_btn))
            .setText(positiveButtonText);
        // Without a listener the button keeps its text, but this code gives it no click handler.
        if (positiveButtonClickListener != null) {
          ((Button) layout.findViewById(R.id.positive_btn)).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
              if (isInput) {
                // Copied into the Builder before the listener runs so the listener can read it;
                // this handler does not dismiss the dialog.
                editValue = inputText.getText().toString();
              }
              if (hasCheckBox && !Util.isEmpty(checkTipValue)) {
                bCheck = checkBox.isChecked();
              }
              positiveButtonClickListener.onClick(dialog,
                  DialogInterface.BUTTON_POSITIVE);
              
            }
          });
        }
      }
      else {
        // if no confirm button just set the visibility to GONE
        layout.findViewById(R.id.positive_btn).setVisibility(View.GONE);
        // The divider between confirm and cancel is hidden when either of those buttons is absent.
        layout.findViewById(R.id.btn_vertical_line)
            .setVisibility(View.GONE);
      }
      // set the cancel button
      if (negativeButtonText != null) {
        ((Button) layout.findViewById(R.id.negative_btn))
            .setText(negativeButtonText);
        if (negativeButtonClickListener != null) {
          ((Button) layout.findViewById(R.id.negative_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              
              negativeButtonClickListener.onClick(dialog,
                  DialogInterface.BUTTON_NEGATIVE);
            }
          });
        }
      }
      else {
        // if no cancel button just set the visibility to GONE
        layout.findViewById(R.id.negative_btn).setVisibility(View.GONE);
        layout.findViewById(R.id.btn_vertical_line)
            .setVisibility(View.GONE);
      }
      
      // set the feedback button
      if (!StringUtils.isEmpty(feedbackButtonText)) {
        // Shown only for non-empty text; its click reports BUTTON_POSITIVE, the same which value
        // as the confirm button.
        Button feedbackBtn = (Button) layout.findViewById(R.id.feedback_btn);
        feedbackBtn.setText(feedbackButtonText);
        feedbackBtn.setVisibility(View.VISIBLE);
        layout.findViewById(R.id.feedback_vertical_line).setVisibility(
            View.VISIBLE);
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            feedbackButtonClickListener.onClick(dialog,
                DialogInterface.BUTTON_POSITIVE);
          }
        });
      }
      
      // set the content message
      if (message != null) {
        ((TextView) layout.findViewById(R.id.dialog_info)).setVisibility(View.VISIBLE);
        ((TextView) layout.findViewById(R.id.dialog_info)).setText(message);
      }
      else if (contentView != null) {
        // if no message set
        // add the contentView to the dialog body
        ((LinearLayout) layout.findViewById(R.id.cont_layout))
            .removeAllViews();
        
        ((LinearLayout) layout.findViewById(R.id.cont_layout)).addView(contentView,
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
      }
      // 主要用于搜索框，将确定按钮自动隐藏
      if (isHintPostivieBtn) {
        ((Button) layout.findViewById(R.id.positive_btn))
            .setVisibility(View.GONE);
        // Runs last, so it hides the confirm button even when confirm text and a listener were
        // given.
        layout.findViewById(R.id.btn_vertical_line)
            .setVisibility(View.GONE);
      }
      // Sets the inflated layout as the dialog content again, after all its views are wired.
      dialog.setContentView(layout);
      return dialog;
    }
  }
}
