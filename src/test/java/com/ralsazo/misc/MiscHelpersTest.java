/*
 * Unit tests for the SMS verification code sender, the push message JSON round trip and two
 * preference helpers, all run on the Robolectric application context. The SMS test points the
 * system property ccp.outbox at a temporary file and reads the last line the send appended. It
 * clears the property in finally so that no later test sees it. The preference tests rely on the
 * empty preferences each Robolectric test starts with.
 */
package com.ralsazo.misc;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ralsazo.model.PushMsgType;
import com.ralsazo.tool.Tool;
import com.ralsazo.util.SDKTestSendTemplateSMS;
import com.ralsazo.util.SharedPreferUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The SMS code, and the public helpers no screen calls. */
@RunWith(RobolectricTestRunner.class)
public class MiscHelpersTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void checkPhoneSendsTheCodeItReturns() throws Exception {
		File outbox = File.createTempFile("outbox", ".txt");
		System.setProperty("ccp.outbox", outbox.getPath());
		try {
			String code = SDKTestSendTemplateSMS.checkPhone("13800138000", "5");
			List<String> lines = Files.readAllLines(outbox.toPath());
			// The last line holds the number, then 1, then the returned code and the "5" argument
			// joined by a comma.
			assertEquals("13800138000 1 " + code + ",5", lines.get(lines.size() - 1));
			System.setProperty("ccp.outbox", outbox.getParent()); // a folder: the gateway can't send
			assertNull(SDKTestSendTemplateSMS.checkPhone("13800138000", "5"));
		} finally {
			System.clearProperty("ccp.outbox");
			outbox.delete();
		}
	}

	@Test
	public void pushMsgTypeRoundTrip() {
		PushMsgType msg = new PushMsgType();
		msg.type = PushMsgType.TYPE_OPEN_URL;
		msg.arg1 = 7;
		msg.obj = "http://app.example/a";
		msg.showDialog = true;
		JSONObject json = (JSONObject) msg.toJSON();
		// TYPE_OPEN_URL is written as the number 8 under "type".
		assertEquals(8, json.getIntValue("type"));
		PushMsgType back = new PushMsgType().parseMsg(json.toJSONString());
		assertEquals(Integer.valueOf(7), back.arg1);
		// arg2 was never set, so it stays null after parsing instead of taking a default.
		assertNull(back.arg2);
		assertEquals("http://app.example/a", back.obj);
		assertTrue(back.showDialog);
	}

	@Test
	public void isFirstOnFirstRunAndAfterAnUpgrade() {
		assertTrue(SharedPreferUtils.isFirst(app));
		SharedPreferUtils.setIsFirst(app, false);
		assertFalse(SharedPreferUtils.isFirst(app));
		// Raising the package versionCode to 2 makes the app count as a first run again.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		assertTrue(SharedPreferUtils.isFirst(app));
		// The check also stores 2 as the last version seen.
		assertEquals(2, SharedPreferUtils.getLastVersion(app));
	}

	@Test
	public void toolPreferencesKeepEachType() {
		// The key is still unset, so the given default true comes back.
		assertTrue(Tool.GetSharedPreferences(app, "sound", true));
		Tool.PutSharedPreferences(app, "sound", false);
		Tool.PutSharePreferences(app, "time", 42L);
		Tool.PutSharePreferences(app, "name", "小明");
		assertFalse(Tool.GetSharedPreferences(app, "sound", true));
		// Long values keep their type: the 42L put here reads back through the long getter.
		assertEquals(42L, Tool.GetLONGSharedPreferences(app, "time", 0));
		assertEquals("小明", Tool.GetStringSharedPreferences(app, "name", null));
		// The helpers write into the preferences file "KaoPu", opened in mode 0 (MODE_PRIVATE).
		assertEquals("小明", app.getSharedPreferences("KaoPu", 0).getString("name", null));
	}
}
