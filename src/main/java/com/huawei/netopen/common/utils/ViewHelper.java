/*
 * Shuts off the text-action menus of a password EditText, so its content can't be selected,
 * copied, cut or pasted through them.
 */
package com.huawei.netopen.common.utils;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * 输入框安全设置
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    /**
     * 密码输入框：禁止长按、选择、复制和粘贴
     */
    public static void applySecurityEditText(EditText editText) {
        ActionMode.Callback noActions = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false cancels the action mode, so no menu is shown.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        // The selection callback covers copy and cut; the insertion callback covers the paste menu
        // at the cursor.
        editText.setCustomSelectionActionModeCallback(noActions);
        editText.setCustomInsertionActionModeCallback(noActions);
    }
}
