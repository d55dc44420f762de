/*
 * Dialog that shows the title_popup layout, closes when touched outside, and exposes four
 * LinearLayout fields that callers fill by passing view ids to the setters.
 */
package com.huawei.netopen.common.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.huawei.netopen.sc.R;

@SuppressLint("ShowToast")
public class FamilySaveDialog extends Dialog {

    private LinearLayout movie;
    private LinearLayout picture;
    private LinearLayout videotape;
    private LinearLayout document;

    public LinearLayout getMovie() {
        return movie;
    }

    public void setMovie(int movie) {
        // The id is looked up in the dialog's content view. These views come from the title_popup
        // layout set in onCreate, so call the setters only after the dialog has been created.
        this.movie = (LinearLayout) findViewById(movie);
    }

    public LinearLayout getPicture() {
        return picture;
    }

    public void setPicture(int picture) {
        this.picture = (LinearLayout) findViewById(picture);
    }

    public LinearLayout getVideotape() {
        return videotape;
    }

    public void setVideotape(int videotape) {
        this.videotape = (LinearLayout) findViewById(videotape);
    }

    public LinearLayout getDocument() {
        return document;
    }

    public void setDocument(int document) {
        this.document = (LinearLayout) findViewById(document);
    }

    public FamilySaveDialog(Context context) {
        super(context);
    }

    public FamilySaveDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public FamilySaveDialog(Context context, int defStyle) {
        super(context, defStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_popup);
        // A touch outside the dialog window cancels it.
        setCanceledOnTouchOutside(true);
    }
}
