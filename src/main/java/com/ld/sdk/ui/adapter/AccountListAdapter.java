/*
 * Supplies account rows to an adapter view. getView creates the item layout only when no recycled
 * row is given, caches its child views in an AccountViewHolder kept as the row's tag, then fills
 * the nickname, the email (or the nickname again), the avatar and the first-row highlight. Each
 * row's more button reports that account's ldUserId to the ItemClickListener given through
 * setItemClickListener. removeUser deletes from the same list the adapter reads and triggers a
 * rebind.
 */
package com.ld.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ld.sdk.core.bean.PublicUserInfo;
import com.ld.sdk.util.PictureHelper;
import com.ld.sdk.util.ResourceUtil;

import java.util.List;

/**
 * 账号列表适配器
 */
public class AccountListAdapter extends BaseAdapter {


    private final Context context;
    /**
     * The list is held by reference, so removeUser also changes the caller's list, and getCount
     * treats a null list as zero rows.
     */
    private final List<PublicUserInfo> users;

    public AccountListAdapter(Context context, List<PublicUserInfo> users) {
        this.context = context;
        this.users = users;
    }


    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        if (users == null){
            return 0;
        }
        return users.size();
    }

    /**
     * Removing by index shifts later accounts up by one, and notifyDataSetChanged makes the view
     * rebind rows so their positions and click listeners match the new order.
     */
    public void removeUser(int position) {
        users.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a row slot rather than a particular account.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder;
        PublicUserInfo userInfo = users.get(position);
        // A null convertView means no recycled row is available, so the view lookups by resource
        // name happen only then; the holder stored in the tag lets recycled rows skip them.
        if (convertView == null) {
            convertView = ResourceUtil.getViewByName(context, "ld_login_multi_item", null);
            holder = new AccountViewHolder();
            holder.avatar = (ImageView) ResourceUtil.getViewByName(context, "iv_avatar", convertView);
            holder.nickname = (TextView) ResourceUtil.getViewByName(context, "tv_nickname", convertView);
            holder.email = (TextView) ResourceUtil.getViewByName(context, "tv_email", convertView);
            holder.status = (TextView) ResourceUtil.getViewByName(context, "tv_status", convertView);
            holder.moreButton = (FrameLayout) ResourceUtil.getViewByName(context, "ll_more", convertView);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }

        holder.nickname.setText(userInfo.nickName);

        if (userInfo.hasEmail()){
            holder.email.setText(userInfo.email);
        }else{
            // Accounts without an email show the nickname on the second line too, so that line
            // never keeps a previous row's text.
            holder.email.setText(userInfo.nickName);
        }

        // Both branches set bold and status visibility because recycled rows keep the previous
        // row's state; only position 0 gets the bold name and the visible status label.
        if (position == 0){
            holder.nickname.getPaint().setFakeBoldText(true);
            holder.status.setVisibility(View.VISIBLE);
        }else{
            holder.nickname.getPaint().setFakeBoldText(false);
            holder.status.setVisibility(View.GONE);
        }

        PictureHelper.loadAvatar(userInfo.headPortraitUrl, holder.avatar);

        // A new listener is attached on every bind, so a recycled button always reports the
        // position it currently shows, and the id is read from the list at click time.
        holder.moreButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View view) {
                if (users == null || users.isEmpty()) {
                    return;
                }
                itemClickListener.onItemClick(view, position, users.get(position).ldUserId);
            }
        });

        return convertView;
    }

    public static interface ItemClickListener {
        void onItemClick(android.view.View view, int position, String userId);
    }

    /**
     * Cached child views of one account row, stored as that row view's tag.
     */
    public final class AccountViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView email;
        TextView status;
        FrameLayout moreButton;
    }
}
