/*
 * Runs the sign-in screens end to end against the test backend. LoginActivity, RegisteredActivity
 * and ForgetPwdActivity are built with Robolectric, fields are filled through type(), and buttons
 * are pressed through UserActions.tap, which returns the toast text that each test compares.
 * next() reads the screen an activity started and requires that activity to finish itself. sp()
 * reads the app's SharedPreferences, where login stores the profile in spLogin and the chat
 * credentials in spchatLogin. Codes texted by the backend are read back with lastSms, so the
 * register and reset flows type the code actually sent; NEW is the phone number the register tests
 * sign up.
 */
package com.dravitec.ivds;

import static com.dravitec.UserActions.chatLogin;
import static com.dravitec.UserActions.tap;
import static com.dravitec.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.dravitec.DemoApplication;
import com.dravitec.TestBackend;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App start, log in, register, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends TestBackend {
	private static final String NEW = "13900000001";

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The screen the activity opened, as it finished itself. */
	private static String next(Activity a) {
		// Tests call next only where a start is expected; with none, the Intent is null and
		// reading its component throws.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertTrue(a.isFinishing());
		return next.getComponent().getClassName();
	}

	/**
	 * Builds a fresh screen, clicks one view on it and returns the class name of the screen it
	 * moved to, requiring the first screen to finish.
	 */
	private static String link(Class<? extends Activity> screen, int id) {
		Activity a = Robolectric.buildActivity(screen).setup().get();
		a.findViewById(id).performClick();
		return next(a);
	}

	private static SharedPreferences sp(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	private static LoginActivity login(String phone, String pwd) {
		// Each call builds a new LoginActivity, so typed fields never carry over from one login to
		// the next.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_name, phone);
		type(a, R.id.et_pwd, pwd);
		return a;
	}

	@Test
	public void appStartsChatAndLauncherShowsSavedLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof DemoApplication);
		// DemoApplication.getInstance must return the same Application object that Robolectric
		// created.
		assertEquals(app, DemoApplication.getInstance());
		// chatLogin signs the chat SDK in with ZHANG's account; the logout right after keeps that
		// chat session out of the rest of the test.
		assertEquals("ok", chatLogin(ZHANG));
		EMChatManager.getInstance().logout();

		// The phone and password are saved before the launcher activity is built, so its start-up
		// can fill the two fields from them.
		sp("spLogin").edit().putString("phone", ZHANG).putString("password", "123456").commit();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher query shows that LoginActivity is the app's entry point.
		assertEquals(LoginActivity.class.getName(), app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
		assertEquals(ZHANG + " 123456", text(a, R.id.et_name) + " " + text(a, R.id.et_pwd));
	}

	@Test
	public void logInSavesProfileAndChatAccountAndOpensMain() throws Exception {
		LoginActivity a = login(ZHANG, "123456");
		assertEquals("登录成功", tap(a, R.id.btn_login));
		assertEquals(IvdsActivity.class.getName(), next(a));
		SharedPreferences p = sp("spLogin");
		// The fields are joined with spaces into one string, so a single assert shows every stored
		// profile value.
		assertEquals("1 张伟 13800000001 123456 11 6601 zhangwei", p.getString("id", "") + " " + p.getString("name", "") + " "
				+ p.getString("phone", "") + " " + p.getString("password", "") + " " + p.getString("departmentid", "") + " "
				+ p.getString("netphone", "") + " " + p.getString("wechat", ""));
		// The token must be word characters and num1 and num2 must be digits; their exact values
		// vary, so only their form is checked.
		assertTrue(p.getString("token", "").matches("\\w+") && p.getString("num1", "").matches("\\d+") && p.getString("num2", "").matches("\\d+"));
		assertEquals(ZHANG + " 123456", sp("spchatLogin").getString("username", "") + " " + sp("spchatLogin").getString("password", ""));
	}

	@Test
	public void logInRefusesEmptyOrShortPhoneAndWrongPassword() throws Exception {
		// Checks run in order: an empty phone, then a ten-digit phone, then a wrong password for a
		// real phone, each refused with its own toast.
		LoginActivity a = login("", "123456");
		assertEquals("请输入你的手机号码", tap(a, R.id.btn_login));
		type(a, R.id.et_name, "1380000000");
		assertEquals("请输入正确的手机号码", tap(a, R.id.btn_login));
		type(a, R.id.et_name, ZHANG);
		type(a, R.id.et_pwd, "654321");
		assertEquals("密码错误", tap(a, R.id.btn_login));
		assertNull(shadowOf(a).getNextStartedActivity());
		// A refused login stores no token, and the null default tells an absent value apart from
		// an empty one.
		assertNull(sp("spLogin").getString("token", null));
	}

	@Test
	public void linksMoveBetweenSignInScreens() {
		assertEquals(RegisteredActivity.class.getName(), link(LoginActivity.class, R.id.btn_registered));
		assertEquals(ForgetPwdActivity.class.getName(), link(LoginActivity.class, R.id.tv_forgetPwd));
		// Both the back arrow and the login link on the register and reset screens return to
		// LoginActivity.
		for (int id : new int[] { R.id.img_title_back, R.id.tv_regUserName }) {
			assertEquals(LoginActivity.class.getName(), link(RegisteredActivity.class, id));
		}
		for (int id : new int[] { R.id.img_title_back, R.id.tv_forUserName }) {
			assertEquals(LoginActivity.class.getName(), link(ForgetPwdActivity.class, id));
		}
	}

	@Test
	public void registerWithTextedCodeThenLogIn() throws Exception {
		RegisteredActivity r = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
		assertEquals("注册", text(r, R.id.tv_title));
		type(r, R.id.et_regPhone, NEW);
		assertEquals("验证码已发送", tap(r, R.id.btn_getCodes));
		// lastSms returns the code the backend texted to NEW, so registration uses the real code.
		type(r, R.id.et_regCodes, lastSms(NEW));
		type(r, R.id.et_regPwd, "abc123");
		type(r, R.id.et_regConfirmPwd, "abc123");
		assertEquals("注册成功", tap(r, R.id.btn_registered));
		assertEquals(LoginActivity.class.getName(), next(r));

		LoginActivity a = login(NEW, "abc123");
		assertEquals("登录成功", tap(a, R.id.btn_login));
		assertEquals(IvdsActivity.class.getName(), next(a));
	}

	@Test
	public void registerWithACodeTextedBeforeTheScreenWasOpenedAgain() throws Exception {
		RegisteredActivity r = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
		type(r, R.id.et_regPhone, NEW);
		tap(r, R.id.btn_getCodes);
		// A second RegisteredActivity stands for leaving the screen and coming back; the code sent
		// earlier must still be accepted, so acceptance cannot rest on state held by the first
		// screen object.
		r = Robolectric.buildActivity(RegisteredActivity.class).setup().get();   // left and opened again
		type(r, R.id.et_regPhone, NEW);
		type(r, R.id.et_regCodes, lastSms(NEW));
		type(r, R.id.et_regPwd, "abc123");
		type(r, R.id.et_regConfirmPwd, "abc123");
		assertEquals("注册成功", tap(r, R.id.btn_registered));
	}

	@Test
	public void registerRefusesBadPhoneCodeAndPasswords() throws Exception {
		RegisteredActivity r = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
		type(r, R.id.et_regPhone, "1390000000");
		// A ten-digit phone is refused before any code is sent, and lastSms returning null
		// confirms that nothing was texted.
		assertEquals("请输入正确的手机号码", tap(r, R.id.btn_getCodes));
		assertNull(lastSms("1390000000"));
		type(r, R.id.et_regPhone, NEW);
		tap(r, R.id.btn_getCodes);
		// Each refusal below fixes one input and exposes the next check: empty code, five-digit
		// code, short password, mismatched passwords, and only then a well-formed but wrong code.
		assertEquals("请输入验证码", tap(r, R.id.btn_registered));
		type(r, R.id.et_regCodes, "12345");
		assertEquals("您输入的验证码有误", tap(r, R.id.btn_registered));
		// Chooses a six-digit code that differs from the one actually sent.
		String wrong = lastSms(NEW).equals("000000") ? "111111" : "000000";
		type(r, R.id.et_regCodes, wrong);
		type(r, R.id.et_regPwd, "abc12");
		type(r, R.id.et_regConfirmPwd, "abc12");
		assertEquals("密码不能少于6位数", tap(r, R.id.btn_registered));
		type(r, R.id.et_regPwd, "abc123");
		assertEquals("两次密码不一致，请重新输入", tap(r, R.id.btn_registered));
		type(r, R.id.et_regConfirmPwd, "abc123");
		assertEquals("验证码错误", tap(r, R.id.btn_registered));
		assertNull(shadowOf(r).getNextStartedActivity());
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		// Credentials for WANG are saved first, so the test can see the reset overwrite the stored
		// password.
		sp("spLogin").edit().putString("phone", WANG).putString("password", "345678").commit();
		ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		assertEquals("忘记密码", text(f, R.id.tv_title));
		type(f, R.id.et_forPhone, WANG);
		assertEquals("验证码已发送", tap(f, R.id.btn_getForCodes));
		type(f, R.id.et_forCodes, lastSms(WANG));
		type(f, R.id.et_forNewPwd, "newpass");
		assertEquals("密码修改成功", tap(f, R.id.btn_confirmChange));
		assertEquals("newpass", sp("spLogin").getString("password", ""));
		assertEquals(LoginActivity.class.getName(), next(f));

		// After the reset the old password is refused and the new one logs in.
		LoginActivity a = login(WANG, "345678");
		assertEquals("密码错误", tap(a, R.id.btn_login));
		type(a, R.id.et_pwd, "newpass");
		assertEquals("登录成功", tap(a, R.id.btn_login));
		assertEquals(IvdsActivity.class.getName(), next(a));
	}

	@Test
	public void resetRefusesUnrequestedCodeBadPhoneCodeAndPassword() throws Exception {
		ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		// Confirming before any code was requested is refused outright, whatever code is typed.
		type(f, R.id.et_forCodes, "123456");
		type(f, R.id.et_forNewPwd, "newpass");
		assertEquals("请重新获取验证码", tap(f, R.id.btn_confirmChange));
		type(f, R.id.et_forPhone, "1380000000");
		// A ten-digit phone gets the enter-phone toast, while an eleven-digit number that starts
		// with 2 gets the wrong-format toast.
		assertEquals("请输入手机号码", tap(f, R.id.btn_getForCodes));
		type(f, R.id.et_forPhone, "23800000003");
		assertEquals("请输入正确的手机号码", tap(f, R.id.btn_getForCodes));
		type(f, R.id.et_forPhone, WANG);
		tap(f, R.id.btn_getForCodes);
		// With a code requested, the confirm checks run as empty code, four-digit code, empty
		// password, four-character password, then a well-formed wrong code.
		type(f, R.id.et_forCodes, "");
		assertEquals("请输入验证码", tap(f, R.id.btn_confirmChange));
		type(f, R.id.et_forCodes, "1234");
		assertEquals("请输入正确的验证码", tap(f, R.id.btn_confirmChange));
		type(f, R.id.et_forCodes, lastSms(WANG).equals("000000") ? "111111" : "000000");
		type(f, R.id.et_forNewPwd, "");
		assertEquals("请输入密码", tap(f, R.id.btn_confirmChange));
		type(f, R.id.et_forNewPwd, "new1");
		assertEquals("请输入6~20位的密码", tap(f, R.id.btn_confirmChange));
		type(f, R.id.et_forNewPwd, "newpass");
		assertEquals("验证码错误", tap(f, R.id.btn_confirmChange));
		// the phone edited after the code was texted: the code is not the one texted to the phone shown
		type(f, R.id.et_forPhone, ZHAO);
		// The real code for WANG is typed while the phone field holds ZHAO, and it is refused.
		type(f, R.id.et_forCodes, lastSms(WANG));
		assertEquals("验证码错误", tap(f, R.id.btn_confirmChange));
		assertNull(shadowOf(f).getNextStartedActivity());
	}
}
