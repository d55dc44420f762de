package com.huawei.netopen.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that breaks its text at the last character that fits on a line instead of at a word,
 * so a long path fills every line rather than jumping to the next one at a slash.
 */
public class AutoSplitTextView extends TextView {

    /** Set from the constructor too (XML text), so it has no initializer. */
    private CharSequence rawText;

    private boolean splitting;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!splitting) {
            rawText = text == null ? "" : text;
        }
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && available > 0
                && !TextUtils.isEmpty(rawText)) {
            String split = autoSplit(rawText.toString(), available);
            if (!split.contentEquals(getText())) {
                splitting = true;
                setText(split);
                splitting = false;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private String autoSplit(String text, float width) {
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\n", -1)) {
            if (out.length() > 0) {
                out.append('\n');
            }
            float lineWidth = 0;
            for (int i = 0; i < line.length(); i++) {
                float w = getPaint().measureText(line, i, i + 1);
                if (lineWidth + w > width && lineWidth > 0) {
                    out.append('\n');
                    lineWidth = 0;
                }
                out.append(line.charAt(i));
                lineWidth += w;
            }
        }
        return out.toString();
    }
}
