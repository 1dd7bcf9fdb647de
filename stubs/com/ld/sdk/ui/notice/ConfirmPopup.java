// Small working replacement of the vendor SDK's ConfirmPopup: a small popup with a delete (confirm) and a cancel button.
package com.ld.sdk.ui.notice;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ld.sdk.internal.LDCallback1;

/** Confirm has id android.R.id.button1, cancel android.R.id.button2. Either answers once and dismisses. */
public class ConfirmPopup extends PopupWindow {
    private final LDCallback1<Boolean> callback;

    public ConfirmPopup(Activity activity, LDCallback1<Boolean> callback) {
        super(activity);
        this.callback = callback;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(button(activity, android.R.id.button1, "Delete", true));
        content.addView(button(activity, android.R.id.button2, activity.getString(android.R.string.cancel), false));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private TextView button(Activity activity, int id, String text, final boolean confirmed) {
        TextView view = new TextView(activity);
        view.setId(id);
        view.setText(text);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.done(confirmed);
            }
        });
        return view;
    }
}
