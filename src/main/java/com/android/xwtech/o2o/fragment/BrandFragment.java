/*
 * Shows brands grouped by letter in a pull-to-refresh expandable list, where each letter group has
 * a single child row holding a grid of brand logos. getBrands sends a request through the shared
 * Volley queue; on success it rebuilds the two parallel lists mGroupLetters and mBrands, which
 * BrandAdapter reads directly, and then expands every group. Tapping a logo opens
 * BrandSalesActivity with the brand id and a title built from the brand name. The loading dialog,
 * keyed by the request path, is dismissed on success, on a non-success status and on network
 * errors.
 */
package com.android.xwtech.o2o.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.activity.BrandSalesActivity;
import com.android.xwtech.o2o.imageloader.DisplayOpitionFactory;
import com.android.xwtech.o2o.model.Brand;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.widget.xlistview.XExpandableListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandFragment extends BaseFragment
{

    private XExpandableListView mExpandableListView;
    /**
     * Parallel lists: entry i of mGroupLetters is the letter heading the brand list at entry i of
     * mBrands. The adapter holds these same list objects, so they are cleared and refilled in
     * place, never replaced.
     */
    private List<String> mGroupLetters;// 字母
    private List<List<Brand>> mBrands;// 品牌信息
    private BrandAdapter mBrandAdapter;
    /**
     * Replaced by a new adapter each time a child row is bound, so it refers to whichever group
     * was bound last.
     */
    private GridViewAdapter gridViewAdapter;
    private GridView mGridView;
    int q = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_brand, null);
        mExpandableListView = (XExpandableListView) view.findViewById(R.id.listview_brand);
        // Only pull-to-refresh is enabled, and its onRefresh reloads everything through getBrands.
        mExpandableListView.setPullLoadEnable(false);
        mExpandableListView.setPullRefreshEnable(true);
        mExpandableListView.setXListViewListener(new XExpandableListView.IXListViewListener()
        {

            @Override
            public void onRefresh()
            {
                getBrands();
            }

            @Override
            public void onLoadMore()
            {

            }
        });
        mGroupLetters = new ArrayList<String>();
        mBrands = new ArrayList<List<Brand>>();
        // The adapter gets references to the lists above, so later changes to them show after
        // notifyDataSetChanged.
        mBrandAdapter = new BrandAdapter(getActivity(), mGroupLetters, mBrands);
        mExpandableListView.setAdapter(mBrandAdapter);
        // Removes the default expand arrow from the group rows.
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {

                // Consuming the group click stops the user from collapsing a group; groups are
                // opened by expandGroup after each load.
                return true;
            }
        });
        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
        {

            @Override
            public void onGroupCollapse(int groupPosition)
            {

            }
        });
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {

            @Override
            public void onGroupExpand(int groupPosition)
            {

            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                Brand mBrand = mBrands.get(groupPosition).get(childPosition);
                Intent intent = new Intent(getActivity(), BrandSalesActivity.class);
                intent.putExtra("brand_id", mBrand.getBr_id());
                System.out.println("品牌id----" + mBrand.getBr_id());
                // The title is the brand name followed by the suffix 专场; a brand named X gives
                // "X专场".
                intent.putExtra("title", mBrand.getBd_name() + "专场");
                startActivity(intent);
                return false;
            }
        });
        // Loads data as soon as the view is built, without waiting for a pull.
        getBrands();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Logger.i(this, "RightMenuFragment onResume()");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.i(this, "RightMenuFragment setUserVisibleHint()");
    }

    class GroupViewHolder
    {
        private TextView tv_letter;
    }

    class ChildViewHolder
    {
        private GridView gridView;
    }

    /**
     * Expandable adapter over the fragment's letter and brand lists; it keeps no copies, so its
     * counts follow those lists as they change.
     */
    class BrandAdapter extends BaseExpandableListAdapter
    {
        private Context mContext;
        private List<String> mLetters;
        private List<List<Brand>> mBrands;
        private LayoutInflater mLayoutInflater;

        public BrandAdapter(Context context, List<String> letter, List<List<Brand>> brands)
        {
            super();
            this.mContext = context;
            this.mLetters = letter;
            this.mBrands = brands;
        }

        @Override
        public int getGroupCount()
        {
            return mLetters.size();
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // 每组只有一个子项，用 GridView 展示该组全部品牌
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return mLetters.get(groupPosition);
        }

        /**
         * Returns the group's whole brand list, matching the one-child-per-group layout.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return mBrands.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        /**
         * Ids are positions, which change when data is reloaded, so they are declared unstable.
         */
        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            String letter = mLetters.get(groupPosition);
            GroupViewHolder viewHolder;
            // Reuses convertView through the holder stored in its tag, inflating
            // list_item_brand_group only when there is no view to recycle.
            if (convertView == null)
            {
                viewHolder = new GroupViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_brand_group, null);
                viewHolder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }
            viewHolder.tv_letter.setText(letter);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            Brand mBrand = mBrands.get(groupPosition).get(childPosition);
            ChildViewHolder viewHolder;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_grid_brand, null);
                viewHolder = new ChildViewHolder();
                viewHolder.gridView = (GridView) convertView.findViewById(R.id.listview_item_gridview);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }
            System.out.println("groupPosition*********" + groupPosition);
            System.out.println("childPosition*********" + childPosition);
            // A new GridViewAdapter is built on every bind so that a recycled row shows the logos
            // of the group now at this position rather than the group it showed before.
            gridViewAdapter = new GridViewAdapter(mContext, mBrands.get(groupPosition));
            viewHolder.gridView.setAdapter(gridViewAdapter);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

    }

    /**
     * 
     * 用GridView 包含所有品牌Logo的适配器
     * 
     */
    class GridViewAdapter extends BaseAdapter
    {
        /**
         * Same list object as the matching entry in the fragment's mBrands, so a reload that
         * clears that list affects this adapter too.
         */
        private List<Brand> mBrands;
        private Context mContext;

        public GridViewAdapter(Context mContext, List<Brand> mBrands)
        {
            this.mContext = mContext;
            this.mBrands = mBrands;
        }

        @Override
        public int getCount()
        {

            return mBrands.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mBrands.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // mBrand is final so the click listener below can capture it; the listener is set
            // again on every bind, so a recycled cell opens the brand it now shows.
            final Brand mBrand = mBrands.get(position);
            ViewHolder viewHolder;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_brand_child, null, false);
                viewHolder.iv_brand = (ImageView) convertView.findViewById(R.id.iv_brand);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (mBrands != null)
            {
                // Loads the logo URL asynchronously with the shared square display option.
                ImageLoader.getInstance().displayImage(mBrand.getBd_logo(), viewHolder.iv_brand,
                        DisplayOpitionFactory.sSquareDisplayOption);
                viewHolder.iv_brand.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // 跳转到品牌专场
                        Intent intent = new Intent(getActivity(), BrandSalesActivity.class);
                        intent.putExtra("brand_id", mBrand.getBr_id());
                        System.out.println("品牌id----" + mBrand.getBr_id());
                        intent.putExtra("title", mBrand.getBd_name() + "专场");
                        startActivity(intent);
                    }
                });

            }
            return convertView;
        }

        private class ViewHolder
        {
            ImageView iv_brand;
        }

    }

    /**
     * Shows a loading dialog keyed by the request path, then queues the brands request; the
     * callbacks run later and dismiss the dialog using the same key.
     */
    private void getBrands()
    {
        showLoadingDialog("goods/brands/get", false);
        Request<JSONObject> request = RequestCreator.brands(new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    // Both lists are cleared before the status is checked, so any response,
                    // successful or not, empties the list.
                    mGroupLetters.clear();
                    mBrands.clear();
                    mBrandAdapter.notifyDataSetChanged();
                    try
                    {
                        System.out.println("品牌-------------------" + response.toString());
                        // getInt throws JSONException if status_code is missing or not a number,
                        // which lands in the catch below.
                        int status_code = response.getInt("status_code");
                        if (status_code == StatusCode.STATUS_CODE_SUCCESS)
                        {
                            dismissLoadingDialog("goods/brands/get");
                            JSONArray letterGroups = response.optJSONArray("data");

                            if (letterGroups != null && letterGroups.length() > 0)
                            {
                                for (int i = 0; i < letterGroups.length(); i++)
                                {
                                    // Each entry carries a letter and a group; getString turns the
                                    // group value into JSON text, which Gson parses into a Brand
                                    // list.
                                    JSONObject letterGroup = letterGroups.optJSONObject(i);
                                    Type listType = new TypeToken<List<Brand>>()
                                    {
                                    }.getType();
                                    List<Brand> brands = new Gson().fromJson(letterGroup.getString("group"), listType);
                                    // Letters whose group is null or empty are skipped together
                                    // with their brands, so the two lists keep the same length and
                                    // order; three entries whose second group is empty yield two
                                    // groups.
                                    if (brands != null && brands.size() > 0)
                                    {
                                        mGroupLetters.add(letterGroup.getString("letter"));
                                        mBrands.add(brands);
                                    }
                                }
                                mBrandAdapter.notifyDataSetChanged();
                                // Runs after the notify so the adapter's group count matches the
                                // new data, leaving every letter's grid open; because group clicks
                                // are consumed, the groups stay open.
                                for (int i = 0; i < mBrandAdapter.getGroupCount(); i++)
                                {
                                    mExpandableListView.expandGroup(i);
                                }

                                String[] letters = new String[mGroupLetters.size()];

                            }
                            // Missing or empty data ends the pull too.
                            mExpandableListView.stopLoadMore();
                            mExpandableListView.stopRefresh();
                        }
                        else
                        {
                            dismissLoadingDialog("goods/brands/get");
                            // On a non-success status the list stays empty, since it was cleared
                            // on arrival.
                            mExpandableListView.stopRefresh();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Logger.e(BrandFragment.this, error);
                    // Failures keep the old data.
                    dismissLoadingDialog("goods/brands/get");
                    mExpandableListView.stopRefresh();
                    // Uses the list's context rather than getActivity for the toast.
                    ToastUtils.showToast(mExpandableListView.getContext(), "网络请求失败，请检查网络是否连接");
                }
            });
        // Volley runs the request off the main thread and delivers both listeners back on the main
        // thread, where the views are updated.
        NetworkClient.getInstance(getActivity()).getRequestQueue().add(request);
    }

}
