/*
 * Shows the user-center screen, switching between a logged-out layout (login and register buttons)
 * and a logged-in layout (account number, round avatar, wallet balance and points, exit button)
 * depending on whether MainApplication holds a UserInfo. Each entry for orders, addresses,
 * favorites, rewards and the wallet opens its activity, or opens LoginActivity with
 * REQUEST_CODE_LOGIN when no user is stored. Changing the avatar chains activity results: the
 * popup starts the gallery or camera, that result feeds the crop request, and the cropped bitmap
 * is rounded, written to external storage, Base64-encoded and uploaded. Wallet figures are fetched
 * over Volley in init and again on each onResume.
 */
package com.android.xwtech.o2o.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.activity.AddressReceiveActivity;
import com.android.xwtech.o2o.activity.AllOrderActivity;
import com.android.xwtech.o2o.activity.LoginActivity;
import com.android.xwtech.o2o.activity.MyFavoriteActivity;
import com.android.xwtech.o2o.activity.MyWalletActivity;
import com.android.xwtech.o2o.activity.RegisterActivity;
import com.android.xwtech.o2o.activity.RewardRecordActivity;
import com.android.xwtech.o2o.activity.SettingActivity;
import com.android.xwtech.o2o.activity.WaitPayActivity;
import com.android.xwtech.o2o.activity.WaitReceiveActivity;
import com.android.xwtech.o2o.activity.WebViewActivity;
import com.android.xwtech.o2o.dialog.CommonDialog;
import com.android.xwtech.o2o.model.MyWallet;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.utils.CheckSDCard;
import com.android.xwtech.o2o.utils.CommonUtils;
import com.android.xwtech.o2o.utils.ConvertToCircle;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFragment extends BaseTitleFragment implements OnClickListener {

    private Button mLoginButton;
    private Button mRegisterButton;
    private Button mExitButton;
    private View mWaitPayView;
    private View mWaitReceiveView;
    private View mAllRecordsView;
    private View mAbout365View;
    private View mReceiveAddressView;
    private View mRewardRecordsView;
    private View mMyPrivilegeView;
    private View mMyCollectView;
    private View mBodyView;
    /**
     * The "type" argument picks the title bar style. mType starts as "left", so a fragment created
     * without arguments gets the menu-icon layout.
     */
    public static final String EXTRA_KEY_TYPE = "type";
    public static final String EXTRA_TYPE_LEFT = "left";
    private String mType = EXTRA_TYPE_LEFT;
    /**
     * Every login launch in onClick uses this code. Only this code combined with RESULT_OK makes
     * onActivityResult refresh the layout, and it matches none of the photo request codes.
     */
    public static final int REQUEST_CODE_LOGIN = 1001;
    private TextView mAccountTextView;
    private ImageView mImageView;
    private TextView mBalance;
    private TextView mPoint;
    /**
     * A relative name that getImageToView resolves against the external storage directory. Each
     * new crop overwrites the same file before it is read back for upload.
     */
    private String roundImageFilePath = "roundImage.jpg";

    public static final String EXTRA_KEY_MAIN = "main";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Only an explicit "type" entry replaces the default, so arguments without that key keep
        // "left".
        if (bundle != null && bundle.containsKey(EXTRA_KEY_TYPE)) {
            mType = bundle.getString(EXTRA_KEY_TYPE);
        }
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        // "left" puts the menu drawable on the left, and any other value puts the back drawable
        // there. The right button is the settings drawable in both cases, and titleLeftButtonEvent
        // finishes the activity whichever icon is shown.
        if(EXTRA_TYPE_LEFT.equals(mType)){
            initTitleBar(view, null, R.drawable.btn_menu_selector, null, R.drawable.btn_setting_selector);
        }else{
            initTitleBar(view, null, R.drawable.btn_back_selector, "", R.drawable.btn_setting_selector);
        }
        // init must run before setIsVisible, because setIsVisible reads the view fields that init
        // assigns.
        init(view);
        setIsVisible();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored UserInfo on every resume, so the layout and wallet figures follow
        // whatever login state is stored at that moment, not just the state at creation.
        setIsVisible();
        UserInfo info = MainApplication.getInstance().getUserinfo();
        if (info != null) {
            getWalletDetails(info.getU_id());
            if(!TextUtils.isEmpty(info.getU_avator())){
                // The avatar URL is loaded asynchronously. Only the completion callback acts; a
                // failure or cancellation leaves the current image in place.
                ImageLoader.getInstance().loadImage(info.getU_avator(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A null bitmap is ignored. Otherwise ConvertToCircle produces the rounded
                        // copy that is shown in mImageView.
                        if (loadedImage != null) {
                            //转成圆角
                            ConvertToCircle mCTC = new ConvertToCircle();
                            Bitmap roundBitmap = mCTC.toRoundBitmap(loadedImage);
                            mImageView.setImageBitmap(roundBitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }
    }


    /**
     * Binds every view field and registers this fragment as the single click listener, so onClick
     * tells the sources apart by view id. The account text and body container get no listener.
     */
    private void init(View view) {
        mImageView = (ImageView) view.findViewById(R.id.head_photo);
        mLoginButton = (Button) view.findViewById(R.id.login_button);
        mRegisterButton = (Button) view.findViewById(R.id.register_button);
        mExitButton = (Button) view.findViewById(R.id.exit_button);
        mWaitPayView = view.findViewById(R.id.relative_wait_pay);
        mWaitReceiveView = view.findViewById(R.id.relative_wait_receive);
        mAllRecordsView = view.findViewById(R.id.relative_all_order);
        mAbout365View = view.findViewById(R.id.relative_about_365);
        mAccountTextView = (TextView) view.findViewById(R.id.account_textview);
        mReceiveAddressView = view.findViewById(R.id.relative_receive_address);
        mRewardRecordsView = view.findViewById(R.id.relative_reward_record);
        mMyPrivilegeView = view.findViewById(R.id.relative_my_privilege);
        mMyCollectView = view.findViewById(R.id.relative_my_collect);
        mBalance = (TextView) view.findViewById(R.id.tv_balance_amount);
        mPoint = (TextView) view.findViewById(R.id.tv_point_amount);
        mBodyView = view.findViewById(R.id.rel_body);

        mLoginButton.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);
        mExitButton.setOnClickListener(this);
        mWaitPayView.setOnClickListener(this);
        mWaitReceiveView.setOnClickListener(this);
        mAllRecordsView.setOnClickListener(this);
        mAbout365View.setOnClickListener(this);
        mReceiveAddressView.setOnClickListener(this);
        mRewardRecordsView.setOnClickListener(this);
        mMyPrivilegeView.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        mMyCollectView.setOnClickListener(this);
        // When a user is stored, asks the server for balance and points. The response fills
        // mBalance and mPoint later, on the Volley callback.
        UserInfo info = MainApplication.getInstance().getUserinfo();
        if (info != null) {
            getWalletDetails(info.getU_id());
        }

    }

    /**
     * 设置是否可见
     */
    private void setIsVisible() {
        // A non-null UserInfo means logged in. The logged-in branch removes the login and register
        // buttons with GONE, while the logged-out branch hides views with INVISIBLE, so those
        // views keep their layout space.
        UserInfo info = MainApplication.getInstance().getUserinfo();
        if (info != null) {
            mLoginButton.setVisibility(View.GONE);
            mRegisterButton.setVisibility(View.GONE);
            mAccountTextView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.VISIBLE);
            mAccountTextView.setText(info.getU_mobile());
            mBodyView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(info.getU_avator())) {
                ImageLoader.getInstance().loadImage(info.getU_avator(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            //转成圆角
                            ConvertToCircle mCTC = new ConvertToCircle();
                            Bitmap roundBitmap = mCTC.toRoundBitmap(loadedImage);
                            mImageView.setImageBitmap(roundBitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
            // The exit button is shown only for a stored user, so logout through showExitDialog is
            // reachable only in the logged-in layout.
            mExitButton.setVisibility(View.VISIBLE);
        } else {
            // Resets the avatar to the placeholder, so an image loaded for a previous user does
            // not remain after logout.
            mImageView.setImageResource(R.drawable.ic_user_photo);
            mLoginButton.setVisibility(View.VISIBLE);
            mRegisterButton.setVisibility(View.VISIBLE);
            mAccountTextView.setVisibility(View.INVISIBLE);
            mExitButton.setVisibility(View.INVISIBLE);
            mImageView.setVisibility(View.INVISIBLE);
            mBodyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 拍照 相片
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * Codes 0, 1 and 2 tell the gallery, camera and crop results apart in onActivityResult. They
     * are separate from REQUEST_CODE_LOGIN (1001), so the switch and the login check never match
     * the same result.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * The leading slash matters where onActivityResult appends this name to the directory string.
     * showDialog passes it as the child of File(dir, name) instead, and both forms resolve to the
     * same file.
     */
    private static final String IMAGE_FILE_NAME = "/faceImage.jpg";

    /**
     * 弹出拍照框
     */
    private void showDialog(final View v) {
        View mPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_popupwindow_camera, null);
        // A full-screen popup shown at the bottom of the anchor's window over a translucent
        // background. Being focusable lets it receive key events such as back.
        final PopupWindow pop = new PopupWindow(mPopupView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, false);
        pop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_c7c7c4_reanslucent)));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        Button mCameraButton = (Button) mPopupView.findViewById(R.id.camera_button);
        Button mSelectButton = (Button) mPopupView.findViewById(R.id.select_button);
        Button mCancleButton = (Button) mPopupView.findViewById(R.id.cancle_button);
        // The empty area of the layout acts as the outside of the sheet: tapping it dismisses the
        // popup, just like the cancel button.
        View layout_outside = mPopupView.findViewById(R.id.layout_empty);
        layout_outside.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        mCancleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        mSelectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both action buttons dismiss the popup before launching, so it is gone when the
                // picker or camera returns.
                pop.dismiss();
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*"); // 设置文件类型
                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
            }
        });
        mCameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output file is requested only when a storage card is present. Without one,
                // the camera branch of onActivityResult shows a toast instead of cropping.
                if (CheckSDCard.hasSdcard()) {
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                }
                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED enters the switch, so a cancelled picker, camera
        // or crop does nothing here.
        if (resultCode != Activity.RESULT_CANCELED) { // 如果返回码是可以用的
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // The gallery result goes straight to the crop step, which reports back under
                    // RESULT_REQUEST_CODE.
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    if (CheckSDCard.hasSdcard()) {
                        // Reads the file the camera was told to write in showDialog. The path is
                        // built by string concatenation here, but it is the same path.
                        File tempFile = new File(Environment.getExternalStorageDirectory() + IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }

                    break;
                case RESULT_REQUEST_CODE:
                    // Because the crop asked for return-data, the bitmap travels in this intent's
                    // extras, which getImageToView reads.
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
            }
        }
        // Checked outside the first block and independent of the switch, so a login result
        // refreshes the layout whichever photo case ran.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            setIsVisible();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri) {

        // Requests a square crop: aspect 1:1, scaled to a 320 by 320 output. With return-data
        // true, the cropped bitmap comes back in the result intent rather than as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("circleCrop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * save the picture data and show the picture to the imageview
     *
     * @param data
     */
    private void getImageToView(Intent data) {
        // Receives the crop result. The bitmap is rounded, saved, encoded and uploaded, and the
        // on-screen avatar changes only after the server reports success in upLoadImage.
        UserInfo info = MainApplication.getInstance().getUserinfo();
        Bundle extras = data.getExtras();
        if (extras != null) {
            // "data" is the key under which the crop activity returns its bitmap when return-data
            // is set.
            Bitmap photo = extras.getParcelable("data");
            ConvertToCircle mCTC = new ConvertToCircle();
            Drawable drawable = new BitmapDrawable(mCTC.toRoundBitmap(photo));
            Bitmap roundBitmap = mCTC.toRoundBitmap(photo);
            // 将圆形头像保存到存储卡
            File file = new File(Environment.getExternalStorageDirectory(), roundImageFilePath);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // Writes the rounded bitmap as a JPEG at quality 100 into roundImage.jpg, which is
                // then read back for encoding.
                roundBitmap.compress(CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtils.showToast(getActivity(), "头像上传失败");
                // If the file cannot be written, a failure toast is shown and the method returns
                // before any upload is attempted.
                return;
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.showToast(getActivity(), "头像上传失败");
                return;
            }
            mImageView.setAdjustViewBounds(true);
            // Sends the user id and the Base64 text of the saved file. The rounded bitmap goes
            // along only so the view can show it once the upload succeeds.
            upLoadImage(info.getU_id(), getBase64DataFromImage(file), roundBitmap);

        }
    }

    /**
     * 将Image转化成为Base64的string 以便于传到服务器
     *
     * @param file 图片
     * @return String
     */
    public String getBase64DataFromImage(File file) {
        // Returns null when the file is missing or reading throws. Otherwise the bytes are copied
        // one at a time into memory and encoded; every 3 bytes become 4 characters, so a 3000-byte
        // JPEG gives 4000 characters, plus the line breaks that Base64.DEFAULT inserts.
        String data = null;

        if (file.exists()) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                int value = fileInputStream.read();
                while (value != -1) {
                    outStream.write(value);
                    value = fileInputStream.read();
                }
                fileInputStream.close();
                outStream.close();
                data = Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * 上传图片
     */
    private void upLoadImage(int u_id, String u_avator, final Bitmap bmp) {
        // On a success status, reads the new avatar URL from data.avator, stores it in the shared
        // UserInfo, saves that back through setUserInfo, and shows the bitmap already in hand. Any
        // other status code does nothing; a JSON parse error shows the failure toast.
        Request<JSONObject> request = RequestCreator.upLoadImage(u_id, u_avator, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println("--上传头像----" + response.toString());
                    if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                        JSONObject data = response.getJSONObject("data");
                        ToastUtils.showToast(getActivity(), "头像上传成功");
                        UserInfo info = MainApplication.getInstance().getUserinfo();
                        info.setU_avator(data.getString("avator"));
                        MainApplication.getInstance().setUserInfo(info);
                        mImageView.setImageBitmap(bmp);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(), "头像上传失败");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error is only logged, with no message to the user.
                Logger.e(this, error);
            }
        });
        // Added to the shared request queue. Volley calls the listeners back on the main thread,
        // which is why they can touch views directly.
        NetworkClient.getInstance(getActivity()).getRequestQueue().add(request);
    }

    /**
     * 获取钱包余额和积分
     *
     * @param id
     */
    private void getWalletDetails(int id) {

        // Parses the "data" object into MyWallet with Gson. The balance gets a currency sign
        // prefix and the points are set as returned. A non-success status, a JSON error or a
        // network error leaves the previous text unchanged.
        BaseCustomRequest<JSONObject> request = RequestCreator.getWalletDetails(id,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            System.out.println("----我的钱包----" + response.toString());
                            if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                                MyWallet mMyWallet = new Gson().fromJson(response.getString("data"), MyWallet.class);
                                mBalance.setText("￥" + mMyWallet.getUc_balance());
                                mPoint.setText(mMyWallet.getUc_points());

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        NetworkClient.getInstance(getActivity()).getRequestQueue().add(request);
    }

    @Override
    protected String getCustomTitle() {
        return "个人中心";
    }

    @Override
    protected void titleLeftButtonEvent() {
        // Closes the hosting activity whether the left button shows the menu or the back icon.
        getActivity().finish();
    }

    @Override
    protected void titleRightButtonEvent() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    /***
     * Exit Account Dialog
     */
    public void showExitDialog() {
        // The confirm action clears the session with MainApplication.logout, calls setIsVisible to
        // switch to the logged-out layout, and closes the dialog. Passing null for the second
        // listener leaves that button to CommonDialog.
        final CommonDialog exitDialog = new CommonDialog();
        exitDialog.init("提示", "您确定要注销此帐户", new OnClickListener() {

            @Override
            public void onClick(View v) {
                MainApplication.logout();
                setIsVisible();
                exitDialog.dismiss();
            }
        }, null);
        exitDialog.show(getFragmentManager(), "ExitDialog");
    }

    @Override
    public void onClick(View v) {
        // One intent is reused for every case, and the login state is read once per click. Each
        // protected entry sends a logged-out user to LoginActivity for a result instead of opening
        // its screen.
        Intent intent = new Intent();
        UserInfo info = MainApplication.getInstance().getUserinfo();
        switch (v.getId()) {
            case R.id.register_button:
                intent.setClass(getActivity(), RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.login_button:
                intent.setClass(getActivity(), LoginActivity.class);
                startActivityForResult(intent, REQUEST_CODE_LOGIN);
                break;
            // For a logged-in user, the avatar opens the photo popup, using the tapped view as its
            // anchor.
            case R.id.head_photo:
                if (info == null) {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                } else
                    showDialog(v);
                break;
            case R.id.relative_wait_pay:
                if (info == null) {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                } else {
                    intent.setClass(getActivity(), WaitPayActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.relative_wait_receive:
                if (info == null) {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                } else {
                    intent.setClass(getActivity(), WaitReceiveActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.relative_all_order:
                if (info == null) {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                } else {
                    intent.setClass(getActivity(), AllOrderActivity.class);
                    startActivity(intent);
                }
                break;
            // The privilege entry opens MyWalletActivity.
            case R.id.relative_my_privilege:
                if (info == null) {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                } else {
                    intent.setClass(getActivity(), MyWalletActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.relative_my_collect:
                if (info == null) {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                } else {
                    intent.setClass(getActivity(), MyFavoriteActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.relative_receive_address:
                if (info == null) {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                } else {
                    intent.setClass(getActivity(), AddressReceiveActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.relative_reward_record:
                if (info == null) {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                } else {
                    intent.setClass(getActivity(), RewardRecordActivity.class);
                    startActivity(intent);
                }
                break;
            // Needs no login. It passes the screen width as a query parameter, along with a title
            // and the URL, to WebViewActivity.
            case R.id.relative_about_365:
                int width = CommonUtils.getScreenWidth(getActivity());
                String url = "http://api.o2o-mall.example/html/about_365.php?width=" + width;
                Intent intentAbout = new Intent(getActivity(), WebViewActivity.class);
                intentAbout.putExtra("title", "关于365基金");
                intentAbout.putExtra("url", url);
                startActivity(intentAbout);
                break;
            // Logout goes through the confirmation dialog rather than acting immediately.
            case R.id.exit_button:
                showExitDialog();
                break;
            default:
                break;
        }
    }


}
