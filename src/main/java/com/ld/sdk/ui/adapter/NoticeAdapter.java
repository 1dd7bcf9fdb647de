/*
 * Shows notices as collapsible rows whose title, HTML body, unread marker and arrow follow each
 * NoticeBean's read and selected flags. setNotices replaces the list and rebinds, and getView
 * reuses one NoticeViewHolder per row view and restyles the row from its bean each time. Tapping a
 * title marks an unread notice read, reports it to the NoticeActionListener together with the
 * adapter's MsgType, and toggles selection so that expanding one notice collapses any other, then
 * rebinds all rows. Links handled by the HTML tag handler open through LDUtil.launcherLink.
 */
package com.ld.sdk.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ld.sdk.core.bean.LinkType;
import com.ld.sdk.core.bean.MsgType;
import com.ld.sdk.core.bean.NoticeBean;
import com.ld.sdk.internal.LDCallback1;
import com.ld.sdk.util.HtmlImageGetter;
import com.ld.sdk.util.HtmlTagHandler;
import com.ld.sdk.util.LDUtil;
import com.ld.sdk.util.ResourceUtil;

import java.util.List;

/**
 * 消息列表适配器
 */
public class NoticeAdapter extends BaseAdapter {
    private final Activity activity;

    /**
     * Null until setNotices is called; getCount then reports zero rows.
     */
    private List<NoticeBean> notices;

    public void setNotices(List<NoticeBean> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    /**
     * Set only in the constructor and passed back to the listener so the caller knows which
     * message type a read notice belongs to.
     */
    private MsgType msgType;

    public NoticeAdapter(Activity activity, MsgType msgType) {
        super();
        this.activity = activity;
        this.msgType = msgType;
    }

    private NoticeActionListener actionListener;

    public void setActionListener(NoticeActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        if (notices != null) {
            return notices.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NoticeViewHolder holder;
        if (convertView == null) {
            convertView = ResourceUtil.getViewByName(activity, "ld_notice_item_layout", null);
            holder = new NoticeViewHolder(convertView, activity);
            convertView.setTag(holder);
        } else {
            holder = (NoticeViewHolder) convertView.getTag();
        }

        // Guards against a null list or a position past its end; the row is returned without
        // binding.
        if (notices == null || position >= notices.size()) {
            return convertView;
        }

        // Any exception while binding is printed and swallowed, so one bad notice leaves its row
        // partly bound instead of breaking the list.
        try {
            final NoticeBean notice = notices.get(position);
            
            holder.titleView.setText(notice.getTitle());
            // Null content becomes an empty string before parsing. Images go to contentView
            // through HtmlImageGetter, and custom tags go to HtmlTagHandler along with the notice
            // and a callback that opens a NoticeBean's link.
            Spanned spanned = Html.fromHtml(
                    notice.getContent() == null ? "" : notice.getContent(), new HtmlImageGetter(0, holder.contentView),
                    new HtmlTagHandler(notice, new LDCallback1() {
                        @Override
                        public void done(Object bean) {
                            openLink((NoticeBean) bean);
                        }

                        // A null bean is ignored; otherwise the bean's dump type is parsed into a
                        // LinkType and the link is launched from the adapter's activity.
                        void openLink(NoticeBean bean){
                            if(bean == null){
                                return;
                            }

                            LDUtil.launcherLink(activity, LinkType.parse(bean.getDumpType()), bean.getDumpLink());
                        }
                    }));
            holder.contentView.setText(spanned);
            // LinkMovementMethod makes link spans in the body respond to taps; without it the
            // links would show but do nothing.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

            // The hot marker shows only for unread notices.
            holder.hotIcon.setVisibility(notice.getRead() ? View.GONE : View.VISIBLE);
            // Read and unread rows use separate backgrounds, title colors and arrow drawables. In
            // each case, selection decides whether the body is shown and whether the arrow points
            // up or down. Every branch sets all of these so a recycled row carries nothing over.
            if (notice.getRead()) {
                if (notice.isSelected()) {
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.unfoldIcon.setImageResource(ResourceUtil.getDrawableId(activity, "ld_msg_read_up_arrow"));
                } else {
                    holder.contentView.setVisibility(View.GONE);
                    holder.unfoldIcon.setImageResource(ResourceUtil.getDrawableId(activity, "ld_msg_read_down_arrow"));
                }
                holder.root.setBackgroundResource(ResourceUtil.getDrawableId(activity, "ld_notice_item_readed_bg"));
                // Read titles use a more transparent black (alpha 0x99) than unread ones (alpha
                // 0xE5).
                holder.titleView.setTextColor(Color.parseColor("#99000000"));
            } else {
                holder.root.setBackgroundResource(ResourceUtil.getDrawableId(activity, "ld_notice_item_unread_bg"));
                holder.titleView.setTextColor(Color.parseColor("#E5000000"));

                if (notice.isSelected()) {
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.unfoldIcon.setImageResource(ResourceUtil.getDrawableId(activity, "ld_msg_up_arrow"));
                } else {
                    holder.contentView.setVisibility(View.GONE);
                    holder.unfoldIcon.setImageResource(ResourceUtil.getDrawableId(activity, "ld_msg_down_arrow"));
                }
            }

            holder.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The read flag is set before the listener runs, so later taps on the same
                    // notice do not report it again.
                    if (!notice.getRead()) {
                        notice.setRead(true);
                        if (actionListener != null) {
                            actionListener.onNoticeRead(msgType, notice);
                        }
                    }

                    // Tapping an expanded notice collapses it. Tapping a collapsed one first
                    // clears selection on every notice, so only the tapped notice ends up expanded
                    // among those cleared.
                    if (notice.isSelected()) {
                        notice.setSelected(false);
                    } else {
                        int size = notices.size();
                        for (int i = 0; i < size; i++) {
                            NoticeBean msg = notices.get(i);
                            if (msg.isSelected()) {
                                msg.setSelected(false);
                            }
                        }
                        notice.setSelected(true);
                    }
                    // The tap can change other rows' beans, so the whole list is rebound rather
                    // than just this row.
                    NoticeAdapter.this.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public interface NoticeActionListener {
        public void onNoticeRead(MsgType msgType, NoticeBean notice);
    }

    /**
     * Child views of one notice row, looked up once by resource name when the row view is created
     * and kept in its tag.
     */
    public class NoticeViewHolder {
        public LinearLayout root;

        public LinearLayout titleLayout;
        public ImageView tagIcon;
        public TextView titleView;
        public View hotIcon;
        public ImageView unfoldIcon;

        public TextView contentView;

        public NoticeViewHolder(View view, Context context) {

            root = (LinearLayout) ResourceUtil.getViewByName(context, "ll_msg", view);
            titleLayout = (LinearLayout) ResourceUtil.getViewByName(context, "ll_msg_title", view);
            tagIcon = (ImageView) ResourceUtil.getViewByName(context, "iv_msg_tag", view);
            titleView = (TextView) ResourceUtil.getViewByName(context, "tv_msg_title", view);
            hotIcon = ResourceUtil.getViewByName(context, "iv_msg_hot", view);
            unfoldIcon = (ImageView) ResourceUtil.getViewByName(context, "iv_msg_unfold", view);
            contentView = (TextView) ResourceUtil.getViewByName(context, "tv_msg_content", view);
        }
    }
}
