/*
 * Shows a grid of characters, each cell with a preview image loaded by the xUtils image loader, a
 * title and a frame, lock icon and select icon chosen from the item's selected and bought flags.
 * The adapter reads the caller's RoleInfo list directly, so later changes to that list, including
 * those made by clear, show up in the grid.
 */
package com.android.launcher3.live2d.User;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrarix.live.launcher.R;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CharsGVAdapter extends BaseAdapter {
    /**
     * The view fields below are shared by every getView call and are looked up again for each row,
     * so between calls they only point at the views of the row bound most recently.
     */
    private LayoutInflater inflater;
    private ImageView iv_gv_item, iv_gv_char_img_lock, iv_gv_char_img_select;
    private TextView tv_gv_item_title;
    private RelativeLayout ll_gv_lock_item;
    private List<RoleInfo> chars;

    /**
     * Shared load options for every cell: a 128dp square decoded and center-cropped, one
     * placeholder drawable shown both while loading and on failure, memory caching on, and GIF
     * images not skipped.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .setFadeIn(true)
            .setSize(DensityUtil.dip2px(128), DensityUtil.dip2px(128))
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setLoadingDrawableId(R.drawable.custom_gv_default_img)
            .setFailureDrawableId(R.drawable.custom_gv_default_img)
            .setUseMemCache(true)
            .setIgnoreGif(false).build();

    /**
     * Keeps the passed list itself rather than a copy, so getCount and getItem always see its
     * current contents.
     */
    public CharsGVAdapter(Context ctx, List<RoleInfo> charsLs) {
        chars = charsLs;
        inflater = LayoutInflater.from(ctx);
    }

    public int getCount() {
        return chars.size();
    }

    public RoleInfo getItem(int position) {
        return chars.get(position);
    }

    /**
     * The id is just the position, so an id stays with a slot in the grid, not with a character,
     * when the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Both branches look up the same views because no holder is attached to the row, so a
        // recycled row needs the same lookups as a new one.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_gridview_item,
                    null);
            iv_gv_item = (ImageView) convertView
                    .findViewById(R.id.custom_gv_char_img);
            ll_gv_lock_item = (RelativeLayout) convertView
                    .findViewById(R.id.custom_gv_char_line_lock);
            tv_gv_item_title = (TextView) convertView.findViewById(R.id.custom_gv_char_title);
            iv_gv_char_img_lock = (ImageView) convertView.findViewById(R.id.custom_gv_char_img_lock);
            iv_gv_char_img_select = (ImageView) convertView.findViewById(R.id.custom_gv_char_img_select);
        } else {
            iv_gv_item = (ImageView) convertView
                    .findViewById(R.id.custom_gv_char_img);

            ll_gv_lock_item = (RelativeLayout) convertView
                    .findViewById(R.id.custom_gv_char_line_lock);

            tv_gv_item_title = (TextView) convertView.findViewById(R.id.custom_gv_char_title);
            iv_gv_char_img_lock = (ImageView) convertView.findViewById(R.id.custom_gv_char_img_lock);
            iv_gv_char_img_select = (ImageView) convertView.findViewById(R.id.custom_gv_char_img_select);
        }
        RoleInfo item = getItem(position);

        // preimgurl is treated as a path relative to the server host, e.g. a preimgurl of
        // "a/b.png" is loaded from the host followed by "a/b.png".
        x.image().bind(iv_gv_item, ServerUtils.Server_Host + item.preimgurl, imageOptions);

        // Frame follows isBuy alone and the select icon follows isSelect alone; the lock icon
        // shows only when the item is neither selected nor bought, e.g. isSelect false with isBuy
        // false gives the lock frame plus the lock icon.
        if (item.isSelect() && item.isBuy) {
            //选中设定，而且已经购买
            ll_gv_lock_item.setBackgroundResource(R.drawable.custom_user_view_white_round);//显示边线
            iv_gv_char_img_lock.setVisibility(View.INVISIBLE);
            iv_gv_char_img_select.setVisibility(View.VISIBLE);
        } else if (!item.isSelect() && item.isBuy) {
            //未选中，但是已经购买设定，已经购买
            ll_gv_lock_item.setBackgroundResource(R.drawable.custom_user_view_white_round);//显示边线
            iv_gv_char_img_lock.setVisibility(View.INVISIBLE);
            iv_gv_char_img_select.setVisibility(View.INVISIBLE);
        } else if (item.isSelect() && !item.isBuy) {
            //已选中，未购买
            ll_gv_lock_item.setBackgroundResource(R.drawable.custom_user_view_lock_round);//显示边线
            iv_gv_char_img_lock.setVisibility(View.INVISIBLE);
            iv_gv_char_img_select.setVisibility(View.VISIBLE);
        } else {
            //未选中，未购买
            ll_gv_lock_item.setBackgroundResource(R.drawable.custom_user_view_lock_round);//显示边线
            iv_gv_char_img_lock.setVisibility(View.VISIBLE);
            iv_gv_char_img_select.setVisibility(View.INVISIBLE);
        }

        tv_gv_item_title.setText(item.title);

        return convertView;
    }

    /**
     * Empties the caller's own list; the adapter does not notify the grid, so it stays stale until
     * its data set is refreshed.
     */
    public void clear() {
        if (chars != null) chars.clear();
    }
}
