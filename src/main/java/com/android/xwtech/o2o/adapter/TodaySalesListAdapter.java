/*
 * Binds today's sale items to rows of an XListView. Each row shows the item's image, name,
 * discount, a sold-out label and a countdown text, with the image sized to the screen width.
 * getView fills recycled rows through a ViewHolder kept in each row's tag. refreshTimeView
 * rewrites only the countdown text of rows now on screen, without rebuilding the list. The adapter
 * reads the pull-load flag and the header and footer counts of the list view it was given, so that
 * must be the list view it is set on.
 */
package com.android.xwtech.o2o.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.xwtech.o2o.Consts;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.model.TodaySale;
import com.android.xwtech.o2o.utils.CommonUtils;
import com.android.xwtech.o2o.utils.ViewUtils;
import com.android.xwtech.o2o.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TodaySalesListAdapter extends BaseAdapter {

    /**
     * Assigned by reference, not copied, so changes the caller makes to this list show up after
     * notifyDataSetChanged.
     */
    private List<TodaySale> mList;
    private Context mContext;
    private XListView mListView;

    public TodaySalesListAdapter(Context context, List<TodaySale> list, XListView lv) {
        mList = list;
        mContext = context;
        mListView = lv;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TodaySale sale = mList.get(position);
        ViewHolder holder;
        // A new row is inflated, and its child views are looked up once and kept in a holder in
        // the view's tag. A recycled row reuses that holder, so the lookups and the image sizing
        // run once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_today_sales, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_sell_out = (TextView) convertView.findViewById(R.id.tv_sell_out);
            holder.iv_bottom = (ImageView) convertView.findViewById(R.id.iv_bottom_margin);
            // set height of image
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
            // Image width is the screen width minus twice the dp_5 margin, and height is that
            // width times LENGTH_WIDTH_RATIO. For example, a 1080 px screen with a 15 px margin
            // gives a width of 1080 - 30 = 1050. The cast requires the context to be an Activity.
            int margin = (int) (mContext.getResources().getDimension(R.dimen.dp_5) * 2);
            params.width = CommonUtils.getScreenWidth((Activity) mContext) - margin;
            params.height = (int) (params.width * Consts.LENGTH_WIDTH_RATIO);
            holder.imageView.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Without a URL the placeholder drawable is set, which also replaces any image left over
        // from a recycled row.
        if (!TextUtils.isEmpty(sale.getImg_url())) {
            ImageLoader.getInstance().displayImage(sale.getImg_url(), holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.icon_loading_rectangle);
        }
        // INVISIBLE rather than GONE keeps the label's space in the layout for rows that are in
        // stock.
        if (Integer.valueOf(sale.getStock()) == 0) {
            holder.tv_sell_out.setVisibility(View.VISIBLE);
        } else {
            holder.tv_sell_out.setVisibility(View.INVISIBLE);
        }
        holder.tv_name.setText(sale.getGoods_name());
        holder.tv_discount.setText(sale.getDiscount() + "折");
        ViewUtils.setCountdownViewByTime(mContext, holder.tv_time, sale.getIs_start(), sale.getTime());
        // The bottom spacer shows only under the last item, and only while pull-to-load is off.
        // Every other row hides it because a recycled row may have shown it before.
        if (position == getCount() - 1 && !mListView.isPullLoadEnable()) {
            holder.iv_bottom.setVisibility(View.VISIBLE);
        } else {
            holder.iv_bottom.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView tv_name;
        TextView tv_discount;
        TextView tv_time;
        TextView tv_sell_out;
        ImageView iv_bottom;
    }

    /**
     * 刷新倒计时时间
     */
    public void refreshTimeView() {
        // Visible child i sits at list position firstVisiblePosition + i, counted with headers
        // included. Only positions from headerViewsCount up to headerViewsCount + itemCount are
        // data rows. For example, with one header and first visible position 0, child 0 is the
        // header and is skipped.
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int childCount = mListView.getChildCount();
        int headerViewsCount = mListView.getHeaderViewsCount();
        int itemCount = mListView.getAdapter().getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
        for (int i = 0; i < childCount; i++) {
            int position = firstVisiblePosition + i;
            if (position >= headerViewsCount && position < headerViewsCount + itemCount) {
                // getItemAtPosition goes through the list view's own adapter, which takes
                // positions that include headers.
                TodaySale item = (TodaySale) mListView.getItemAtPosition(position);
                TextView tvTime = (TextView) mListView.getChildAt(i).findViewById(R.id.tv_time);
                if (tvTime != null) {
                    ViewUtils.setCountdownViewByTime(mContext, tvTime, item.getIs_start(), item.getTime());
                }
            }
        }
    }

}
