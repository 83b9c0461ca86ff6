package com.android.xwtech.o2o.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.Consts;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.alipay.AlipayUtils;
import com.android.xwtech.o2o.alipay.Result;
import com.android.xwtech.o2o.dialog.CommonDialog;
import com.android.xwtech.o2o.dialog.CommonSingleButtonDialog;
import com.android.xwtech.o2o.dialog.PaymentSelectDialog;
import com.android.xwtech.o2o.dialog.ShippingSelectDialog;
import com.android.xwtech.o2o.model.AddressReceive;
import com.android.xwtech.o2o.model.BrandSpread;
import com.android.xwtech.o2o.model.CartGoods;
import com.android.xwtech.o2o.model.CartNumber;
import com.android.xwtech.o2o.model.MyCoupon;
import com.android.xwtech.o2o.model.MyWallet;
import com.android.xwtech.o2o.model.PayInfo;
import com.android.xwtech.o2o.model.PaymentType;
import com.android.xwtech.o2o.model.PromotionSave;
import com.android.xwtech.o2o.model.SelfTakeStore;
import com.android.xwtech.o2o.model.ShippingType;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.model.request.Coupon;
import com.android.xwtech.o2o.model.request.PayGoods;
import com.android.xwtech.o2o.utils.CommonUtils;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CaculateActivity extends BaseTitleActivity implements View.OnClickListener {

    private static final String TAG = CaculateActivity.class.getSimpleName();
    /**
     * Message.what for the Alipay result posted from the worker thread to mAliPayHandler; it
     * shares its value with REQUEST_CODE_SELECT_ADDRESS, but handler messages and activity results
     * are matched on separate paths, so the two never meet.
     */
    private static final int WHAT_ALIPAY_PAY = 1001;
    /**
     * Used only as the tag passed to request.init in getWalletDetails.
     */
    private static final String DIALOG_TAG_COUPON = "dialog_coupon";

    /**
     * Fragment tag of the re-add-cart prompt; both show methods check it so that no second prompt
     * is stacked, and dismissReAddCartDialog looks it up on pause.
     */
    private static final String TAG_RE_ADD_CART_DIALOG = "readd_dialog";

    /**
     * Callers must put a Serializable List<CartGoods> under this key, otherwise onCreate shows an
     * error toast and finishes.
     */
    public static final String EXTRA_KEY_CART_DATA = "cart_data";

    /**
     * The cart lines being checked out; the same list is set as the goods layout's tag, which is
     * where updatePriceView reads it from.
     */
    private List<CartGoods> mCartData;
    private UserInfo mUserinfo;

    /**
     * Request codes for startActivityForResult; onActivityResult routes each one to its own branch
     * and sends any code it does not recognise to a final branch that resets the delivery label.
     */
    private static final int REQUEST_CODE_SELECT_ADDRESS = 1001;
    private static final int REQUEST_CODE_ADD_ADDRESS = 1002;
    private static final int REQUEST_CODE_SELECT_STORE = 1004;
    private static final int REQUEST_CODE_SELECT_COUPON = 1005;

    private static final int REQUEST_CODE_SELECT_BRAND = 1006;

    private static final int REQUEST_CODE_NO_SELECT = 1007;

    /**
     * Modes for getAddressList: ADD shows the first stored address right after one was created,
     * DELIVERY opens the address picker.
     */
    private static final int ADDRESS_LIST_TYPE_ADD = 0;
    private static final int ADDRESS_LIST_TYPE_DELIVERY = 1;

    private TextView mTvSendWay;
    private TextView mTvReceiveName;
    private TextView mTvReceiveAddress;
    private TextView mTvReceiverPhone;
    private TextView mTvStoreName;
    private TextView mTvStoreAddress;
    private TextView mTvStoreTel;
    private TextView mTvStoreDistance;

    private View mLayoutViewMore;
    private TextView mTvPriceAmount;
    private TextView mTvGoodsAmount;
    private View mLayoutCouponsSelect;
    private View mLayoutCouponsValue;
    private TextView mTvCouponsName;
    private TextView mTvCouponsSaveValue;
    private TextView mTvFundSave;
    private TextView mTvPromoSave;
    private TextView mTvPromoName;
    private TextView mTvPayAmount;
    private CheckBox mCbInvoice;
    private TextView mEtInvoiceTitle;
    private EditText mEtRemark;
    private Button mBtnCheckout;

    private View mLayoutSendWay;
    private View mLayoutAddressHas;
    private View mLayoutAddressNo;
    private View mLayoutStore;
    private View mLayoutStoreNo;
    private Button mBtnAddAddress;
    private Button mBtnAddStore;
    private ViewGroup mLayoutGoodsList;

    private View mLayoutCheckout;
    private View mLayoutPromo;
    private CountDownTimer mCartCountDownTime;
    private ImageView mIvFundMark;
    private View mLayoutInvoiceTitle;

    /**
     * These three are filled from view tags by validateOrderInfo at checkout time and read by
     * getPayInfo when building the order request.
     */
    private AddressReceive mAddressReceive;
    private ShippingType mShippingType;
    private SelfTakeStore mSelfTakeStore;

    /**
     * Discounts subtracted from the goods total in updatePriceView: fund from queryFundStatus,
     * promotion from updateViewByPromotion and coupon from the coupon selection result;
     * mCouponAmount starts at 0.0 as a field default.
     */
    private double mFundAmount = 0.0d;
    private double mPromoAmount = 0.0d;
    private double mTotalPriceAmount = 0.0d;
    private double mCouponAmount;
    private View mScrollView;

    /**
     * One brand-coupon TextView per displayed goods row, in row order, so a row index doubles as
     * an index here; the BrandSpread chosen for a row is kept as that view's tag.
     */
    private ArrayList<View> views = new ArrayList<View>();

    /**
     * Set from the pay-info response and reused by changeOrderStatus after Alipay, WeChat or
     * balance payment, and passed on to the ticket screen.
     */
    private String mOrderSn;

    private TextView mPayAccountTextView;
    /**
     * Wallet balance from getWalletDetails; updatePriceView splits the payable amount into
     * mBalancePay and mOnLinepay from it, and mOnLinepay == 0 lets checkout skip the
     * payment-method dialog.
     */
    private double mBalanceAmount = 0;

    private double mBalancePay = 0;
    private double mOnLinepay = 0;

    @Override
    public void onCreate(Bundle savedInstance) {
        // The user is read before the extras check because the later requests all need the user
        // id.
        super.onCreate(savedInstance);
        mUserinfo = MainApplication.getInstance().getUserinfo();

        Bundle bundle = getIntent().getExtras();
        // Without cart data there is nothing to show, so the activity finishes and returns before
        // setContentView, and no view field is ever touched.
        if (bundle != null && bundle.containsKey(EXTRA_KEY_CART_DATA)) {
            mCartData = (List<CartGoods>) bundle.getSerializable(EXTRA_KEY_CART_DATA);
        } else {
            ToastUtils.showToast(getApplicationContext(), "数据错误");
            finish();
            return;
        }
        setContentView(R.layout.activity_caculate);
        initView();
        // Passing false shows at most two rows plus the "view more" entry; the full list is still
        // kept as the layout tag.
        addGoodsListView(mCartData, false);
        // These requests are asynchronous; updatePriceView right after them shows totals with zero
        // discounts, and each response later recomputes them.
        queryFundStatus(mUserinfo.getU_id());
        queryPromotionSave(getGoodsJsonStr());
        getCouponsList(getGoodsJsonStr());
        updatePriceView();
        // The wallet request is sent only when a user is present; its balance feeds the
        // balance/online split in updatePriceView.
        UserInfo info = MainApplication.getInstance().getUserinfo();
        if (info != null) {
            getWalletDetails(info.getU_id());
        }

    }

    private void initView() {
        initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);

        mPayAccountTextView = (TextView) findViewById(R.id.tv_pay_account);

        mScrollView = findViewById(R.id.scrollView);
        mLayoutSendWay = findViewById(R.id.layout_send_way);
        mLayoutSendWay.setOnClickListener(this);

        mTvSendWay = (TextView) findViewById(R.id.tv_send_way);
        mLayoutAddressHas = findViewById(R.id.layout_address_has);
        mLayoutAddressHas.setOnClickListener(this);

        mTvReceiveName = (TextView) mLayoutAddressHas.findViewById(R.id.tv_receive_name);
        mTvReceiveAddress = (TextView) mLayoutAddressHas.findViewById(R.id.tv_receive_address);
        mTvReceiverPhone = (TextView) mLayoutAddressHas.findViewById(R.id.tv_receive_phone);

        mLayoutAddressNo = findViewById(R.id.layout_address_no);

        mBtnAddAddress = (Button) findViewById(R.id.btn_add_address);
        mBtnAddAddress.setOnClickListener(this);

        mLayoutStore = findViewById(R.id.layout_store);
        mLayoutStore.setOnClickListener(this);
        mTvStoreName = (TextView) mLayoutStore.findViewById(R.id.tv_name);
        mTvStoreAddress = (TextView) mLayoutStore.findViewById(R.id.tv_address);
        mTvStoreTel = (TextView) mLayoutStore.findViewById(R.id.tv_phone);
        mTvStoreDistance = (TextView) mLayoutStore.findViewById(R.id.tv_distance);
        mLayoutStoreNo = findViewById(R.id.layout_store_no);
        mBtnAddStore = (Button) findViewById(R.id.btn_select_store);
        mBtnAddStore.setOnClickListener(this);

        mLayoutViewMore = findViewById(R.id.layout_view_more);
        mLayoutViewMore.setOnClickListener(this);
        // Stays hidden unless addGoodsListView finds more than two cart lines while collapsed.
        mLayoutViewMore.setVisibility(View.GONE);

        mLayoutGoodsList = (ViewGroup) findViewById(R.id.layout_goods_list);
        mTvPriceAmount = (TextView) findViewById(R.id.tv_total_discount_amount);
        mTvGoodsAmount = (TextView) findViewById(R.id.tv_goods_amount);

        mLayoutCouponsSelect = findViewById(R.id.layout_coupons);
        mLayoutCouponsSelect.setOnClickListener(this);

        mLayoutCouponsValue = findViewById(R.id.layout_coupons_value);
        mTvCouponsName = (TextView) findViewById(R.id.tv_coupons_name);
        mTvCouponsSaveValue = (TextView) findViewById(R.id.tv_coupons_save_value);

        mTvFundSave = (TextView) findViewById(R.id.tv_fund_save_value);
        mIvFundMark = (ImageView) findViewById(R.id.iv_365_mark);

        mLayoutPromo = findViewById(R.id.layout_promotion_save);
        mTvPromoName = (TextView) findViewById(R.id.tv_promo_name);
        mTvPromoSave = (TextView) findViewById(R.id.tv_promo_save_value);
        mCbInvoice = (CheckBox) findViewById(R.id.cb_invoice);
        mLayoutInvoiceTitle = findViewById(R.id.layout_invoice_title);

        // Not user input: updatePriceView writes the balance left after payment into this view.
        mEtInvoiceTitle = (TextView) findViewById(R.id.et_invoice_title);
        // The checkbox decides whether wallet balance is applied; updatePriceView is rerun on each
        // toggle because mBalancePay and mOnLinepay depend on isChecked.
        mCbInvoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLayoutInvoiceTitle.setVisibility(View.VISIBLE);
                    updatePriceView();
                } else {
                    mLayoutInvoiceTitle.setVisibility(View.GONE);
                    updatePriceView();
                }

            }
        });

        mEtRemark = (EditText) findViewById(R.id.et_remarke);

        mLayoutCheckout = findViewById(R.id.layout_checkout);
        mTvPayAmount = (TextView) findViewById(R.id.tv_total_pay_amount);
        mBtnCheckout = (Button) findViewById(R.id.btn_checkout_now);
        mBtnCheckout.setOnClickListener(this);
    }

    /**
     * Rebuilds the goods rows from data; with all false it stops after the second row when there
     * are more than two lines. For 5 lines: rows 0 and 1 are added, the check at i == 1 sees size
     * 5 > 2, shows "view more" and breaks, leaving two entries in views; for 2 lines both rows are
     * added and "view more" stays hidden.
     */
    private void addGoodsListView(List<CartGoods> data, boolean all) {
        mLayoutGoodsList.removeAllViews();
        // The previous brand-coupon views are copied before views is cleared so their tags can be
        // carried over by index to the new rows.
        ArrayList<View> old = new ArrayList<View>(views);
        views.clear();
        // The tag always holds the whole list, even when only two rows are drawn, so price totals
        // cover every cart line.
        mLayoutGoodsList.setTag(data);
        for (int i = 0; i < data.size(); i++) {

            final CartGoods cart = data.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_caculate_goods_item, null);

            TextView tv_name = (TextView) view.findViewById(R.id.goods_name_textview);
            TextView tv_color = (TextView) view.findViewById(R.id.goods_color_textview);
            TextView tv_size = (TextView) view.findViewById(R.id.goods_size_textview);
            TextView tv_sg_price = (TextView) view.findViewById(R.id.goods_price_textview);
            TextView tv_amount = (TextView) view.findViewById(R.id.goods_amount_textview);
            final TextView tv_brand_coupon = (TextView) view.findViewById(R.id.tv_brand_coupon);
            ImageView iv_mark = (ImageView) view.findViewById(R.id.imageview_goods);
            // Only the first row shows the goods marker image; the others keep its space with
            // INVISIBLE.
            if (i == 0) {
                iv_mark.setVisibility(View.VISIBLE);
            } else {
                iv_mark.setVisibility(View.INVISIBLE);
            }
            tv_name.setText(cart.getGoods_name());

            if (!TextUtils.isEmpty(cart.getColor())) {
                tv_color.setText(cart.getColor() + "  ");
            } else {
                tv_color.setText("");
            }
            if (!TextUtils.isEmpty(cart.getSize())) {
                tv_size.setText(cart.getSize());
            } else {
                tv_size.setText("");
            }

            // sg_price is a string; Double.valueOf throws NumberFormatException if it is not
            // numeric.
            tv_sg_price.setText("￥" + CommonUtils.save2Decimal(Double.valueOf(cart.getSg_price())));
            tv_amount.setText("数量" + cart.getGoods_number());

            final int position = i;
            tv_brand_coupon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(CaculateActivity.this, BrandSpreadSelectActivity.class);

                    // Joins the cp_id of every brand coupon already picked on any row, e.g. tags
                    // with ids 12 and 15 give "12,15", so the picker receives the current choices;
                    // the row position is echoed back so onActivityResult knows which view to tag.
                    String cids = "";
                    for (int i = 0; i < views.size(); i++) {
                        View temp_v = views.get(i);
                        if (temp_v.getTag() != null) {
                            BrandSpread bd = (BrandSpread) temp_v.getTag();
                            if (!TextUtils.isEmpty(cids)) {
                                cids = cids + ",";
                            }
                            cids += bd.getCp_id();
                        }

                    }

                    bundle.putString("cp_id", cids);
                    bundle.putString("brand_id", cart.getBrand_id());
                    bundle.putString("sg_price", cart.getSg_price());
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_SELECT_BRAND);
                }
            });

            // coupon_num is parsed as an int; rows with none get an empty, non-clickable label.
            if (Integer.valueOf(cart.getCoupon_num()) > 0) {
                tv_brand_coupon.setText("使用品牌推广券");
                tv_brand_coupon.setClickable(true);
                tv_brand_coupon.setBackgroundColor(getResources().getColor(R.color.black_191919));
            } else {
                tv_brand_coupon.setText("");
                tv_brand_coupon.setClickable(false);
            }
            // a rebuilt row keeps the brand coupon picked for it
            if (i < old.size() && old.get(i).getTag() != null) {
                tv_brand_coupon.setTag(old.get(i).getTag());
                tv_brand_coupon.setText(((BrandSpread) old.get(i).getTag()).getCpt_name());
            }
            mLayoutGoodsList.addView(view);
            // Added in the same order as the rows, which keeps views.get(position) pointing at
            // this row's label.
            views.add(tv_brand_coupon);
            // Collapse check: from the second row on, a list of more than two lines ends here
            // unless all was requested.
            if (i >= 1) {
                if (data.size() > 2) {
                    if (!all) {
                        mLayoutViewMore.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mLayoutSendWay) {
            // Goods ids are joined in cart order, e.g. ids 7 and 9 give "7,9", and the shipping
            // options for them are fetched before the dialog appears.
            String goods_ids = "";
            for (int i = 0; i < mCartData.size(); i++) {
                goods_ids += mCartData.get(i).getGoods_id();
                // 多个商品之间用“,”分隔
                if (i < mCartData.size() - 1) {
                    goods_ids += ",";
                }
            }
            getShippings(goods_ids);
        } else if (v == mLayoutAddressHas) {
            // This layout is only visible after updateViewByAddress has tagged it, so the tag
            // holds the current address whose id preselects the picker.
            AddressReceive addr = (AddressReceive) mLayoutAddressHas.getTag();
            Intent intent = new Intent(this, SelectAddressActivity.class);
            intent.putExtra("id", addr.getUs_id());
            startActivityForResult(intent, REQUEST_CODE_SELECT_ADDRESS);

        } else if (v == mBtnAddAddress) {
            Intent intent = new Intent(this, AddressAddActivity.class);
            startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
        } else if (v == mBtnAddStore) {
            Intent intent = new Intent(this, SelectStoreActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SELECT_STORE);
        } else if (v == mLayoutStore) {
            Intent intent = new Intent(this, SelectStoreActivity.class);
            // Same as the address case: the store tag set by updateViewByStore supplies the id to
            // preselect.
            intent.putExtra("id", ((SelfTakeStore) mLayoutStore.getTag()).getSt_id());
            startActivityForResult(intent, REQUEST_CODE_SELECT_STORE);
        } else if (v == mBtnCheckout) {
            // Disabled to stop double submission; it is enabled again when validation fails, when
            // the pay-info request fails or errors, and in both getPayments callbacks.
            mBtnCheckout.setClickable(false);
            if (validateOrderInfo()) {
                Logger.d(this, "----------------立即结算");
                // When the balance covers the whole amount, no payment-method choice is needed and
                // the order goes straight out with the balance payment code.
                if (mOnLinepay == 0) {
                    getPayInfo(mUserinfo.getU_id(), Consts.PAY_TYPE_BALANCE);
                } else {
                    getPayments();
                }
            } else {
                mBtnCheckout.setClickable(true);
            }
        } else if (v == mLayoutCouponsSelect) {
            Intent intent = new Intent(this, CouponsSelectActivity.class);
            intent.putExtra("goods", getGoodsJsonStr());
            // The coupon chosen earlier, if any, is passed along to the selection screen.
            if (mTvCouponsName.getTag() != null) {
                MyCoupon coupon = (MyCoupon) mTvCouponsName.getTag();
                intent.putExtra("coupon", coupon);
            }
            startActivityForResult(intent, REQUEST_CODE_SELECT_COUPON);
        } else if (v == mLayoutViewMore) {
            // Rebuilds every row; old brand-coupon tags are kept by index inside addGoodsListView.
            addGoodsListView(mCartData, true);
            mLayoutViewMore.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_ADDRESS) {
            if (resultCode == RESULT_OK) {
                // With RESULT_OK the picker is expected to return an AddressReceive under
                // "result_key".
                AddressReceive addr = (AddressReceive) data.getSerializableExtra("result_key");
                updateViewByAddress(addr);
            }
        } else if (requestCode == REQUEST_CODE_ADD_ADDRESS) {
            if (resultCode == RESULT_OK) {
                // A new address was created, so the list is reloaded and its first entry is shown.
                getAddressList(CaculateActivity.ADDRESS_LIST_TYPE_ADD);
            }
        } else if (requestCode == REQUEST_CODE_SELECT_STORE) {
            if (resultCode == RESULT_OK) {
                // The store card is shown and the "no store" prompt hidden before the store's
                // details are filled in.
                mLayoutStore.setVisibility(View.VISIBLE);
                mLayoutStoreNo.setVisibility(View.GONE);
                SelfTakeStore store = (SelfTakeStore) data.getSerializableExtra("result_key");
                updateViewByStore(store);
            }
        } else if (requestCode == REQUEST_CODE_SELECT_COUPON) {
            if (resultCode == RESULT_OK) {
                // The coupon is kept as the name view's tag for getPayInfo and onClick, and its
                // value becomes mCouponAmount for the totals.
                MyCoupon coupon = (MyCoupon) data.getSerializableExtra("result");
                mTvCouponsName.setText(coupon.getCpt_name());
                mTvCouponsName.setTag(coupon);
                mCouponAmount = Double.valueOf(coupon.getCpt_val());
                mTvCouponsSaveValue.setText("-￥" + CommonUtils.save2Decimal(Double.valueOf(coupon.getCpt_val())));
                updatePriceView();
            }
        } else if (requestCode == REQUEST_CODE_SELECT_BRAND) {
            if (resultCode == RESULT_OK) {
                BrandSpread coupon = (BrandSpread) data.getSerializableExtra("result_key");

                // position is the row index the row's click listener put in the request, so it
                // indexes views directly.
                int position = data.getExtras().getInt("position");

                TextView tv_brand_coupon = (TextView) views.get(position);
                tv_brand_coupon.setTag(coupon);
                tv_brand_coupon.setText(coupon.getCpt_name());
                tv_brand_coupon.setClickable(true);
                updatePriceView();
            }
        } else {
            // Any other request code, whatever the result, only resets the delivery label to its
            // prompt text; the tag on mTvSendWay is left as it was.
            mTvSendWay.setText("请选择");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keeps getIntent current for later callers; cart data is read only in onCreate, so a new
        // intent does not reload it.
        super.onNewIntent(intent);
        this.setIntent(intent);
        Logger.d(TAG, "onNewIntent()");
    }

    private void updatePriceView() {
        // Does nothing until addGoodsListView has set the tag, so calls made before the rows exist
        // have no effect.
        if (mLayoutGoodsList.getTag() != null) {
            List<CartGoods> data = (List<CartGoods>) mLayoutGoodsList.getTag();

            int goods_amount = 0;
            mTotalPriceAmount = 0;
            for (CartGoods cart : data) {
                goods_amount += Integer.parseInt(cart.getGoods_number());
                mTotalPriceAmount += Double.valueOf(cart.getSg_price()) * Integer.parseInt(cart.getGoods_number());
            }
            mTvGoodsAmount.setText("共计 " + goods_amount + " 件商品");

            // Brand-coupon savings are summed from the tags on views, one BrandSpread per tagged
            // row.
            double brand_save = 0.00;
            for (View v : views) {
                if (v.getTag() != null) {
                    BrandSpread bs = (BrandSpread) v.getTag();
                    brand_save += Double.valueOf(bs.getCpt_val());
                }
            }
            mTvPriceAmount.setText("￥" + CommonUtils.save2Decimal((mTotalPriceAmount - brand_save)));

            // All discounts come out of the raw goods total; brand savings appear both in the
            // displayed price and here.
            double pay_amount = mTotalPriceAmount - mFundAmount - mPromoAmount - mCouponAmount - brand_save;
            // Checked means the balance is spent first and only the rest goes online; unchecked
            // sends the whole amount online.
            if (mCbInvoice.isChecked()) {
                if (mBalanceAmount >= pay_amount) {
                    mBalancePay = pay_amount;
                    mOnLinepay = 0;
                    mTvPayAmount.setText("￥ 0.00");
                } else {
                    mBalancePay = mBalanceAmount;
                    mOnLinepay = pay_amount - mBalanceAmount;
                    mTvPayAmount.setText("￥" + CommonUtils.save2Decimal(mOnLinepay));
                }
            } else {
                mBalancePay = 0;
                mOnLinepay = pay_amount;
                mTvPayAmount.setText("￥" + CommonUtils.save2Decimal(pay_amount));
            }

            // The remaining balance is computed from the full payable amount whether or not the
            // box is checked, and shown as zero when it would not be positive.
            double account_balance = mBalanceAmount - pay_amount;
            if (account_balance > 0) {
                mEtInvoiceTitle.setText("￥(" + CommonUtils.save2Decimal(account_balance) + ")");
            } else {
                mEtInvoiceTitle.setText("￥(" + 0.0 + ")");
            }
        }

    }

    private void updateViewByDeliveryType(ShippingType type) {
        // The tag is set before branching, so validateOrderInfo sees the chosen method even before
        // an address or store has been picked.
        mTvSendWay.setTag(type);

        // 判断是否为送货上门
        if (type.getType() == Consts.DELIVERY_OPTION_EXPRESS) {
            mTvSendWay.setText(type.getShip_name());
            mLayoutAddressHas.setVisibility(View.GONE);
            mLayoutStore.setVisibility(View.GONE);
            mLayoutStoreNo.setVisibility(View.GONE);
            // For delivery, getAddressList decides between opening the address picker and opening
            // the add-address screen.
            getAddressList(ADDRESS_LIST_TYPE_DELIVERY);
        } else if (type.getType() == Consts.DELIVERY_OPTION_SELF) {
            mTvSendWay.setText(type.getShip_name());
            mLayoutAddressHas.setVisibility(View.GONE);
            mLayoutAddressNo.setVisibility(View.GONE);
            mLayoutStore.setVisibility(View.GONE);
            // For pickup the store picker opens at once; its result is handled under
            // REQUEST_CODE_SELECT_STORE.
            Intent intent = new Intent(this, SelectStoreActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SELECT_STORE);
        }
    }

    private void updateViewByAddress(AddressReceive addr) {
        mLayoutAddressHas.setVisibility(View.VISIBLE);
        // This tag is what validateOrderInfo and the address click handler read back.
        mLayoutAddressHas.setTag(addr);
        mTvReceiveName.setText(addr.getUs_name());
        mTvReceiveAddress.setText(addr.getUs_address());
        mTvReceiverPhone.setText(addr.getUs_phone());
    }

    private void updateViewByStore(SelfTakeStore store) {
        // Visibility of the store card is handled by the caller; this only stores the tag and
        // fills in the text.
        mLayoutStore.setTag(store);
        mTvStoreName.setText(store.getSt_name());
        mTvStoreAddress.setText(store.getSt_address());
        mTvStoreTel.setText(store.getSt_tel());
        mTvStoreDistance.setText("距您" + store.getMall_distance());
    }

    private void updateViewByPromotion(PromotionSave promo) {
        mTvPromoName.setTag(promo);
        mTvPromoName.setText(promo.getName());
        // Only a fixed "discount" promotion shows the saving line; other types keep its space
        // hidden.
        if (promo.getType().equals("discount")) {
            mTvPromoSave.setVisibility(View.VISIBLE);
        } else {
            mTvPromoSave.setVisibility(View.INVISIBLE);
        }
        if (promo.getType().equals("discount")) {
            // "discount" takes the amount as money off; "percent" takes it as the fraction still
            // paid, so 0.9 on a total of 100 gives 10 off. The percent case uses mTotalPriceAmount
            // as last computed by updatePriceView.
            mPromoAmount = Double.valueOf(promo.getAmount());
        } else if (promo.getType().equals("percent")) {
            mPromoAmount = (1 - Double.valueOf(promo.getAmount())) * mTotalPriceAmount;
        }
        mTvPromoSave.setText("-￥" + CommonUtils.save2Decimal(mPromoAmount));
        updatePriceView();
    }

    @Override
    protected String getCustomTitle() {
        // Title shown in the title bar set up by initTitleBar.
        return "订单结算";
    }

    @Override
    protected void titleLeftButtonEvent() {
        // The left title button only closes this screen.
        finish();
    }

    @Override
    protected void titleRightButtonEvent() {

    }

    /**
     * Requires a delivery method and then, for express, a tagged address or, for any other type, a
     * tagged store; on success the tags are copied into the fields that getPayInfo reads.
     */
    private boolean validateOrderInfo() {
        Object shipping_temp = mTvSendWay.getTag();
        if (shipping_temp == null && !(shipping_temp instanceof ShippingType)) {
            ToastUtils.showToast(this, "请选择配送方式");
            return false;
        } else {
            // Only express is checked explicitly; every other shipping type falls to the pickup
            // branch below.
            mShippingType = (ShippingType) shipping_temp;

            if (mShippingType.getType() == Consts.DELIVERY_OPTION_EXPRESS) {
                if (mLayoutAddressHas.getTag() == null) {
                    ToastUtils.showToast(this, "请选择收货地址");
                    return false;
                }
                mAddressReceive = (AddressReceive) mLayoutAddressHas.getTag();

            } else {
                if (mLayoutStore.getTag() == null) {
                    ToastUtils.showToast(this, "请选择自提门店");
                    return false;
                }
                mSelfTakeStore = (SelfTakeStore) mLayoutStore.getTag();
            }
        }

        return true;
    }

    /**
     * Builds and sends the order request from the current selections and discounts; the response
     * either starts Alipay or WeChat payment or, when nothing is left to pay online, completes the
     * order directly.
     */
    private void getPayInfo(int uid, final String payment_code) {
        String goods = getGoodsJsonStr();

        // Fields for an unused delivery mode stay null, e.g. no address when only a store was
        // chosen.
        String receive_address = null;
        String receive_name = null;
        String receiver_phone = null;
        if (mAddressReceive != null) {
            receive_address = mAddressReceive.getUs_address();
            receive_name = mAddressReceive.getUs_name();
            receiver_phone = mAddressReceive.getUs_phone();
        }

        String store_id = null;
        if (mSelfTakeStore != null) {
            store_id = mSelfTakeStore.getSt_id();
        }

        String memo = mEtRemark.getText().toString().trim();
        String prom_type = null;
        String prom_amount = null;
        if (mTvPromoName.getTag() != null) {
            PromotionSave prom = (PromotionSave) mTvPromoName.getTag();
            prom_type = prom.getType();
            prom_amount = prom.getAmount();
        }
        // The order coupon, if any, goes first, then one entry per brand coupon; brand coupons
        // supply their number through getCpt_sno.
        List<Coupon> coupon_list = new ArrayList<Coupon>();
        if (mTvCouponsName.getTag() != null) {
            MyCoupon coupon = (MyCoupon) mTvCouponsName.getTag();
            Coupon c = new Coupon();
            c.setCp_id(coupon.getCp_id());
            c.setCp_no(coupon.getCp_no());
            c.setCpt_val(coupon.getCpt_val());
            coupon_list.add(c);
        }

        for (View v : views) {
            if (v.getTag() != null) {
                BrandSpread bs = (BrandSpread) v.getTag();
                Coupon c = new Coupon();
                c.setCp_id(bs.getCp_id());
                c.setCp_no(bs.getCpt_sno());
                c.setCpt_val(bs.getCpt_val());
                coupon_list.add(c);
            }
        }

        // The anonymous TypeToken subclass keeps the List<Coupon> type for Gson's serialization.
        String coupons = new Gson().toJson(coupon_list, new TypeToken<List<Coupon>>() {

        }.getType());

        // balance_pay is sent only when the balance box is checked, otherwise it stays null.
        String balance_pay = null;

        if (mCbInvoice.isChecked()) {
            balance_pay = String.valueOf(mBalancePay);
        }

        BaseCustomRequest<JSONObject> request = RequestCreator.payInfo(payment_code, goods, mFundAmount,
                receive_address, receive_name, receiver_phone, mShippingType.getType(), uid, store_id, memo,
                prom_type, prom_amount, coupons, balance_pay, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                                PayInfo payInfo = new Gson().fromJson(response.getString("data"),
                                        new TypeToken<PayInfo>() {
                                        }.getType());

                                // An empty amount counts as zero, so the order goes to
                                // changeOrderStatus instead of a payment gateway.
                                Double amount = 0d;

                                if (!TextUtils.isEmpty(payInfo.getAmount())) {
                                    amount = Double.valueOf(payInfo.getAmount());
                                }

                                mOrderSn = payInfo.getOrder_sn();

                                if (amount > 0) {
                                    if (payment_code.equals("alipay")) {
                                        // Subject and body are the goods names joined with commas,
                                        // e.g. two lines named A and B give "A,B".
                                        String object_temp = "";
                                        for (CartGoods cart : mCartData) {
                                            if (!TextUtils.isEmpty(object_temp)) {
                                                object_temp += ",";
                                            }
                                            object_temp += cart.getGoods_name();
                                        }

                                        String alipaySubject = object_temp;
                                        String alipayBody = object_temp;

                                        payByAlipay(mOrderSn, alipaySubject, alipayBody, payInfo.getAmount(),
                                                payInfo.getAlipay_info().getNotifyURL(), payInfo.getAlipay_info()
                                                        .getSign());
                                    }
                                    if (payment_code.equals("weixin")) {
                                        payByWX(payInfo.getWeixin_info());
                                    }
                                } else {
                                    changeOrderStatus(mOrderSn);
                                }
                            } else {
                                // A non-success status re-enables checkout so the user can try
                                // again.
                                mBtnCheckout.setClickable(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e(this, error);
                        mBtnCheckout.setClickable(true);
                    }

                });

        addRequest(request, true, false);
    }

    /**
     * Serialises every cart line (not only the rows drawn) as a JSON array of PayGoods; the same
     * string feeds promotion, coupon, coupon-picker and order requests.
     */
    private String getGoodsJsonStr() {
        List<PayGoods> list = new ArrayList<PayGoods>();
        for (CartGoods cart : mCartData) {
            PayGoods pay_goods = new PayGoods(cart);
            list.add(pay_goods);
        }

        String goods = new Gson().toJson(list, new TypeToken<List<PayGoods>>() {
        }.getType());
        return goods;
    }

    private void getAddressList(final int type) {
        BaseCustomRequest<JSONObject> request = RequestCreator.getAddressList(mUserinfo.getU_id(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                                // The list of stored addresses decides the next step: with none,
                                // the add-address screen opens in order-checkout mode; otherwise
                                // ADD shows the first address and DELIVERY opens the picker.
                                List<AddressReceive> list = new Gson().fromJson(response.getString("data"),
                                        new TypeToken<List<AddressReceive>>() {
                                        }.getType());

                                if (list.size() != 0) {
                                    if (type == ADDRESS_LIST_TYPE_ADD) {
                                        mLayoutAddressHas.setVisibility(View.VISIBLE);
                                        mLayoutAddressNo.setVisibility(View.GONE);
                                        updateViewByAddress(list.get(0));
                                    } else {
                                        Intent intent = new Intent(CaculateActivity.this, SelectAddressActivity.class);
                                        // Passes the id of the address already shown, or null when
                                        // none is tagged yet.
                                        intent.putExtra("id", mLayoutAddressHas.getTag() == null ? null : ((AddressReceive) mLayoutAddressHas.getTag()).getUs_id());
                                        startActivityForResult(intent, REQUEST_CODE_SELECT_ADDRESS);
                                    }
                                } else {
                                    Intent intent = new Intent(CaculateActivity.this, AddressAddActivity.class);
                                    intent.putExtra(AddressAddActivity.EXTRA_KEY_START, AddressAddActivity.EXTRA_START_ORDER_CHECK_OUT);
                                    startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        request.init(this, "users/shipping/get");
        addRequest(request, true, true);
    }

    /**
     * Status 1 applies the returned fund amount and recomputes prices; status 0 only shows zero,
     * leaving mFundAmount at its default 0.0.
     */
    private void queryFundStatus(int uid) {
        Request<JSONObject> request = RequestCreator.queryFundStatus(uid, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                        JSONObject data = response.getJSONObject("data");
                        if (data.getInt("status") == 1) {
                            String amount = data.getString("amount");
                            mFundAmount = Double.valueOf(amount);
                            mTvFundSave.setText("￥" + amount);
                            updatePriceView();
                        } else if (data.getInt("status") == 0) {
                            mTvFundSave.setText("￥ 0.00");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Unlike most requests here, this one is put straight on the Volley queue rather than
        // going through addRequest.
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    private void queryPromotionSave(String goods) {
        Request<JSONObject> request = RequestCreator.queryPromotionSave(goods, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                        // A data string of exactly "[]" means no promotion applies, so the section
                        // is hidden; anything else is parsed as a single PromotionSave object.
                        if (response.getString("data").equals("[]")) {
                            mLayoutPromo.setVisibility(View.GONE);
                        } else {
                            mLayoutPromo.setVisibility(View.VISIBLE);
                            PromotionSave promo = new Gson().fromJson(response.getString("data"), PromotionSave.class);
                            updateViewByPromotion(promo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Tells the server the order is paid, then opens the ticket screen with the order details and
     * closes checkout.
     */
    private void changeOrderStatus(String order_sn) {

        int pay_status = 3;
        BaseCustomRequest<JSONObject> request = RequestCreator.changeOrderStatus(order_sn, pay_status,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.i(CaculateActivity.this, "支付状态更新接口：" + response.toString());
                        try {
                            if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                                JSONObject data = response.getJSONObject("data");
                                String order_id = data.getString("order_id");
                                String type = data.getString("type");
                                Intent intentTicket = new Intent(CaculateActivity.this, MyTicketActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("order_sn", mOrderSn);
                                bundle.putInt("status", data.getInt("status"));
                                String info = data.getString("info");
                                // The info path gets the user id and order id appended, e.g. info
                                // "abc", user 42 and order 7 give "abc/42/7".
                                info = info + "/" + mUserinfo.getU_id() + "/" + order_id;
                                bundle.putString("info", info);
                                bundle.putString("type", type);
                                intentTicket.putExtras(bundle);
                                startActivity(intentTicket);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e(this, error);
                    }
                });
        addRequest(request, true, false);
    }

    /**
     * Builds the Alipay order string from the server-supplied notify URL and signature, then runs
     * the payment off the main thread and posts the result to mAliPayHandler so it is handled on
     * the main thread.
     */
    private void payByAlipay(String trade_no, String subject, String body, String total_fee, String notify_url,
                             String sign) {
        Logger.i(this, "签名后：" + sign);
        String info = AlipayUtils.getNewOrderInfo(trade_no, subject, body, total_fee, notify_url);
        try {
            // The signature is URL-encoded as UTF-8 and appended in quotes, followed by the
            // sign-type parameter, after the order fields.
            String s = URLEncoder.encode(sign, "utf-8");
            info += "&sign" + "=" + "\"" + s + "\"" + "&" + AlipayUtils.getSignType();
            Logger.i(this, "info : " + info);

            final String orderInfo = info;

            // PayTask.pay waits for the payment to finish, which is why it runs on its own thread
            // here.
            new Thread() {
                public void run() {
                    PayTask alipay = new PayTask(CaculateActivity.this);
                    // 调用支付接口
                    String result = alipay.pay(orderInfo);

                    Message msg = new Message();
                    msg.what = WHAT_ALIPAY_PAY;
                    msg.obj = result;
                    mAliPayHandler.sendMessage(msg);
                }
            }.start();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the Alipay result on the main thread and stores its status in mPayStatus, which
     * onResume checks later.
     */
    @SuppressLint("HandlerLeak")
    private Handler mAliPayHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_ALIPAY_PAY: {
                    String result = (String) msg.obj;
                    // A null result is stored as Integer.MAX_VALUE, which onResume treats as a
                    // failure because it is neither 9000 nor -1.
                    if (result == null) {
                        mPayStatus = Integer.MAX_VALUE;
                        return;
                    }
                    Result alipay_result = new Result(result);
                    System.out.println("支付宝返回结果：" + result);
                    mPayStatus = alipay_result.getStatus();
                    // Status 9000 is the only value treated as success here; any other value is
                    // kept in mPayStatus, and onResume then shows the failure dialog.
                    if (mPayStatus == 9000) {
                        // 支付成功
                        ToastUtils.showToast(CaculateActivity.this, "支付成功");
                        changeOrderStatus(mOrderSn);
                    } else {
                        // 支付失败
                        ToastUtils.showToast(CaculateActivity.this, "支付失败");
                    }

                    Logger.i(this, "" + result);

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Fetches shipping methods for the given goods ids and shows them in a selection dialog.
     */
    private void getShippings(String goods_ids) {
        BaseCustomRequest<JSONObject> request = RequestCreator.getShippings(goods_ids,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                                ArrayList<ShippingType> list = new Gson().fromJson(response.getString("data"),
                                        new TypeToken<List<ShippingType>>() {
                                        }.getType());
                                showShippingSelectDialog(list);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        request.init(this, "orders/shippings/get");
        addRequest(request, true, true);
    }

    /**
     * Fetches payment methods for the selection dialog; checkout is enabled again once the request
     * finishes, since the dialog now takes over.
     */
    private void getPayments() {
        BaseCustomRequest<JSONObject> request = RequestCreator.getPayments(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mBtnCheckout.setClickable(true);
                        try {
                            if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                                ArrayList<PaymentType> list = new Gson().fromJson(response.getString("data"),
                                        new TypeToken<List<PaymentType>>() {
                                        }.getType());
                                showPaymentSelectDialog(list);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mBtnCheckout.setClickable(true);
                    }
                });

        request.init(this, "orders/payment/get");
        addRequest(request, true, true);
    }

    private void showShippingSelectDialog(ArrayList<ShippingType> list) {
        ShippingSelectDialog dialog = new ShippingSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", list);
        dialog.setArguments(bundle);
        dialog.setOnShippingTypeSelectedListener(new ShippingSelectDialog.OnShippingTypeSelectedListener() {
            @Override
            public void onSelected(ShippingType type) {
                // Only express and self pickup are accepted; any other type only shows a toast and
                // leaves the current choice as it is.
                if (type.getType() == Consts.DELIVERY_OPTION_EXPRESS || type.getType() == Consts.DELIVERY_OPTION_SELF) {
                    updateViewByDeliveryType(type);
                } else {
                    ToastUtils.showToast(getApplicationContext(), "未定义的配送方式");
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "select_dialog");
    }


    /**
     * 支付方式 选择窗口
     */
    private void showPaymentSelectDialog(ArrayList<PaymentType> list) {
        // The chosen payment code is passed unchanged to getPayInfo, which uses it to pick the
        // Alipay or WeChat path in its response.
        PaymentSelectDialog dialog = new PaymentSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", list);
        dialog.setArguments(bundle);
        dialog.setOnPaymentTypeSelectedListener(new PaymentSelectDialog.OnPaymentTypeSelectedListener() {
            @Override
            public void onSelected(PaymentType type) {
                if (type.getPmt_code().equals("alipay")) {
                    getPayInfo(mUserinfo.getU_id(), type.getPmt_code());
                } else if (type.getPmt_code().equals("weixin")) {
                    getPayInfo(mUserinfo.getU_id(), type.getPmt_code());
                } else {
                    ToastUtils.showToast(getApplicationContext(), "未定义的支付方式");
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "select_payment_dialog");
    }

    @Override
    protected void onResume() {
        // The order of checks matters: a stored Alipay status other than success wins, then a
        // pending WeChat payment, and only otherwise is the cart timer refreshed.
        super.onResume();
        UserInfo info = MainApplication.getInstance().getUserinfo();
        // mPayStatus stays -1 until an Alipay result arrives; after a 9000 success it falls
        // through to the later branches.
        if ((mPayStatus != 9000) && (mPayStatus != -1)) {
            showPayFailedDialog();
        } else if (ACTIVITY_STATUS == ACTIVITY_STATUS_WX_PAY) {
            // The WeChat result is read from a static field on WXPayEntryActivity once the user
            // comes back from the WeChat app.
            int code = WXPayEntryActivity.WX_PAY_CODE;
            // 0: success, -1: error, -2: cancelled by user
            if (code == 0) {
                changeOrderStatus(mOrderSn);
            } else if (code == -1) {
                showPayFailedDialog();
            } else if (code == -2) {
                showPayFailedDialog();
            }
            // Reset so the same WeChat result is not handled again on the next resume.
            ACTIVITY_STATUS = ACTIVITY_STATUS_OTHER;
        } else if (info != null) {
            // The checkout bar stays hidden until getCartNumber confirms that the cart is still
            // valid and not empty.
            mLayoutCheckout.setVisibility(View.INVISIBLE);
            getCartNumber(info.getU_id());
        }
    }

    private void getCartNumber(int uid) {
        // Fetches the cart count and expiry; updateViewByCartNumber uses them to start the
        // checkout countdown.
        BaseCustomRequest<JSONObject> request = RequestCreator.CartNumber(uid, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                        CartNumber cart_number = new Gson().fromJson(response.getString("data"), CartNumber.class);
                        updateViewByCartNumber(cart_number);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.init(this, "users/shopcart_goods/get");
        addRequest(request, true, true);
    }

    private void updateViewByCartNumber(CartNumber cartNumber) {
        // Both times must be digit strings; otherwise nothing changes and the checkout bar stays
        // hidden.
        if (TextUtils.isDigitsOnly(cartNumber.getCart_validtime()) &&
                TextUtils.isDigitsOnly(cartNumber.getCart_time())) {
            // cart_validtime is compared in seconds with the current time, e.g. an expiry 125 s
            // ahead gives a 125 s countdown, shown as MM:SS on the button each second.
            int time = (int) (Long.parseLong(cartNumber.getCart_validtime()) - System.currentTimeMillis() / 1000);
            if (time > 0 && cartNumber.getNum() > 0) {
                mLayoutCheckout.setVisibility(View.VISIBLE);
                mCartCountDownTime = new CountDownTimer(time * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        String time = CommonUtils.secondToMMSS(millisUntilFinished / 1000);
                        mBtnCheckout.setText("立即结算" + time);
                    }

                    @Override
                    public void onFinish() {
                        showReAddCartDialog();
                    }
                }.start();
            } else if (cartNumber.getNum() > 0) {
                showReAddCartDialog();
            }
        }
    }

    @Override
    protected void onPause() {
        // The timer is cancelled because onResume starts a new one; the prompt is dismissed too,
        // but only when a timer was created.
        super.onPause();
        if (mCartCountDownTime != null) {
            mCartCountDownTime.cancel();
            dismissReAddCartDialog();
        }
    }

    private void showReAddCartDialog() {
        // The tag check keeps a second prompt from being stacked when the countdown ends again.
        if (getSupportFragmentManager().findFragmentByTag(TAG_RE_ADD_CART_DIALOG) != null) {
            Logger.i(this, "重新加入购物车dialog已存在");
        } else {
            final CommonDialog dialog = new CommonDialog();
            dialog.init("提示", getResources().getString(R.string.re_add_cart_tip), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-adding refreshes the cart and restarts the countdown; the other button
                    // clears the cart instead.
                    reAddCart();
                    dialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableCart();
                    dialog.dismiss();
                }
            });
            dialog.show(getSupportFragmentManager(), TAG_RE_ADD_CART_DIALOG);
        }
    }

    private void disableCart() {
        UserInfo info = MainApplication.getInstance().getUserinfo();
        // Clears the cart on the server; on success the local list is emptied and the screen
        // closes.
        BaseCustomRequest<JSONObject> request = RequestCreator.disableCart(info.getU_id(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                                ToastUtils.showToast(getApplicationContext(), "购物车已清空");
                                mCartData.clear();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(this, error);
            }
        });
        request.init(this, "users/disable_shopcart/post");
        addRequest(request, false, false);
        // The countdown text is removed right away, before the server responds.
        mBtnCheckout.setText("立即结算");
    }

    private void dismissReAddCartDialog() {
        // The instanceof check makes sure only a CommonDialog registered under this tag is
        // dismissed.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_RE_ADD_CART_DIALOG);
        if (fragment != null && fragment instanceof CommonDialog) {
            CommonDialog dialog = (CommonDialog) fragment;
            dialog.dismiss();
        }
    }

    private void reAddCart() {
        UserInfo info = MainApplication.getInstance().getUserinfo();
        // A non-empty msg in the response means the server could not re-add everything and is
        // shown to the user; an empty msg refreshes the cart count, which starts a new countdown.
        Request<JSONObject> request = RequestCreator.reAddCart(info.getU_id(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                        JSONObject data = response.getJSONObject("data");
                        String msg = data.getString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            showReAddCartFailedDialog(msg);
                        } else {
                            getCartNumber(MainApplication.getInstance().getUserinfo().getU_id());
                        }
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "重新加入购物车失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showToast(getApplicationContext(), "重新加入购物车失败");
                Logger.e(this, error);
            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    private void showReAddCartFailedDialog(String msg) {
        // Skipped while the re-add prompt is still registered under its tag; this dialog uses its
        // own separate tag.
        if (getSupportFragmentManager().findFragmentByTag(TAG_RE_ADD_CART_DIALOG) != null) {
            Logger.i(this, "重新加入购物车dialog已存在");
        } else {
            final CommonSingleButtonDialog dialog = new CommonSingleButtonDialog();
            dialog.init("提示", msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show(getSupportFragmentManager(), "readd_dialog_failed");
        }
    }

    private void getCouponsList(String goods) {
        UserInfo info = MainApplication.getInstance().getUserinfo();
        // Without a user the coupon section is left untouched and only a toast is shown.
        if (info == null) {
            ToastUtils.showToast(this, "数据错误，请重新登录");
        } else {
            BaseCustomRequest<JSONObject> request = RequestCreator.getCouponsByGoods(goods, info.getU_id(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject result) {
                            try {
                                if (result.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                                    List<MyCoupon> coupon_data = new Gson().fromJson(result.getString("data"),
                                            new TypeToken<List<CartGoods>>() {
                                            }.getType());
                                    // Only the number of coupons is used: any coupons show the
                                    // coupon section and hide the fund mark, none does the
                                    // reverse.
                                    if (coupon_data.size() > 0) {
                                        mLayoutCouponsSelect.setVisibility(View.VISIBLE);
                                        mLayoutCouponsValue.setVisibility(View.VISIBLE);
                                        mIvFundMark.setVisibility(View.INVISIBLE);
                                    } else {
                                        mLayoutCouponsSelect.setVisibility(View.GONE);
                                        mLayoutCouponsValue.setVisibility(View.GONE);
                                        mIvFundMark.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e(TAG, error);
                }
            });

            request.init(this, "promotion/coupons/get");
            addRequest(request, true, true);
        }
    }

    private void getWalletDetails(int id) {
        BaseCustomRequest<JSONObject> request = RequestCreator.getWalletDetails(id, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {

                        MyWallet wallet = new Gson().fromJson(response.getString("data"), MyWallet.class);
                        // The balance is parsed with Double.valueOf; prices are not recomputed
                        // here, so the new balance takes effect at the next updatePriceView call.
                        mBalanceAmount = Double.valueOf(wallet.getUc_balance());

                        TextView tv_invoice_title = (TextView) findViewById(R.id.invoice_title);

                        // A non-zero balance is shown next to the pay account and labels the
                        // remaining-balance line; a zero balance hides it and greys out the label.
                        if (!(mBalanceAmount == 0)) {
                            mPayAccountTextView.setText("(￥"
                                    + CommonUtils.save2Decimal(mBalanceAmount) + ")");
                            mPayAccountTextView.setVisibility(View.VISIBLE);
                            tv_invoice_title.setText("支付后，您的账户余额还剩：");
                        } else {
                            mPayAccountTextView.setVisibility(View.GONE);
                            tv_invoice_title.setText("您的账户余额不足：");
                            tv_invoice_title.setTextColor(getResources().getColor(R.color.gray_7e7e7e));
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.init(this, DIALOG_TAG_COUPON);
        addRequest(request, true, true);
    }

    /**
     * -1 means no Alipay result yet; the handler overwrites it with the result status.
     */
    private int mPayStatus = -1;
    private static final int ACTIVITY_STATUS_WX_PAY = 1;
    private static final int ACTIVITY_STATUS_OTHER = 2;

    /**
     * Set to WX_PAY by payByWX so that onResume knows to read the WeChat result, then set back to
     * OTHER.
     */
    private int ACTIVITY_STATUS = ACTIVITY_STATUS_OTHER;

    /**
     * Fills a WeChat PayReq from the server-signed fields in the pay-info response and sends it;
     * the result is picked up in onResume.
     */
    private void payByWX(PayInfo.WXPayInfo info) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");

        PayReq req = new PayReq();
        req.appId = info.getAppId();
        req.partnerId = info.getPartnerId();
        req.prepayId = info.getPrepayId();
        req.packageValue = info.getPackage_value();
        req.nonceStr = info.getNonceStr();
        req.timeStamp = info.getTimeStamp();
        req.sign = info.getSign();

        msgApi.sendReq(req);

        // The flag is set after sendReq, so the next onResume handles the WeChat outcome instead
        // of refreshing the cart.
        ACTIVITY_STATUS = ACTIVITY_STATUS_WX_PAY;
    }


    private void showPayFailedDialog() {
        // Looking the dialog up by tag keeps repeated resumes from adding a second failure dialog.
        CommonSingleButtonDialog fragment = (CommonSingleButtonDialog) getSupportFragmentManager().findFragmentByTag
                ("failedDialog");
        if (fragment == null) {
            final CommonSingleButtonDialog dialog = new CommonSingleButtonDialog();
            dialog.init("提示", "该笔订单支付失败，将在30分钟后取消，请尽快前往个人中心继续支付", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(CaculateActivity.this, UserCenterActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a user center already in the back stack;
                    // key_start is passed as 111 and this screen then finishes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("key_start", 111);
                    startActivity(intent);
                    finish();
                }
            });
            // The dialog cannot be cancelled, so the user must go through its button to the user
            // center.
            dialog.setCancelable(false);
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws once
            // the activity's state has been saved.
            getSupportFragmentManager().beginTransaction().add(dialog, "failedDialog").commitAllowingStateLoss();
        }
    }
}
