/*
 * Robolectric tests that drive the account screens through their real views against a stub server
 * whose data sits in server.shop: sign-in with its input checks and remembered form, registration
 * and password recovery by SMS code, the user centre's rows, sign-out, changing the avatar, the
 * version check with its download, and the settings screen. Each test types, clicks, and uses
 * waitFor wherever a server answer must arrive before a toast or state can be checked. Every read
 * or change of server.shop happens inside synchronized (server.shop).
 */
package com.android.xwtech.o2o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.xwtech.o2o.activity.AddressReceiveActivity;
import com.android.xwtech.o2o.activity.AllOrderActivity;
import com.android.xwtech.o2o.activity.LoginActivity;
import com.android.xwtech.o2o.activity.MyFavoriteActivity;
import com.android.xwtech.o2o.activity.MyWalletActivity;
import com.android.xwtech.o2o.activity.OpinionSubmitActivity;
import com.android.xwtech.o2o.activity.PasswordPhoneFindActivity;
import com.android.xwtech.o2o.activity.RegisterActivity;
import com.android.xwtech.o2o.activity.RewardRecordActivity;
import com.android.xwtech.o2o.activity.SettingActivity;
import com.android.xwtech.o2o.activity.SplashActivity;
import com.android.xwtech.o2o.activity.UserCenterActivity;
import com.android.xwtech.o2o.activity.WaitPayActivity;
import com.android.xwtech.o2o.activity.WaitReceiveActivity;
import com.android.xwtech.o2o.activity.WebViewActivity;
import com.android.xwtech.o2o.utils.EncryptUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import cn.jpush.android.api.JPushInterface;
import stubserver.Shop;

public class AccountTest extends AppTestBase {
	/**
	 * Used wherever a number without an account is needed; the registration test creates its
	 * account.
	 */
	private static final String NEW_PHONE = "13900139000";

	@Test
	public void signInChecksInputRemembersAndSignsInAgainAtStart() {
		LoginActivity login = start(LoginActivity.class);
		// The same button is clicked after each change, and the checks come in order: empty name,
		// malformed number, empty password, then the server's refusal of a wrong password.
		View button = login.findViewById(R.id.login_button);
		button.performClick();
		assertEquals("用户名不能为空", toast());
		// Ten digits: not empty, so the format check is the one that fails.
		type(login, R.id.login_username_edittext, "1380013800");
		button.performClick();
		assertEquals("请输入正确的手机号码", toast());
		type(login, R.id.login_username_edittext, PHONE);
		button.performClick();
		assertEquals("密码不能为空", toast());
		type(login, R.id.login_password_edittext, "654321");
		button.performClick();
		// The server refuses the wrong password, so the toast is awaited rather than read at once,
		// and no user is stored.
		waitFor(() -> "用户名或密码错误，请检查".equals(toast()));
		assertNull(MainApplication.getInstance().getUserinfo());

		type(login, R.id.login_password_edittext, PASSWORD);
		((CheckBox) login.findViewById(R.id.remember_checkbox)).setChecked(true);
		button.performClick();
		waitFor(login::isFinishing);
		// A successful sign-in finishes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		String token = MainApplication.getInstance().getUserinfo().getU_app_logintoken();
		// The app holds the token the stub server issued for this user.
		synchronized (server.shop) {
			assertEquals(server.shop.userByMobile(PHONE).u_app_logintoken, token);
		}
		// The push alias is saved as "1", the same value the settings test finds as the user's
		// fb_u_id.
		assertEquals("1", prefs("jpush").getString("alias", null));
		// With "remember" ticked the password is stored as its MD5 hex, not as typed.
		assertEquals(EncryptUtils.MD5(PASSWORD), prefs("ColorfulBuy").getString("password", ""));

		// the next start: the form is filled in and signs in as it stands, and the splash screen signs in by itself
		MainApplication.getInstance().setUserInfo(null);
		LoginActivity again = start(LoginActivity.class);
		assertEquals(PHONE, text(again.findViewById(R.id.login_username_edittext)).trim());
		assertTrue(((CheckBox) again.findViewById(R.id.remember_checkbox)).isChecked());
		again.findViewById(R.id.login_button).performClick();
		waitFor(() -> MainApplication.getInstance().getUserinfo() != null);
		MainApplication.getInstance().setUserInfo(null);
		start(SplashActivity.class);
		waitFor(() -> MainApplication.getInstance().getUserinfo() != null);
		assertEquals(PHONE, MainApplication.getInstance().getUserinfo().getU_mobile());
		synchronized (server.shop) {
			// Signing in again made the server issue a new token, so the first one is no longer
			// the stored one.
			assertNotEquals(token, server.shop.userByMobile(PHONE).u_app_logintoken);
		}
	}

	@Test
	public void registersWithSmsCodeThenSignsIn() {
		RegisterActivity register = start(RegisterActivity.class);
		type(register, R.id.register_phone_edittext, NEW_PHONE);
		register.findViewById(R.id.send_message_button).performClick();
		// The SMS request is answered asynchronously; on success the send button switches to a
		// countdown label.
		waitFor(() -> "请接收短信".equals(toast()));
		assertTrue(text(register.findViewById(R.id.send_message_button)).contains("秒后重新发送"));
		// The code is read from what the stub server recorded as sent to this number.
		type(register, R.id.register_message_send_edittext, server.lastSms(NEW_PHONE));
		type(register, R.id.register_password_setting_edittext, "abc123");
		type(register, R.id.register_password_confirm_edittext, "abc123");
		register.findViewById(R.id.register_button).performClick();
		waitFor(() -> "注册成功请登录".equals(toast()));
		// A successful registration opens LoginActivity and finishes the register screen.
		LoginActivity login = start(LoginActivity.class, opened(register, LoginActivity.class));
		assertTrue(register.isFinishing());
		synchronized (server.shop) {
			// The server stores the MD5 of the chosen password; the comparison ignores case, so
			// either hex case passes.
			assertTrue(EncryptUtils.MD5("abc123").equalsIgnoreCase(server.shop.userByMobile(NEW_PHONE).u_pwd));
		}
		type(login, R.id.login_username_edittext, NEW_PHONE);
		type(login, R.id.login_password_edittext, "abc123");
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> MainApplication.getInstance().getUserinfo() != null);
		assertEquals(NEW_PHONE, MainApplication.getInstance().getUserinfo().getU_mobile());
	}

	@Test
	public void registerChecksInputAndShowsTheServersRefusals() {
		RegisterActivity register = start(RegisterActivity.class);
		View send = register.findViewById(R.id.send_message_button), button = register.findViewById(R.id.register_button);
		// The send button checks the number locally before any request: empty first, then
		// malformed.
		send.performClick();
		assertEquals("手机号码不能为空", toast());
		type(register, R.id.register_phone_edittext, "139");
		send.performClick();
		assertEquals("手机号码不正确", toast());
		type(register, R.id.register_phone_edittext, PHONE);
		send.performClick();
		// An already registered number is refused by the server, which then records no SMS for it.
		waitFor(() -> "您已注册过，请直接登录".equals(toast()));
		assertNull(server.lastSms(PHONE));

		// Each row is field id, text typed, expected toast; fields keep what earlier rows typed,
		// so each click reports the next check in form order, e.g. once row three fills NEW_PHONE
		// the empty code is the complaint.
		String[][] steps = { { R.id.register_phone_edittext + "", "", "手机号码不能为空" },
				{ R.id.register_phone_edittext + "", "139", "输入的手机号码不正确" },
				{ R.id.register_phone_edittext + "", NEW_PHONE, "验证码不能为空" },
				{ R.id.register_message_send_edittext + "", "123", "验证码必须为6为数字" },
				{ R.id.register_message_send_edittext + "", "123456", "设置密码不能为空" },
				{ R.id.register_password_setting_edittext + "", "abc123", "确认密码不能为空" },
				{ R.id.register_password_confirm_edittext + "", "abc124", "两次输入的密码不一样" } };
		for (String[] step : steps) {
			// Ids travel as strings in the table and are parsed back to int.
			type(register, Integer.parseInt(step[0]), step[1]);
			button.performClick();
			assertEquals(step[2], toast());
		}
		// With the passwords now matching, every local check passes and the remaining refusals
		// come from the server.
		type(register, R.id.register_password_confirm_edittext, "abc123");
		// User count before the server refusals, to show that none of them adds a user.
		int users;
		synchronized (server.shop) {
			users = server.shop.users.size();
		}

		// 16: a code that is not the one sent
		send.performClick();
		waitFor(() -> "请接收短信".equals(toast()));
		// Picks a six-digit code that differs from the one sent, whatever that was.
		type(register, R.id.register_message_send_edittext, server.lastSms(NEW_PHONE).equals("111111") ? "222222" : "111111");
		button.performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		// 12: the phone is bound to an account
		type(register, R.id.register_phone_edittext, PHONE);
		button.performClick();
		waitFor(() -> "该手机号码已被注册".equals(toast()));
		// 10: an account that was registered with this phone and has moved to another one keeps it as its user name
		synchronized (server.shop) {
			// Inserted straight into the stub data: its user name equals the number tried next
			// while its phone differs, so only the user-name clash can trip.
			Shop.User moved = new Shop.User();
			moved.u_id = 99;
			moved.u_name = "13700137000";
			moved.u_mobile = "13600136000";
			moved.u_pwd = EncryptUtils.MD5("x");
			server.shop.users.add(moved);
		}
		type(register, R.id.register_phone_edittext, "13700137000");
		button.performClick();
		waitFor(() -> "用户名已经存在".equals(toast()));
		synchronized (server.shop) {
			// The only new user is the one added by hand, and no account came into being under
			// NEW_PHONE.
			assertEquals(users + 1, server.shop.users.size());
			assertNull(server.shop.userByMobile(NEW_PHONE));
		}
		// After refusals the register screen stays open for another try.
		assertFalse(register.isFinishing());
	}

	@Test
	public void recoversThePasswordWithAnSmsCode() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.login_forget_password_textview).performClick();
		// The forgotten-password link opens PasswordPhoneFindActivity, started here from the
		// intent it sent.
		PasswordPhoneFindActivity find = start(PasswordPhoneFindActivity.class, opened(login, PasswordPhoneFindActivity.class));
		type(find, R.id.find_phone_edittext, PHONE);
		find.findViewById(R.id.send_message_button).performClick();
		waitFor(() -> "请接收短信".equals(toast()));
		type(find, R.id.find_message_edittext, server.lastSms(PHONE));
		type(find, R.id.find_password_edittext, "654321");
		type(find, R.id.find_password_confirm_edittext, "654321");
		find.findViewById(R.id.find_button).performClick();
		waitFor(() -> "密码修改成功，请登录".equals(toast()));
		// A successful change closes the recovery screen, leaving the login screen.
		assertTrue(find.isFinishing());

		type(login, R.id.login_username_edittext, PHONE);
		type(login, R.id.login_password_edittext, PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		// The old password no longer signs in once the change is made.
		waitFor(() -> "用户名或密码错误，请检查".equals(toast()));
		assertNull(MainApplication.getInstance().getUserinfo());
		type(login, R.id.login_password_edittext, "654321");
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> MainApplication.getInstance().getUserinfo() != null);
		assertEquals(PHONE, MainApplication.getInstance().getUserinfo().getU_mobile());
	}

	@Test
	public void userCentreRowsLeadToSignInThenToTheirScreens() {
		synchronized (server.shop) {
			// Balance and points are set before the centre loads, so their display can be checked.
			server.shop.userByMobile(PHONE).balance = 12.5;
			server.shop.userByMobile(PHONE).points = 30;
		}
		// Built through a controller so the test can step its lifecycle when returning from
		// sign-in.
		ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
		UserCenterActivity centre = controller.get();
		int[] rows = { R.id.relative_wait_pay, R.id.relative_wait_receive, R.id.relative_all_order, R.id.relative_my_privilege,
				R.id.relative_my_collect, R.id.relative_receive_address, R.id.relative_reward_record };
		Class<?>[] screens = { WaitPayActivity.class, WaitReceiveActivity.class, AllOrderActivity.class, MyWalletActivity.class,
				MyFavoriteActivity.class, AddressReceiveActivity.class, RewardRecordActivity.class };
		// Signed out, every row leads to LoginActivity instead of its own screen.
		for (int row : rows) {
			centre.findViewById(row).performClick();
			opened(centre, LoginActivity.class);
		}
		centre.findViewById(R.id.login_button).performClick();
		Intent login = opened(centre, LoginActivity.class);
		// Mimics leaving for the login screen and returning: stop, sign in, restart, deliver
		// RESULT_OK for the login intent, then resume, after which the centre shows the account.
		controller.pause().stop();
		signIn();
		controller.restart();
		shadowOf(centre).receiveResult(login, Activity.RESULT_OK, null);
		controller.resume();
		// A balance of 12.5 shows as "￥12.5"; waitFor because it arrives from the server.
		waitFor(() -> text(centre).contains("￥12.5"));
		assertTrue(text(centre).contains(PHONE));
		assertEquals("30", text(centre.findViewById(R.id.tv_point_amount)).trim());
		assertEquals(View.GONE, centre.findViewById(R.id.login_button).getVisibility());
		// rows[i] and screens[i] pair by index, so the two arrays must stay in the same order.
		for (int i = 0; i < rows.length; i++) {
			centre.findViewById(rows[i]).performClick();
			opened(centre, screens[i]);
		}
		centre.findViewById(R.id.relative_about_365).performClick();
		assertEquals("关于365基金", opened(centre, WebViewActivity.class).getStringExtra("title"));
		// The title bar's right button opens the settings.
		centre.findViewById(R.id.btn_title_right).performClick();
		opened(centre, SettingActivity.class);
	}

	@Test
	public void signOutAsksThenForgetsTheUser() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_username_edittext, PHONE);
		type(login, R.id.login_password_edittext, PASSWORD);
		((CheckBox) login.findViewById(R.id.remember_checkbox)).setChecked(true);
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> MainApplication.getInstance().getUserinfo() != null);
		// Ticking "remember" stores the phone as the saved user name.
		assertEquals(PHONE, prefs("ColorfulBuy").getString("username", ""));

		UserCenterActivity centre = start(UserCenterActivity.class);
		centre.findViewById(R.id.exit_button).performClick();
		// The confirmation is a DialogFragment found by its "ExitDialog" tag.
		View dialog = dialog(centre, "ExitDialog");
		assertTrue(text(dialog).contains("您确定要注销此帐户"));
		dialog.findViewById(R.id.btn_cancel).performClick();
		// Cancel leaves the user signed in.
		assertNotNull(MainApplication.getInstance().getUserinfo());
		centre.findViewById(R.id.exit_button).performClick();
		dialog(centre, "ExitDialog").findViewById(R.id.btn_confirm).performClick();
		// Confirming forgets the user and both saved credentials, and the centre switches back to
		// its signed-out buttons.
		assertNull(MainApplication.getInstance().getUserinfo());
		assertEquals("", prefs("ColorfulBuy").getString("username", ""));
		assertEquals("", prefs("ColorfulBuy").getString("password", ""));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.login_button).getVisibility());
		assertEquals(View.INVISIBLE, centre.findViewById(R.id.exit_button).getVisibility());
	}

	/**
	 * Native graphics keep real pixels, which the JPEG write and the pixel check below need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void changesTheAvatarFromCameraAndGallery() throws Exception {
		// The camera path needs external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaScanner under the media provider's authority.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		signIn();
		UserCenterActivity centre = start(UserCenterActivity.class);
		ImageView photo = (ImageView) centre.findViewById(R.id.head_photo);

		// camera: the picture is written where the app asked, then cropped
		photo.performClick();
		popup().getContentView().findViewById(R.id.camera_button).performClick();
		Intent capture = shadowOf(centre).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The output is a file: URI; the test writes a JPEG to its path, as the camera app would.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			bitmap(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(centre).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(centre).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(output, crop.getData());
		// The crop answer carries the cropped bitmap in the "data" extra, which the app uploads.
		shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(Color.RED)));
		waitFor(() -> "头像上传成功".equals(toast()));
		String first = avatar();
		assertTrue(first.startsWith("http://api.mall.example/img/"));
		assertEquals(first, MainApplication.getInstance().getUserinfo().getU_avator());
		// The shown picture is the 40-pixel-wide bitmap from the crop answer.
		assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		// gallery: the picked picture is cropped and uploaded as a new avatar
		photo.performClick();
		popup().getContentView().findViewById(R.id.select_button).performClick();
		Intent pick = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Any content URI serves; the app forwards it to the crop step as its data.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(centre).getNextStartedActivity();
		assertEquals(picked, crop.getData());
		shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(Color.BLUE)));
		// the server holds the new avatar, and the app has its URL once the answer arrives
		waitFor(() -> !first.equals(avatar()) && avatar().equals(MainApplication.getInstance().getUserinfo().getU_avator()));

		// the user centre opened again loads the avatar from its new URL
		UserCenterActivity again = start(UserCenterActivity.class);
		ImageView shown = (ImageView) again.findViewById(R.id.head_photo);
		// The avatar loads asynchronously from its URL, so the test waits for a bitmap of the
		// uploaded size.
		waitFor(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40);
		// Centre pixel of the 40×40 picture: strong blue and little red prove the gallery upload
		// replaced the red camera one.
		int pixel = ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(20, 20);
		assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
	}

	/**
	 * The media provider's scan, which Android runs on a file: URI handed to the camera by an app that targets SDK 22;
	 * here it names the file itself as the picture, so the camera writes to the app's file as the app asked.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Whatever the method, arg is taken as a file path and returned as a file: URI under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		/**
		 * The remaining methods are empty, as ContentProvider requires them to exist.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void versionCheckOffersTheDownloadAndHandsItToTheInstaller() {
		SettingActivity settings = start(SettingActivity.class);
		settings.findViewById(R.id.layout_version_update).performClick();
		// With the stub's version unchanged, the check reports the app is up to date.
		waitFor(() -> "当前版本已最新".equals(toast()));

		synchronized (server.shop) {
			// Raising the server's build makes the next check offer an update, with its describe
			// text in the dialog.
			server.shop.version.build = "2";
			server.shop.version.describe = "修复了已知问题";
		}
		settings.findViewById(R.id.layout_version_update).performClick();
		Fragment fragment = settings.getSupportFragmentManager().findFragmentById(R.id.container);
		// The version dialog is a child of the fragment in R.id.container, not of the activity,
		// tagged "version_dialog".
		waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("version_dialog") != null);
		View dialog = ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("version_dialog")).getView();
		assertTrue(text(dialog).contains("版本升级"));
		assertTrue(text(dialog).contains("修复了已知问题"));
		dialog.findViewById(R.id.btn_confirm).performClick();

		DownloadManager manager = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
		// Confirming queues exactly one download with the system DownloadManager.
		assertEquals(1, shadowOf(manager).getRequestCount());
		Cursor queued = manager.query(new DownloadManager.Query());
		assertTrue(queued.moveToFirst());
		long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
		DownloadManager.Request request = shadowOf(manager).getRequest(id);
		assertEquals("http://api.mall.example/apk/o2o.apk", shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("hello365.apk"));
		// the download finishes
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		settings.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// The install intent is looked for on the application, not on the settings screen.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void settingsShowAboutTakeFeedbackAndTurnPushOffAndOn() {
		signIn();
		SettingActivity settings = start(SettingActivity.class);
		settings.findViewById(R.id.layout_about_us).performClick();
		assertEquals("关于我们", opened(settings, WebViewActivity.class).getStringExtra("title"));

		settings.findViewById(R.id.layout_opinion).performClick();
		OpinionSubmitActivity opinion = start(OpinionSubmitActivity.class, opened(settings, OpinionSubmitActivity.class));
		type(opinion, R.id.et_opinion, "希望增加夜间模式");
		opinion.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "提交成功，感谢您的反馈".equals(toast()));
		synchronized (server.shop) {
			// The stub server stored one feedback with the text, the user's id "1" and the
			// signed-in phone as contact.
			assertEquals(1, server.shop.feedback.size());
			assertEquals("希望增加夜间模式", server.shop.feedback.get(0).get("fb_content"));
			assertEquals("1", server.shop.feedback.get(0).get("fb_u_id"));
			assertEquals(PHONE, server.shop.feedback.get(0).get("fb_contact"));
		}

		CheckBox push = (CheckBox) settings.findViewById(R.id.cb_open_push);
		// Push is on by default; each click of the box stops or resumes JPush.
		assertTrue(push.isChecked());
		push.performClick();
		assertTrue(JPushInterface.isPushStopped(settings));
		push.performClick();
		assertFalse(JPushInterface.isPushStopped(settings));
	}

	private static android.content.SharedPreferences prefs(String name) {
		// Reads the app's private preferences of the given name, e.g. "ColorfulBuy" for saved
		// credentials and "jpush" for the alias.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static View dialog(FragmentActivity activity, String tag) {
		// Waits until the fragment with the tag exists, then returns its view.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	private static PopupWindow popup() {
		// The most recent popup, here the avatar source chooser.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Bitmap bitmap(int colour) {
		// A 40×40 bitmap of one colour, so size and pixel checks are easy to tell apart.
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		return b;
	}

	private String avatar() {
		// The avatar URL the stub server holds for the test user.
		synchronized (server.shop) {
			return server.shop.userByMobile(PHONE).u_avator;
		}
	}
}
