package com.norribex.tool;

import android.app.Dialog;
import android.content.Context;

/** The viewer's dialog: full screen, no title. */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }
}
