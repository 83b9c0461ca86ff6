/*
 * Shows one sale item identified by the goods_id extra: onCreate loads the details, and updateView
 * fills the texts, image pager, countdown and spec selectors. Spec choices collect in
 * mSelectedProps; once every spec row has a value, or at once when there are no specs,
 * queryGoodsStock fetches the product id and stock that addCart requires. The favorite, cart and
 * add-to-cart buttons need a logged-in user; otherwise the chosen action waits in mPendingAction
 * and is replayed in onActivityResult after login. The countdown runs between onResume and onPause
 * once details exist.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.Consts;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.model.CartNumber;
import com.android.xwtech.o2o.model.GoodsAttribute;
import com.android.xwtech.o2o.model.GoodsDetails;
import com.android.xwtech.o2o.model.GoodsImage;
import com.android.xwtech.o2o.model.GoodsProps;
import com.android.xwtech.o2o.model.GoodsStoreStock;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.timer.CountDownThread;
import com.android.xwtech.o2o.utils.CommonUtils;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.utils.ViewUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情：图片、价格、折扣、特卖时间、规格与库存、收藏、加入购物车
 */
public class GoodsDetailsActivity extends BaseTitleActivity implements View.OnClickListener {

	/**
	 * Intent extra key read in onCreate; its value is sent as the goods id in every request of
	 * this screen.
	 */
	public static final String EXTRA_KEY_GOODS_ID = "goods_id";

	/**
	 * Tags passed to request.init, one per request kind; cancelFavorite reuses TAG_FAVORITE
	 * instead of having its own.
	 */
	private static final String TAG_GOODS_DETAILS = "goods/salegood_detail/get";
	private static final String TAG_GOODS_STOCK = "goods/salegood_props_stock/get";
	private static final String TAG_IS_FAVORITE = "users/is_favgoods/get";
	private static final String TAG_FAVORITE = "users/add_favgoods/post";
	private static final String TAG_ADD_CART = "users/add_shopcart/post";
	private static final String TAG_CART_NUMBER = "users/shopcart_goods/get";

	// 登录后要继续的操作
	private static final int ACTION_NONE = 0;
	/**
	 * Values stored in mPendingAction; doAction dispatches on them and does nothing for
	 * ACTION_NONE.
	 */
	private static final int ACTION_ADD_CART = 1;
	private static final int ACTION_FAVORITE = 2;
	private static final int ACTION_OPEN_CART = 3;

	private String mGoodsId;
	/**
	 * Null until the details response arrives; onResume checks it before restarting the countdown,
	 * and refreshTimeView reads it unguarded.
	 */
	private GoodsDetails mGoodsDetails;

	private ViewPager mVpImages;
	private TextView mTvImageIndex;
	private TextView mTvName, mTvBrand, mTvSgPrice, mTvPrice, mTvDiscount, mTvBuy;
	private TextView mTvSaleStatus, mTvTime, mTvStock, mTvStoreStock;
	private TextView mTvIntro, mTvInfo, mTvMaterial, mTvOrigin, mTvWashing;
	private LinearLayout mLayoutProps;
	private Button mBtnFavorite, mBtnCart, mBtnAddCart;

	// 已选规格：gp_type -> gpv_id
	private HashMap<String, String> mSelectedProps = new HashMap<String, String>();
	// 所选规格对应的货品及库存，未选全时为空
	private String mProductId;
	/**
	 * Stock of the product in mProductId; only meaningful while mProductId is non-null.
	 */
	private int mStock;

	private boolean mIsFavorite = false;
	/**
	 * Action chosen before login; onActivityResult reads it and resets it to ACTION_NONE.
	 */
	private int mPendingAction = ACTION_NONE;

	private CountDownThread mCountDownThread;
	/**
	 * Guards startCountDown so the same thread is not started twice when both updateView and
	 * onResume try to start it.
	 */
	private boolean mCounting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_details);
		mGoodsId = getIntent().getStringExtra(EXTRA_KEY_GOODS_ID);
		initView();
		getGoodsDetails();
	}

	private void initView() {
		initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);

		mVpImages = (ViewPager) findViewById(R.id.vp_goods_images);
		// 商品图高度 = 屏幕宽度 * 长宽比
		ViewGroup.LayoutParams params = mVpImages.getLayoutParams();
		// For example, a 1080 px wide screen gives a pager height of 1080 × LENGTH_WIDTH_RATIO,
		// truncated to int.
		params.height = (int) (CommonUtils.getScreenWidth(this) * Consts.LENGTH_WIDTH_RATIO);
		mVpImages.setLayoutParams(params);
		mTvImageIndex = (TextView) findViewById(R.id.tv_image_index);

		mTvName = (TextView) findViewById(R.id.tv_goods_name);
		mTvBrand = (TextView) findViewById(R.id.tv_brand_name);
		mTvSgPrice = (TextView) findViewById(R.id.tv_sg_price);
		mTvPrice = (TextView) findViewById(R.id.tv_goods_price);
		// setFlags replaces every paint flag, so anti-aliasing is ORed back in with the
		// strike-through on the original price.
		mTvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		mTvDiscount = (TextView) findViewById(R.id.tv_discount);
		mTvBuy = (TextView) findViewById(R.id.tv_buy);
		mTvSaleStatus = (TextView) findViewById(R.id.tv_sale_status);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mTvStock = (TextView) findViewById(R.id.tv_stock);
		mTvStoreStock = (TextView) findViewById(R.id.tv_store_stock);
		mLayoutProps = (LinearLayout) findViewById(R.id.layout_props);
		mTvIntro = (TextView) findViewById(R.id.tv_goods_intro);
		mTvInfo = (TextView) findViewById(R.id.tv_goods_info);
		mTvMaterial = (TextView) findViewById(R.id.tv_goods_material);
		mTvOrigin = (TextView) findViewById(R.id.tv_goods_origin);
		mTvWashing = (TextView) findViewById(R.id.tv_goods_washing);

		mBtnFavorite = (Button) findViewById(R.id.btn_favorite);
		mBtnCart = (Button) findViewById(R.id.btn_cart);
		mBtnAddCart = (Button) findViewById(R.id.btn_add_cart);
		mBtnFavorite.setOnClickListener(this);
		mBtnCart.setOnClickListener(this);
		mBtnAddCart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		UserInfo userInfo = MainApplication.getInstance().getUserinfo();
		int action = ACTION_NONE;
		// The button only picks the action here, so the same value can either run now or be saved
		// for after login.
		if (v == mBtnAddCart) {
			action = ACTION_ADD_CART;
		} else if (v == mBtnFavorite) {
			action = ACTION_FAVORITE;
		} else if (v == mBtnCart) {
			action = ACTION_OPEN_CART;
		}
		// With no user, LoginActivity is started for a result with EXTRA_START_GOODS_DETAILS as
		// both the extra value and the request code, which onActivityResult matches.
		if (userInfo == null) {
			// 未登录先去登录，登录成功后继续
			mPendingAction = action;
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra(LoginActivity.EXTRA_KEY_START, LoginActivity.EXTRA_START_GOODS_DETAILS);
			startActivityForResult(intent, LoginActivity.EXTRA_START_GOODS_DETAILS);
			ToastUtils.showToast(this, "尚未登录，请先登录..");
		} else {
			doAction(action, userInfo);
		}
	}

	private void doAction(int action, UserInfo userInfo) {
		switch (action) {
		case ACTION_ADD_CART:
			addCart(userInfo);
			break;
		case ACTION_FAVORITE:
			// The button toggles on mIsFavorite, which changes only through setFavoriteView after
			// a check, add or cancel response.
			if (mIsFavorite) {
				cancelFavorite(userInfo);
			} else {
				addFavorite(userInfo);
			}
			break;
		case ACTION_OPEN_CART:
			startActivity(new Intent(this, ShoppingCartActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login started from this screen resumes the action; a cancelled login
		// leaves mPendingAction set until the next click overwrites it.
		if (requestCode == LoginActivity.EXTRA_START_GOODS_DETAILS && resultCode == RESULT_OK) {
			UserInfo userInfo = MainApplication.getInstance().getUserinfo();
			// Reset before running, so a later result cannot replay the same action.
			int action = mPendingAction;
			mPendingAction = ACTION_NONE;
			// The favorite toggle acts on the current mIsFavorite, and its own response updates
			// the button, so the status check runs only for the other actions.
			if (action != ACTION_FAVORITE) {
				checkFavorite(userInfo);
			}
			doAction(action, userInfo);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGoodsDetails != null) {
			// Details present means updateView already ran, so this restarts a countdown stopped
			// by onPause; on the first resume updateView starts it instead.
			startCountDown();
		}
		// 购物车数量随其它页面的修改而更新
		UserInfo userInfo = MainApplication.getInstance().getUserinfo();
		if (userInfo != null) {
			// Runs on every resume, so changes made to the cart on other screens show in the cart
			// button when the user returns.
			getCartNumber(userInfo.getU_id());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the timer thread whenever the screen leaves the foreground; onResume starts it
		// again.
		stopCountDown();
	}

	private void startCountDown() {
		if (mCounting) {
			return;
		}
		// The thread object is built once and reused: start and stop are called on the same
		// instance across pause and resume cycles.
		if (mCountDownThread == null) {
			mCountDownThread = new CountDownThread() {
				@Override
				public void onRefresh() {
					refreshTimeView();
				}
			};
		}
		mCountDownThread.start();
		mCounting = true;
	}

	private void stopCountDown() {
		if (mCountDownThread != null) {
			mCountDownThread.stop();
		}
		mCounting = false;
	}

	private void refreshTimeView() {
		// Redraws the countdown text from the sale state and time held in the details; each tick
		// of the thread lands here.
		ViewUtils.setCountdownViewByTime(this, mTvTime, mGoodsDetails.getIs_start(), mGoodsDetails.getTime());
	}

	private void getGoodsDetails() {
		BaseCustomRequest<JSONObject> request = RequestCreator.goodsDetails(mGoodsId, CommonUtils.getScreenWidth(this),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
								// Gson maps the data string onto GoodsDetails; this object then
								// drives every view update below.
								GoodsDetails details = new Gson().fromJson(response.getString("data"), GoodsDetails.class);
								updateView(details);
							} else {
								ToastUtils.showToast(GoodsDetailsActivity.this, "商品信息获取失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e(this, error);
						ToastUtils.showToast(GoodsDetailsActivity.this, "网络请求失败，请检查网络是否连接");
					}
				});
		request.init(this, TAG_GOODS_DETAILS);
		addRequest(request, true, true);
	}

	private void updateView(GoodsDetails details) {
		mGoodsDetails = details;
		mTvName.setText(details.getGoods_name());
		mTvBrand.setText(details.getBd_name());
		mTvSgPrice.setText("￥" + details.getSg_price());
		mTvPrice.setText("￥" + details.getGoods_price());
		// Numbers are joined straight to their labels, e.g. discount 8.5 shows "8.5折".
		mTvDiscount.setText(details.getDiscount() + "折");
		mTvBuy.setText("已售" + details.getBuy() + details.getGoods_unit());
		mTvStock.setText("库存：" + details.getStock() + details.getGoods_unit());
		// Any is_start other than the not-started and started constants clears the status label.
		if (details.getIs_start() == Consts.ACTIVITY_STATUS_NOT_STARTED) {
			mTvSaleStatus.setText("即将开售");
		} else if (details.getIs_start() == Consts.ACTIVITY_STATUS_STARTED) {
			mTvSaleStatus.setText("特卖中");
		} else {
			mTvSaleStatus.setText("");
		}
		// Draws the time once right away, so the label is correct before the first tick.
		refreshTimeView();
		startCountDown();

		mTvIntro.setText(details.getGoods_intro());
		mTvInfo.setText(details.getGoods_info());
		mTvMaterial.setText("材质：" + details.getGoods_material());
		mTvOrigin.setText("产地：" + details.getGoods_origin());
		mTvWashing.setText("洗涤说明：" + details.getGoods_washing());

		List<GoodsImage> imgs = details.getImgs();
		// A missing image list becomes empty, so the adapter count is 0 and the index label is
		// cleared.
		if (imgs == null) {
			imgs = new ArrayList<GoodsImage>();
		}
		initImages(imgs);

		List<GoodsProps> props = details.getProps();
		// With no specs, mSelectedProps stays empty, so the stock query is sent with an empty map
		// and its product id enables add-to-cart directly.
		if (props == null || props.isEmpty()) {
			// 没有规格的商品直接查询货品
			queryGoodsStock();
		} else {
			initProps(props);
		}

		UserInfo userInfo = MainApplication.getInstance().getUserinfo();
		if (userInfo != null) {
			// Favorite status is checked only for a logged-in user; otherwise the button keeps its
			// layout state until login.
			checkFavorite(userInfo);
		}
	}

	private void initImages(final List<GoodsImage> imgs) {
		mVpImages.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return imgs.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the ImageView itself, so identity comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(GoodsDetailsActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(imgs.get(position).getGimg_url(), imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages are dropped from the container when the pager discards them;
				// instantiateItem rebuilds and reloads the image when the page returns.
				container.removeView((View) object);
			}
		});
		mVpImages.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position is zero-based; e.g. the third of five images shows "3/5".
				mTvImageIndex.setText((position + 1) + "/" + imgs.size());
			}
		});
		if (imgs.isEmpty()) {
			mTvImageIndex.setText("");
		} else {
			// Sets the label for the first page; onPageSelected updates it on each swipe.
			mTvImageIndex.setText("1/" + imgs.size());
		}
	}

	/**
	 * 每种规格一行，每个规格值一个按钮；无库存的规格值不能选
	 */
	private void initProps(final List<GoodsProps> props) {
		// Clears earlier rows, so a repeated details response does not add the spec rows twice.
		mLayoutProps.removeAllViews();
		for (final GoodsProps prop : props) {
			TextView tvName = new TextView(this);
			tvName.setText(prop.getGp_name());
			mLayoutProps.addView(tvName);

			RadioGroup group = new RadioGroup(this);
			group.setOrientation(RadioGroup.HORIZONTAL);
			for (GoodsAttribute attr : prop.getGp_group()) {
				RadioButton rb = new RadioButton(this);
				// Generated ids are unique, so onCheckedChanged can find the checked button by its
				// id.
				rb.setId(View.generateViewId());
				rb.setText(attr.getGp_value());
				rb.setTag(attr);
				// Values with stock 0 or less are disabled and cannot be chosen.
				rb.setEnabled(attr.getGp_stock() > 0);
				group.addView(rb);
			}
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Each button's tag holds its GoodsAttribute, which maps the checked id back
					// to a spec value id.
					GoodsAttribute attr = (GoodsAttribute) group.findViewById(checkedId).getTag();
					// Keyed by gp_type, so a new choice in the same row replaces the earlier one
					// and the map holds at most one entry per type.
					mSelectedProps.put(prop.getGp_type(), attr.getGpv_id());
					// Any change cancels the previous product, so addCart asks the user to choose
					// a spec until the new stock query succeeds.
					mProductId = null;
					// 每种规格都选好后查询该规格的库存
					if (mSelectedProps.size() == props.size()) {
						queryGoodsStock();
					}
				}
			});
			mLayoutProps.addView(group);
		}
	}

	private void queryGoodsStock() {
		// Passes a copy of the selection, so later taps that change mSelectedProps do not alter
		// the map given to this request.
		BaseCustomRequest<JSONObject> request = RequestCreator.queryGoodsStock(mGoodsId, new HashMap<String, String>(mSelectedProps),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
								JSONObject data = response.getJSONObject("data");
								// product_id and stock become the state that addCart checks; a
								// non-success status leaves mProductId null.
								mProductId = data.getString("product_id");
								mStock = data.getInt("stock");
								// The stock label switches from the goods total to the stock of
								// the selected product.
								mTvStock.setText("库存：" + mStock + mGoodsDetails.getGoods_unit());
								List<GoodsStoreStock> stores = new Gson().fromJson(data.getString("stores"),
										new TypeToken<List<GoodsStoreStock>>() {}.getType());
								StringBuilder sb = new StringBuilder();
								// Stores are joined one per line as name：count plus unit; the
								// newline goes only between entries, so there is none at the end.
								for (GoodsStoreStock store : stores) {
									if (sb.length() > 0) {
										sb.append("\n");
									}
									sb.append(store.getSt_name()).append("：").append(store.getStock_num()).append(mGoodsDetails.getGoods_unit());
								}
								mTvStoreStock.setText(sb.toString());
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
		request.init(this, TAG_GOODS_STOCK);
		addRequest(request, true, true);
	}

	private void checkFavorite(UserInfo userInfo) {
		BaseCustomRequest<JSONObject> request = RequestCreator.isFavoriteGoods(userInfo.getU_id(), mGoodsId,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
								// Only FAVORTITE_STATUS_IS shows the item as favorited; any other
								// status shows it as not favorited.
								int status = response.getJSONObject("data").getInt("status");
								setFavoriteView(status == Consts.FAVORTITE_STATUS_IS);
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
		request.init(this, TAG_IS_FAVORITE);
		addRequest(request, false, true);
	}

	private void addFavorite(UserInfo userInfo) {
		BaseCustomRequest<JSONObject> request = RequestCreator.addFavorite(userInfo.getU_id(), mGoodsId, userInfo.getU_app_logintoken(),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
								setFavoriteView(true);
								ToastUtils.showToast(GoodsDetailsActivity.this, "收藏成功");
							} else {
								ToastUtils.showToast(GoodsDetailsActivity.this, "收藏失败");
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
		request.init(this, TAG_FAVORITE);
		addRequest(request, true, true);
	}

	private void cancelFavorite(UserInfo userInfo) {
		BaseCustomRequest<JSONObject> request = RequestCreator.cancelFavorite(userInfo.getU_id(), mGoodsId, userInfo.getU_app_logintoken(),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
								setFavoriteView(false);
								ToastUtils.showToast(GoodsDetailsActivity.this, "已取消收藏");
							} else {
								ToastUtils.showToast(GoodsDetailsActivity.this, "取消收藏失败");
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
		request.init(this, TAG_FAVORITE);
		addRequest(request, true, true);
	}

	/**
	 * The only place mIsFavorite is set; it keeps the flag, the label and the selected state in
	 * step.
	 */
	private void setFavoriteView(boolean isFavorite) {
		mIsFavorite = isFavorite;
		mBtnFavorite.setText(isFavorite ? "已收藏" : "收藏");
		mBtnFavorite.setSelected(isFavorite);
	}

	private void addCart(final UserInfo userInfo) {
		// Null means not every spec row is chosen yet, or the stock query for the choice has not
		// succeeded.
		if (mProductId == null) {
			ToastUtils.showToast(this, "请选择商品规格");
			return;
		}
		// 所选规格没有对应货品时货品号为空
		if (mStock <= 0 || TextUtils.isEmpty(mProductId)) {
			ToastUtils.showToast(this, "库存不足");
			return;
		}
		BaseCustomRequest<JSONObject> request = RequestCreator.addCart(userInfo.getU_id(), mGoodsId, mProductId, userInfo.getU_app_logintoken(),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
								ToastUtils.showToast(GoodsDetailsActivity.this, "已加入购物车");
								// Refreshes the count so the cart button shows the new total.
								getCartNumber(userInfo.getU_id());
							} else {
								// 限购、库存不足、不在特卖时间等原因由服务器给出
								JSONObject data = response.optJSONObject("data");
								// optJSONObject and optString avoid exceptions when data or msg is
								// missing; an empty message falls back to the generic failure
								// text.
								String msg = data == null ? "" : data.optString("msg");
								ToastUtils.showToast(GoodsDetailsActivity.this, TextUtils.isEmpty(msg) ? "加入购物车失败" : msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e(this, error);
						ToastUtils.showToast(GoodsDetailsActivity.this, "网络请求失败，请检查网络是否连接");
					}
				});
		request.init(this, TAG_ADD_CART);
		addRequest(request, true, true);
	}

	private void getCartNumber(int uid) {
		// Only updates the cart button label; errors are only logged, so the label keeps its last
		// value.
		BaseCustomRequest<JSONObject> request = RequestCreator.CartNumber(uid,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
								// The data is mapped onto CartNumber and its count shown, e.g.
								// "购物车(3)".
								CartNumber cartNumber = new Gson().fromJson(response.getString("data"), CartNumber.class);
								mBtnCart.setText("购物车(" + cartNumber.getNum() + ")");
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
		request.init(this, TAG_CART_NUMBER);
		addRequest(request, false, true);
	}

	@Override
	protected String getCustomTitle() {
		return "商品详情";
	}

	@Override
	protected void titleLeftButtonEvent() {
		finish();
	}

	/**
	 * Left empty because initTitleBar is given no right-button resource.
	 */
	@Override
	protected void titleRightButtonEvent() {
	}
}
