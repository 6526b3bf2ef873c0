/*
 * Untitled dialog whose only content is an indeterminate spinner; it is not cancellable, so back
 * can't dismiss it and its owner must call dismiss.
 */
package com.jaltalin.kdsg;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        setContentView(progressBar);
        setCancelable(false);
    }
}
