/*
 * Checks MySetInfoActivity, the profile settings screen. It fills the fields and the two linked
 * department spinners from the stored profile, refills the child spinner when the parent changes,
 * and refuses an empty name. A save goes to the backend and then into the signed-in
 * SharedPreferences. The helpers open, choose and submit each idle the main looper after acting;
 * tests then wait on the preferences for answers from the backend.
 */
package com.dravitec.myactivity;

import static com.dravitec.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravitec.TestBackend;
import com.dravitec.bean.RegDepartmentBean;
import com.dravitec.ivds.R;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MySetInfoActivityTest extends TestBackend {

	/** Opens the settings and waits until the departments are in the spinners. */
	static MySetInfoActivity open() throws Exception {
		MySetInfoActivity a = Robolectric.buildActivity(MySetInfoActivity.class).setup().get();
		// Waits for the child spinner to be laid out and filled. The idle then applies any
		// selection work posted meanwhile.
		await(() -> a.findViewById(R.id.sp_departmentSon).isLaidOut()
				&& ((Spinner) a.findViewById(R.id.sp_departmentSon)).getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static String chosen(MySetInfoActivity a, int spinner) {
		// The spinners hold RegDepartmentBean items, compared by their names.
		return ((RegDepartmentBean) ((Spinner) a.findViewById(spinner)).getSelectedItem()).getName();
	}

	static void choose(MySetInfoActivity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// Runs the posted work, including the parent spinner's listener that refills the child
		// spinner, before the next read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void submit(MySetInfoActivity a, String name) {
		((TextView) a.findViewById(R.id.et_myName)).setText(name);
		a.findViewById(R.id.btn_mySubmit).performClick();
		// Runs the click's posted work; the backend's answer may still come later, so the tests
		// wait on the preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsShowTheProfileAndSubmitSavesItForNextTime() throws Exception {
		SharedPreferences sp = signIn(ZHANG);
		MySetInfoActivity a = open();
		assertEquals("张伟", text(a, R.id.et_myName));
		assertEquals("6601", text(a, R.id.et_myNetPhone));
		assertEquals("北京市海淀区中关村大街1号", text(a, R.id.tv_myAddress));
		assertEquals("研发中心", chosen(a, R.id.sp_departmentFather));
		assertEquals("软件部", chosen(a, R.id.sp_departmentSon));
		choose(a, R.id.sp_departmentFather, 1);
		assertEquals("销售部", chosen(a, R.id.sp_departmentSon));
		choose(a, R.id.sp_departmentSon, 1);
		// An empty name is refused with a toast on the device, and the stored name stays as it
		// was, so nothing was saved.
		submit(a, "");
		assertEquals("请输入您的用户名", ShadowToast.getTextOfLatestToast());
		assertEquals("张伟", sp.getString("name", ""));
		((TextView) a.findViewById(R.id.et_myQQ)).setText("200002");
		submit(a, "张伟伟");
		// The stored name changes only once the save has come back, so the toast is read after
		// that.
		await(() -> "张伟伟".equals(sp.getString("name", "")));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Parent 1 and child 1 chosen above are saved as department id 22, which reopens as 推广部
		// under 市场中心.
		assertEquals("22", sp.getString("departmentid", ""));

		// A fresh screen reads the stored profile back: the name, the QQ and the department pair.
		MySetInfoActivity again = open();
		assertEquals("张伟伟", text(again, R.id.et_myName));
		assertEquals("200002", text(again, R.id.et_myQQ));
		assertEquals("市场中心", chosen(again, R.id.sp_departmentFather));
		assertEquals("推广部", chosen(again, R.id.sp_departmentSon));
		again.findViewById(R.id.tv_myAddress).performClick();
		assertEquals(MyAddressActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// Opening the address page also finishes the settings screen.
		assertTrue(again.isFinishing());
	}

	@Test
	public void storedNullsShowEmpty() throws Exception {
		signIn(ZHAO);
		MySetInfoActivity a = open();
		assertEquals("赵敏", text(a, R.id.et_myName));
		// Fields whose stored value is null show as empty text.
		for (int id : new int[] { R.id.et_myNetPhone, R.id.et_myTelPhone1, R.id.et_myTelPhone2, R.id.tv_myAddress, R.id.et_myQQ, R.id.et_myWeix }) {
			assertEquals("", text(a, id));
		}
		// no saved department: the first group and its first child
		assertEquals("研发中心", chosen(a, R.id.sp_departmentFather));
		assertEquals("软件部", chosen(a, R.id.sp_departmentSon));
	}

	@Test
	public void departmentsGroupUnderTheirParentsAndAChildlessParentIsItsOwnChoiceSavedAndShownAgain() throws Exception {
		SharedPreferences sp = signIn(ZHANG);
		MySetInfoActivity a = open();
		Spinner father = (Spinner) a.findViewById(R.id.sp_departmentFather), son = (Spinner) a.findViewById(R.id.sp_departmentSon);
		// Three groups, of which the first, ZHANG's, has two children.
		assertEquals(3, father.getCount());
		assertEquals("硬件部", ((RegDepartmentBean) son.getItemAtPosition(1)).getName());
		assertEquals(2, son.getCount());
		// The third group has no children, so the child spinner offers the parent itself. Saving
		// stores the parent's own id, 3.
		choose(a, R.id.sp_departmentFather, 2);
		assertEquals(1, son.getCount());
		assertEquals("行政部", chosen(a, R.id.sp_departmentSon));
		submit(a, "张伟");
		await(() -> "3".equals(sp.getString("departmentid", "")));
		MySetInfoActivity again = open();
		assertEquals("行政部", chosen(again, R.id.sp_departmentFather));
		assertEquals("行政部", chosen(again, R.id.sp_departmentSon));
	}

	@Test
	public void aRefusedSaveKeepsTheStoredProfile() throws Exception {
		SharedPreferences sp = signIn(ZHANG);
		MySetInfoActivity a = open();
		// reset reloads the seed and clears every token. The app's token then fails the session
		// check, and the save is refused with "登录已失效，请重新登录".
		BackendServer.reset(); // the session ends: the token is no longer known
		submit(a, "张三");
		await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("张伟", sp.getString("name", ""));
	}
}
