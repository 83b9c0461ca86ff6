/*
 * Shows the signed-in user's shopping cart as a pull-to-refresh list with a subtotal, a checkout
 * button and a countdown until the cart expires. Each time the screen resumes it asks the server
 * for the cart count and expiry time. updateViewByCartNumber then either loads the list and starts
 * a CountDownTimer, or opens a dialog offering to re-add the goods or empty the cart. Every server
 * call is a Volley request whose listener changes the shared mCartData list in place and then
 * calls updateCheckoutViewByData to redraw the subtotal, bottom bar and empty tip. The inner
 * CartAdapter draws mCartData and sends quantity and delete taps back to the activity's request
 * methods.
 */
package com.android.xwtech.o2o.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.PreferencesHelper;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.dialog.CommonDialog;
import com.android.xwtech.o2o.dialog.CommonSingleButtonDialog;
import com.android.xwtech.o2o.imageloader.DisplayOpitionFactory;
import com.android.xwtech.o2o.model.CartGoods;
import com.android.xwtech.o2o.model.CartNumber;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.utils.CommonUtils;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.widget.xlistview.XListView;
import com.android.xwtech.o2o.widget.xlistview.XListView.IXListViewListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class ShoppingCartActivity extends BaseTitleActivity implements
		OnClickListener {

	/**
	 * Log tag used by getCartList's error listener.
	 */
	private static final String TAG = ShoppingCartActivity.class
			.getSimpleName();
	/**
	 * Bundle key under which mUserInfo is saved in onSaveInstanceState and read back in
	 * onRestoreInstanceState.
	 */
	private static final String STATE_KEY_USERINFO = "userinfo";
	/** 购物车列表数据的Tag */
	private static final String TAG_CART_LIST = "cart_list";

	/** 购物车数量变化的Tag */
	private static final String TAG_CART_NUMBER_CHANGED = "cart_number_changed";

	/** 购物车删除商品的Tag */
	private static final String TAG_CART_DELETE = "cart_delete";

	/**
	 * Passed to request.init for the cart count and expiry request made by getCartNumber.
	 */
	private static final String TAG_CART_NUMBER = "cart_number";

	/**
	 * Passed to request.init for the request that empties the cart in disableCart.
	 */
	private static final String TAG_CART_DISABLE = "cart_disable";

	/** 重新加入购物车 */
	private static final String TAG_RE_ADD_CART_DIALOG = "readd_dialog";

	/**
	 * User taken in onCreate. getCartList, the adapter's quantity buttons and the delete dialog
	 * read its id. onResume, reAddCart and disableCart read the application's current user
	 * instead.
	 */
	private UserInfo mUserInfo;
	// 列表
	private XListView mListView;
	// 列表适配器
	private CartAdapter mAdapter;
	// 列表数据
	private List<CartGoods> mCartData;
	// 底部结算布局
	private View mLayoutBottom;
	// 提示引导布局
	private View mLayoutGuide;
	// 小计金额
	private TextView mTvSgAmount;
	// 没有数据是的提示布局
	private View mLayoutEmptyTip;
	// 结算按钮
	private View mLayoutCheckout;
	// 过期时间
	private TextView mTvTime;
	// 抢购红包按钮
	private Button mBtnGrabInvelope;

	/**
	 * A new timer is created each time updateViewByCartNumber finds a cart that has not expired
	 * and still holds goods; onPause cancels it.
	 */
	private CountDownTimer mCartCountDownTime;

	private Animation mAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		mUserInfo = MainApplication.getInstance().getUserinfo();
		// Without a user the activity shows an error toast and finishes before initView, so the
		// view fields stay unset and the animation is not loaded.
		if (mUserInfo == null) {
			ToastUtils.showToast(getBaseContext(), "数据错误");
			finish();
		} else {
			initView();
			mAnim = AnimationUtils.loadAnimation(this,
					R.anim.grab_red_invelope_anim);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserInfo userinfo = MainApplication.getInstance().getUserinfo();
		if (userinfo != null) {
			// Each return to the screen asks again for the count and expiry. The list itself is
			// loaded later by updateViewByCartNumber, by pull-to-refresh or by tapping the empty
			// tip.
			getCartNumber(userinfo.getU_id());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 销毁计时器
		if (mCartCountDownTime != null) {
			mCartCountDownTime.cancel();
			dismissReAddCartDialog();
		}
	}

	private void showReAddCartDialog() {
		FragmentManager manager = getSupportFragmentManager();
		Fragment readd_dialog = manager.findFragmentByTag(TAG_RE_ADD_CART_DIALOG);
		// An existing fragment under this tag is only logged, so repeated expiry checks and timer
		// finishes never stack a second prompt.
		if (readd_dialog != null) {
			Logger.i(this, "重新加入购物车dialog已存在");
		} else {
			final CommonDialog dialog = new CommonDialog();
			dialog.init("提示", getResources().getString(R.string.re_add_cart_tip),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Positive button: ask the server to re-add the expired goods; the
							// negative button below empties the cart through disableCart instead.
							reAddCart();
							dialog.dismiss();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 清空购物车
							disableCart();
							dialog.dismiss();
						}
					});
			dialog.show(getSupportFragmentManager(), TAG_RE_ADD_CART_DIALOG);
		}
	}

	/**显示重新加入购物车失败的提示信息*/
	private void showReAddCartFailedDialog(String msg) {
		FragmentManager manager = getSupportFragmentManager();
		Fragment readd_dialog = manager.findFragmentByTag(TAG_RE_ADD_CART_DIALOG);
		// Only the re-add prompt's tag is checked, so this message is skipped while that prompt is
		// open; the message dialog itself is shown under its own tag.
		if (readd_dialog != null) {
			Logger.i(this, "重新加入购物车dialog已存在");
		} else {
			final CommonSingleButtonDialog dialog = new CommonSingleButtonDialog();
			dialog.init("提示", msg,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show(getSupportFragmentManager(), "readd_dialog_failed");
		}
	}

	private void dismissReAddCartDialog() {
		FragmentManager manager = getSupportFragmentManager();
		Fragment readd_dialog = manager.findFragmentByTag(TAG_RE_ADD_CART_DIALOG);
		// The instanceof test guards the cast; a fragment of another type under this tag is left
		// open.
		if (readd_dialog != null && readd_dialog instanceof CommonDialog) {
			CommonDialog dialog = (CommonDialog) readd_dialog;
			dialog.dismiss();
		}
	}

	/**重新加入购物车*/
	private void reAddCart() {
		UserInfo userinfo = MainApplication.getInstance().getUserinfo();
		Request<JSONObject> request = RequestCreator.reAddCart(userinfo.getU_id(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// A success status can still carry a non-empty data.msg. A non-empty
							// msg means some goods could not be re-added, so the message is shown
							// and only the list is refreshed. An empty msg also refetches the
							// count, which runs updateViewByCartNumber again and restarts the
							// countdown. A missing msg key throws and is caught below.
							int status_code = response.getInt("status_code");
							if (status_code == StatusCode.STATUS_CODE_SUCCESS) {
								//加入购物车成功
								JSONObject data = response.getJSONObject("data");
								String msg = data.getString("msg");
								if (!TextUtils.isEmpty(msg)) {
									//加入购物车失败，显示异常信息
									showReAddCartFailedDialog(msg);
									//刷新购物车数据
									getCartList();
								} else {
									//刷新购物车数据
									getCartList();
									//刷新购物车数量数据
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
		// Unlike the other requests, this one is added straight to the shared Volley queue rather
		// than through addRequest, and it is given no tag.
		NetworkClient.getInstance(this).getRequestQueue().add(request);
	}

	private void initView() {
		initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
		// 底部结算布局
		mLayoutBottom = findViewById(R.id.layout_checkout_parent);
		// INVISIBLE keeps the bar's space in the layout. The bar stays hidden and checkout stays
		// disabled until updateCheckoutViewByData sees at least one item.
		mLayoutBottom.setVisibility(View.INVISIBLE);
		// 小计文本
		mTvSgAmount = (TextView) findViewById(R.id.tv_total_sg_amount_value);
		// 结算按钮
		mLayoutCheckout = findViewById(R.id.layout_checkout);
		mLayoutCheckout.setEnabled(false);
		mLayoutCheckout.setOnClickListener(this);
		// 剩余时间文本
		mTvTime = (TextView) findViewById(R.id.tv_countdown_time);
		mTvTime.setVisibility(View.GONE);
		// 抢购红包按钮
		mBtnGrabInvelope = (Button) findViewById(R.id.btn_grab_invelope);
		mBtnGrabInvelope.setOnClickListener(this);

		// 购物车列表
		mListView = (XListView) findViewById(R.id.lv_cart);
		// 开启下拉刷新，关闭加载更多
		mListView.setPullRefreshEnable(true);
		// The whole cart arrives in one response, so only pull-to-refresh is used and onLoadMore
		// does nothing.
		mListView.setPullLoadEnable(false);
		//监听列表事件
		mListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				getCartList();
			}
			@Override
			public void onLoadMore() {
			}
		});
		// The adapter holds this same list object. Every callback changes it in place and then
		// notifies the adapter, so putting a new list in mCartData would leave the adapter drawing
		// the old one.
		mCartData = new ArrayList<CartGoods>();
		mAdapter = new CartAdapter(getBaseContext(), mCartData);
		mListView.setAdapter(mAdapter);

		// 无数据时的提示布局
		mLayoutEmptyTip = findViewById(R.id.layout_empty_tip);
		mLayoutEmptyTip.setOnClickListener(this);

		// 提示布局
		mLayoutGuide = findViewById(R.id.layout_guide);
		mLayoutGuide.setOnClickListener(this);
	}

	/**
	 * The subtotal sums sg_price × goods_number over mCartData, while the visibility branch tests
	 * the data argument; every caller passes mCartData. For example, rows priced "9.9" × "2" and
	 * "5" × "1" give 24.8, which is then formatted by save2Decimal. Both fields must parse as
	 * numbers.
	 */
	private void updateCheckoutViewByData(List<CartGoods> data) {
		double total_sg_amount = 0;
		for (CartGoods cart : mCartData) {
			total_sg_amount += Double.valueOf(cart.getSg_price()) * Double.valueOf(cart.getGoods_number());
		}
		// With an empty list pull-to-refresh is turned off, so tapping the empty tip becomes the
		// way to reload (onClick calls getCartList).
		if (data.size() > 0) {
			mListView.setPullRefreshEnable(true);
			mLayoutBottom.setVisibility(View.VISIBLE);
			mLayoutEmptyTip.setVisibility(View.GONE);
			mLayoutCheckout.setEnabled(true);

			mTvTime.setVisibility(View.VISIBLE);
		} else {
			mListView.setPullRefreshEnable(false);
			mLayoutBottom.setVisibility(View.INVISIBLE);
			mLayoutEmptyTip.setVisibility(View.VISIBLE);
			mLayoutCheckout.setEnabled(false);

			mTvTime.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
		mTvSgAmount.setText("￥"+CommonUtils.save2Decimal(total_sg_amount));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onRestoreInstanceState runs after onCreate, so a saved user replaces the one onCreate
		// read from MainApplication.
		outState.putSerializable(STATE_KEY_USERINFO, mUserInfo);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey(STATE_KEY_USERINFO)) {
			mUserInfo = (UserInfo) savedInstanceState
					.getSerializable(STATE_KEY_USERINFO);
		}
	}

	@Override
	protected String getCustomTitle() {
		return "购物车";
	}

	@Override
	protected void titleLeftButtonEvent() {
		finish();
	}

	@Override
	protected void titleRightButtonEvent() {
	}

	@Override
	public void onClick(View v) {
		// Checkout sends CaculateActivity only the items whose quantity parses above zero, as an
		// ArrayList under the "cart_data" extra.
		if (v == mLayoutCheckout) {
			ArrayList<CartGoods> list = new ArrayList<CartGoods>();
			Intent intent = new Intent(this, CaculateActivity.class);
			for (CartGoods cart : mCartData) {
				if (Integer.valueOf(cart.getGoods_number()) > 0) {
					list.add(cart);
				}
			}
			intent.putExtra("cart_data", list);
			startActivity(intent);
		} else if (v == mBtnGrabInvelope) {
			startActivity(new Intent(this, GrabRedInvelopeActivity.class));
		} else if (v == mLayoutEmptyTip) {
			// The empty tip doubles as a retry button for loading the list.
			getCartList();
		} else if (v == mLayoutGuide) {
			// Tapping the guide overlay stores false for the cart guide in preferences and hides
			// the overlay.
			PreferencesHelper.getInstance().setGuideCart(this, false);
			mLayoutGuide.setVisibility(View.GONE);
		}
	}

	private void getCartList() {
		BaseCustomRequest<JSONObject> request = RequestCreator.CartList(
				mUserInfo.getU_id(), new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							System.out
									.println("*************购物车详情********"
											+ result.toString());

							int status_code = result
									.getInt("status_code");
							// On success the list is cleared and filled again from the data array,
							// which Gson parses as List<CartGoods>. A non-success status leaves
							// the current rows in place.
							if (status_code == StatusCode.STATUS_CODE_SUCCESS) {
								mCartData.clear();
								Gson gson = new Gson();
								List<CartGoods> cartData = gson.fromJson(result
										.getString("data"),
										new TypeToken<List<CartGoods>>() {
										}.getType());
								mCartData.addAll(cartData);

								mAdapter.notifyDataSetChanged();
								updateCheckoutViewByData(mCartData);
							}
							// The pull-to-refresh spinner is stopped on any status, but not when
							// parsing throws.
							mListView.stopRefresh();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure the pull spinner is stopped and the current rows
						// are kept.
						Logger.e(TAG, error);
						mListView.stopRefresh();
						ToastUtils.showToast(getApplicationContext(), "网络请求失败，请检查网络是否连接");
					}
				});
		request.init(this, TAG_CART_LIST);
		addRequest(request, true, true);
	}

	/** 改变购物车商品数量 */
	private void changeCartNumber(int uid, final String product_id,
			final int goods_number) {
		// The quantity shown on screen changes only after the server agrees; the request carries
		// the new total, not a difference.
		BaseCustomRequest<JSONObject> request = RequestCreator
				.CartNumberChanged(uid, product_id, goods_number,
						new Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									int status_code = response
											.getInt("status_code");
									if (status_code == StatusCode.STATUS_CODE_SUCCESS) {
										int status = response.getJSONObject(
												"data").getInt(
												"status");
										// A data.status of 0 means the server refused the
										// quantity, shown as a stock toast. Otherwise every row
										// with this product_id gets the new number locally, with
										// no refetch. For example, tapping plus on a quantity of 1
										// sends 2; once accepted, the row shows 2 and the subtotal
										// adds one more sg_price.
										if (status != 0) {
											for (CartGoods cart : mCartData) {
												if (cart.getProduct_id().equals(
														product_id)) {
													cart.setGoods_number(String
															.valueOf(goods_number));
												}
											}
											mAdapter.notifyDataSetChanged();
											updateCheckoutViewByData(mCartData);
										} else {
											ToastUtils.showToast(
													getBaseContext(), "库存不足");
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Failures are only logged, so the row keeps its old quantity.
								Logger.e(this, error);
							}
						});
		request.init(this, TAG_CART_NUMBER_CHANGED);
		addRequest(request, true, true);
	}

	/** 删除购物车中的商品 */
	private void deleteCart(final String sc_id, int user_id,
			String login_token) {
		BaseCustomRequest<JSONObject> request = RequestCreator.deleteCart(
				sc_id, user_id, login_token, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int status_code = response
									.getInt("status_code");
							if (status_code == StatusCode.STATUS_CODE_SUCCESS) {
								ToastUtils.showToast(getBaseContext(), "删除成功");
								// Removes the first row whose sc_id matches. The break is needed
								// because removing from the list and then letting the for-each
								// loop go on would throw ConcurrentModificationException.
								for (CartGoods cart : mCartData) {
									if (sc_id.equals(cart.getSc_id())) {
										mCartData.remove(cart);
										break;
									}
								}
								updateCheckoutViewByData(mCartData);
								mAdapter.notifyDataSetChanged();
							} else {
								ToastUtils.showToast(getBaseContext(), "删除失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e(this, error);
					}
				});
		request.init(this, TAG_CART_DELETE);
		addRequest(request, true, true);
	}

	private void getCartNumber(int uid) {
		BaseCustomRequest<JSONObject> request = RequestCreator.CartNumber(uid,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int status_code = response
									.getInt("status_code");
							// The data object is parsed into a CartNumber, which carries the item
							// count and the expiry time that updateViewByCartNumber uses.
							if (status_code == StatusCode.STATUS_CODE_SUCCESS) {
								CartNumber cart_number = new Gson().fromJson(
										response.getString("data"),
										CartNumber.class);
								updateViewByCartNumber(cart_number);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only a toast is shown; the timer and the list stay as they were.
						ToastUtils.showToast(getApplicationContext(), "网络请求失败，请检查网络是否连接");
					}
				});
		request.init(this, TAG_CART_NUMBER);
		addRequest(request, true, true);
	}

	private void updateViewByCartNumber(CartNumber cartNumber) {
		// Both time fields must pass isDigitsOnly; otherwise the method does nothing, leaving the
		// timer and list untouched.
		if (TextUtils.isDigitsOnly(cartNumber.getCart_validtime())
				&& TextUtils.isDigitsOnly(cartNumber.getCart_time())) {
			// cart_validtime is read as epoch seconds, so the remaining time is validtime minus
			// the current seconds. For example, an expiry 600 s ahead gives time 600, and the
			// timer below runs 600000 ms.
			int time = (int) (Long.parseLong(cartNumber.getCart_validtime()) - System
					.currentTimeMillis() / 1000);
			// There are three cases. If time is left and the cart holds goods, the list is loaded
			// and the countdown starts. If time is up but goods remain, the re-add prompt opens.
			// If the cart is empty, the list is refreshed and the timer text is cleared.
			if (time > 0 && cartNumber.getNum() > 0) {
				// 初始化计时器
				getCartList();
				// The timer ticks once a second, showing the remaining whole seconds as formatted
				// by secondToMMSS. Any earlier timer was cancelled in onPause before this onResume
				// pass.
				mCartCountDownTime = new CountDownTimer(time * 1000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						String time = CommonUtils
								.secondToMMSS(millisUntilFinished / 1000);
						mTvTime.setText(time);
					}

					@Override
					public void onFinish() {
						// 显示重新加入购物车Dialog
						showReAddCartDialog();
					}
				}.start();
				// 显示剩余时间文本
				mTvTime.setVisibility(View.VISIBLE);
				// 开放结算按钮
				mLayoutCheckout.setEnabled(true);
			} else if (cartNumber.getNum()>0) {
				//提示用户重新把商品加入购物车
				showReAddCartDialog();
			} else {
				// 刷新列表
				getCartList();
				// 清空剩余时间文本
				mTvTime.setText("");
			}
		}
	}

	/** * 禁用购物车 */
	private void disableCart() {
		UserInfo userinfo = MainApplication.getInstance().getUserinfo();
		BaseCustomRequest<JSONObject> request = RequestCreator.disableCart(userinfo.getU_id(),
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int status_code = response.getInt("status_code");
							// On success the local list is cleared without a refetch, which brings
							// up the empty tip and hides the bottom bar.
							if (status_code == StatusCode.STATUS_CODE_SUCCESS) {
								ToastUtils.showToast(getApplicationContext(), "购物车已清空");
								//刷新购物车
								mCartData.clear();
								updateCheckoutViewByData(mCartData);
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
		request.init(this,TAG_CART_DISABLE);
		addRequest(request, false, false);
		// The timer text is hidden and checkout is disabled as soon as the request is queued,
		// before the server answers and whatever it returns.
		mTvTime.setVisibility(View.GONE);
		mLayoutCheckout.setEnabled(false);
	}

	/**
	 * Draws one row per entry of the activity's mCartData. It reads the same list object, so the
	 * activity's notifyDataSetChanged calls are what redraw it.
	 */
	private class CartAdapter extends BaseAdapter {

		private List<CartGoods> mList;
		private Context mContext;

		public CartAdapter(Context context, List<CartGoods> list) {
			mList = list;
			mContext = context;
		}

		@Override
		public int getCount() {
			// The row count follows mCartData directly, so rows added or removed by a callback
			// show once the adapter is notified.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final CartGoods goods = mList.get(position);
			// Views are looked up once per inflated row and kept in the tag; recycled rows reuse
			// the holder and only get their data bound again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_shopping_cart, null);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.imageview);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_color = (TextView) convertView
						.findViewById(R.id.tv_color);
				holder.tv_size = (TextView) convertView
						.findViewById(R.id.tv_size);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				// setFlags replaces the paint's flags with strike-through plus anti-alias, so the
				// list price shows crossed out beside sg_price.
				holder.tv_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG
								| Paint.ANTI_ALIAS_FLAG);
				holder.tv_sg_price = (TextView) convertView
						.findViewById(R.id.tv_sg_price);
				holder.iv_sub = (ImageView) convertView
						.findViewById(R.id.tv_sub);
				holder.iv_add = (ImageView) convertView
						.findViewById(R.id.tv_add);
				holder.tv_amount = (TextView) convertView
						.findViewById(R.id.tv_amount);
				holder.btn_delete = (Button) convertView
						.findViewById(R.id.btn_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(goods.getGoods_name());
			holder.tv_color.setText(goods.getColor());
			holder.tv_size.setText(goods.getSize());
			holder.tv_price.setText("￥" + goods.getGoods_price());
			holder.tv_sg_price.setText("￥" + goods.getSg_price());
			holder.tv_amount.setText(goods.getGoods_number());
			// An empty image URL gets the square loading placeholder instead of a load through
			// ImageLoader.
			if (!TextUtils.isEmpty(goods.getGoods_image())) {
				ImageLoader.getInstance().displayImage(goods.getGoods_image(),
						holder.imageview,
                        DisplayOpitionFactory.sSquareDisplayOption);
			} else {
				holder.imageview.setImageResource(R.drawable.icon_loading_square);
			}
			// Listeners are made anew on each bind, so a recycled row acts on the goods it now
			// shows rather than the row it first held.
			holder.iv_sub.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int number = Integer.valueOf(goods.getGoods_number());
					// Minus stops at 1; taking an item out entirely goes through the delete
					// button.
					if (number > 1) {
						number-=1;
						changeCartNumber(mUserInfo.getU_id(),
								goods.getProduct_id(), number);
					}
				}
			});
			holder.iv_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int number = Integer.valueOf(goods.getGoods_number());
					// Plus is capped at two per person: at 2 a toast is shown, at 0 or 1 the
					// request asks for one more.
					if (number >= 2) {
                        ToastUtils.showToast(getBaseContext(), "每人限购两件");
					} else {
                        number+=1;
						changeCartNumber(mUserInfo.getU_id(),
								goods.getProduct_id(), number);
					}
				}
			});
			holder.btn_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row is read from the list again at tap time, using the position this
					// view was last bound to.
					CartGoods cart = mList.get(position);
					showDeleteDialog(cart);
				}
			});
			return convertView;
		}

		/**
		 * Holds the row's child views so getView does not search for them on every bind.
		 */
		private class ViewHolder {
			private ImageView imageview;
			private TextView tv_name;
			private TextView tv_color;
			private TextView tv_size;
			private TextView tv_price;
			private TextView tv_sg_price;
			private ImageView iv_sub;
			private ImageView iv_add;
			private TextView tv_amount;
			private Button btn_delete;
		}
	}

	/**
	 * Asks for confirmation before deleting one row.
	 */
	public void showDeleteDialog(final CartGoods cart) {
		final CommonDialog exitDialog = new CommonDialog();
		exitDialog.init("提示", "您确定要将该商品从购物车删除吗？", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming sends the row's sc_id with the user's id and login token; the list
				// changes only when deleteCart's response reports success.
				deleteCart(cart.getSc_id(), mUserInfo.getU_id(), mUserInfo.getU_app_logintoken());
				exitDialog.dismiss();
			}
		}, null);
		exitDialog.show(getSupportFragmentManager(), "deleteDialog");
	}
	
}
