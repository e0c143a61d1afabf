/*
 * Robolectric tests of shared helpers. They check account-text classification, phone matching and
 * extraction, selective JSON with an MD5-hashed password, pinyin spelling and the sorting and
 * sections of the area adapter. They also check BaseService's self-stop, driven by a small
 * subclass that sets the pending-task mask and reports tasks done.
 */
package com.ralsazo.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralsazo.adapter.SortAdapter;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.entity.User;
import com.ralsazo.service.BaseService;
import com.ralsazo.util.encryption.MD5;
import com.ralsazo.util.text.CharacterParser;
import com.ralsazo.util.text.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {

	@Test
	public void accountNamesAndPhonesAreTold() {
		// praseStringType gives 1 for mobile numbers, with or without +86 and separators, 2 for an
		// email, and 0 for everything else, including a number starting 128 and null.
		assertEquals(1, FormatUtils.praseStringType("13800138000"));
		assertEquals(1, FormatUtils.praseStringType("+86 138-0013-8000"));
		assertEquals(2, FormatUtils.praseStringType("li.lei@school.edu.cn"));
		assertEquals(0, FormatUtils.praseStringType("12800138000"));
		assertEquals(0, FormatUtils.praseStringType("lilei"));
		assertEquals(0, FormatUtils.praseStringType(null));

		// Landlines with an area code, brackets or an extension pass. A mobile number and a
		// too-short local number fail.
		assertTrue(FormatUtils.isTelephone("020-87654321"));
		assertTrue(FormatUtils.isTelephone("(0755)8765432"));
		assertTrue(FormatUtils.isTelephone("87654321-12"));
		assertFalse(FormatUtils.isTelephone("13800138000"));
		assertFalse(FormatUtils.isTelephone("020-876"));

		// Extraction drops the +86 prefix and the spaces; a landline keeps its hyphen after the
		// area code.
		assertEquals("13800138000", FormatUtils.extractTel("+86 138 0013 8000"));
		assertEquals("020-87654321", FormatUtils.extractTel(" 电话：020-8765 4321 "));
	}

	@Test
	public void loginJsonCarriesOnlyNamedPropertiesAndHashedPassword() {
		User user = new User();
		user.setEmail("li.lei@school.edu.cn");
		user.setPhone("13800138000");
		user.setPassword(MD5.GetMD5Code("123456"));
		// Only the named properties are written, so the phone that was set is left out and exactly
		// two keys remain.
		JSONObject json = JSON.parseObject(FormatUtils.getJSONString(user, new String[]{"email", "password"}));
		assertEquals(2, json.size());
		// The hash is the lowercase hex MD5 of "123456".
		assertEquals("e14fcd72fc01736928c70c08a0328de5", json.getString("password"));
		// Without a name list, every property that was set is written, the phone included.
		assertEquals("13800138000", JSON.parseObject(FormatUtils.getJSONString(user)).getString("phone"));
	}

	@Test
	public void areaNamesAreSpelledAndSortedByPinyin() {
		CharacterParser parser = CharacterParser.getInstance();
		assertEquals("guangzhoushi", parser.getSelling("广州市"));
		// Characters that are not Chinese pass through unchanged.
		assertEquals("Aqu1hao", parser.getSelling("A区1号"));

		List<OubaArea> areas = new ArrayList<OubaArea>();
		for (String name : new String[]{"武汉市", "广州市", "北京市", "深圳市"}) {
			OubaArea area = new OubaArea();
			area.setAreaName(name);
			areas.add(area);
		}
		// The adapter sorts on construction: 北京, 广州, 深圳, 武汉. That puts the first G section at
		// position 1.
		SortAdapter adapter = new SortAdapter(RuntimeEnvironment.getApplication(), areas);
		assertEquals("北京市", ((OubaArea) adapter.getItem(0)).getAreaName());
		assertEquals("武汉市", ((OubaArea) adapter.getItem(3)).getAreaName());
		assertEquals(1, adapter.getPositionForSection('G'));
	}

	@Test
	public void serviceStopsWhenLastTaskIsDone() {
		// begin sets the mask to tasks 1 and 2. Finishing 1 leaves 2 pending, and 4 was never
		// begun, so only done(2) stops the service.
		TwoTaskService service = Robolectric.buildService(TwoTaskService.class).create().get();
		service.begin(1 | 2);
		service.done(1);
		assertFalse(shadowOf(service).isStoppedBySelf());
		service.done(4);
		assertFalse(shadowOf(service).isStoppedBySelf());
		service.done(2);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/**
	 * The subclass gives the test access to BaseService's finishedTask mask and checkStop. onBind
	 * returns null because the test never binds it.
	 */
	public static class TwoTaskService extends BaseService {
		void begin(int tasks) {
			finishedTask = tasks;
		}

		void done(int task) {
			checkStop(task);
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}
}
