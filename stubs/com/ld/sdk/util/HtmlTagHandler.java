// Small working replacement of the vendor SDK's HtmlTagHandler: text inside <ldlink>…</ldlink> in a notice becomes a link that hands the notice to the callback.
package com.ld.sdk.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ld.sdk.core.bean.NoticeBean;
import com.ld.sdk.internal.LDCallback1;

import org.xml.sax.XMLReader;

public class HtmlTagHandler implements Html.TagHandler {
    public static final String TAG_LINK = "ldlink";

    private final NoticeBean notice;
    private final LDCallback1<NoticeBean> callback;

    public HtmlTagHandler(NoticeBean notice, LDCallback1<NoticeBean> callback) {
        this.notice = notice;
        this.callback = callback;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!TAG_LINK.equalsIgnoreCase(tag)) {
            return;
        }
        int len = output.length();
        if (opening) {
            output.setSpan(new Start(), len, len, Spanned.SPAN_MARK_MARK);
            return;
        }
        Start[] starts = output.getSpans(0, len, Start.class);
        if (starts.length == 0) {
            return;
        }
        Start start = starts[starts.length - 1];
        int from = output.getSpanStart(start);
        output.removeSpan(start);
        if (from < len) {
            output.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    callback.done(notice);
                }
            }, from, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Marks where an open link tag began. */
    private static class Start {
    }
}
