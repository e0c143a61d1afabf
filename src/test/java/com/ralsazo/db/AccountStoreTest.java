/*
 * Checks the account data that StuApplication writes through the user and user-detail content
 * providers, and the login history kept by UserLoginDAO. The first test sets the user and the
 * detail through the application, then reads them back by URI, updates a column with and without a
 * matching where clause, and shows that clearing the user empties both providers. The second test
 * records four logins, one of them a repeated name, and checks prefix search, the newest entry and
 * deletion by id.
 */
package com.ralsazo.db;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import com.ralsazo.entity.User;
import com.ralsazo.entity.UserDetail;
import com.ralsazo.model.UserLoginInfo;
import com.ralsazo.stu.StuApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/** The logged-in user and detail in their providers, and the login history. */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

	/**
	 * The application under test is cast so that setUser and setUserDetail can be called; the
	 * resolver then reaches its providers.
	 */
	private final StuApplication app = (StuApplication) RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	/**
	 * Builds a user with every field the provider stores set to a known value, so that a read-back
	 * can be compared field by field.
	 */
	private static User user(int id) {
		User user = new User();
		user.setId(id);
		user.setName("小明");
		user.setIsEmailBind(false);
		user.setIsPhoneBind(true);
		user.setPhone("13800000000");
		user.setState(true);
		user.setIsVerify((short) 1);
		user.setInformAllow(true);
		user.setIsBuy(false);
		user.setIsAllowTalk(true);
		user.setUserType(0);
		return user;
	}

	@Test
	public void userAndDetailStoredByUri() {
		app.setUser(user(5));
		// Setting a second user replaces the first, so one row remains and it has id 6.
		app.setUser(user(6));
		List<User> users = UserProvider.toUser(resolver.query(UserProvider.CONTENT_URI, null, null, null, null));
		assertEquals(1, users.size());
		User read = UserProvider.toUser(resolver.query(ContentUris.withAppendedId(UserProvider.CONTENT_URI, 6),
				null, null, null, null)).get(0);
		assertEquals("13800000000", read.getPhone());
		assertTrue(read.getIsPhoneBind());
		assertEquals(1, read.getIsVerify().shortValue());

		UserDetail detail = new UserDetail();
		detail.setId(6);
		detail.setSex(1);
		// One day after the epoch in milliseconds; reading back an equal Date shows the birthday
		// round-trips without change.
		detail.setBirthday(new Date(86400000L));
		detail.setTrueName("王小明");
		app.setUserDetail(detail);
		// InitUserService asks by the user's id whether the detail is stored
		Cursor other = resolver.query(ContentUris.withAppendedId(UserDetailProvider.CONTENT_URI, 5), null, null, null, null);
		assertEquals(0, other.getCount());
		other.close();
		UserDetail stored = UserDetailProvider.toUserDetail(resolver.query(
				ContentUris.withAppendedId(UserDetailProvider.CONTENT_URI, 6), null, null, null, null)).get(0);
		assertEquals(1, stored.getSex().intValue());
		assertEquals(new Date(86400000L), stored.getBirthday());
		// A column never set comes back as null, not as an empty string.
		assertNull(stored.getQqNO());

		ContentValues values = new ContentValues();
		// Provider columns carry the "c_" prefix, so the raw column name is needed here.
		values.put("c_qqNO", "12345");
		assertEquals(1, resolver.update(ContentUris.withAppendedId(UserDetailProvider.CONTENT_URI, 6), values, null, null));
		// The detail's sex is 1, so the where clause c_sex=0 matches no row and 0 rows are
		// updated.
		assertEquals(0, resolver.update(ContentUris.withAppendedId(UserDetailProvider.CONTENT_URI, 6), values,
				"c_sex=?", new String[] { "0" }));
		assertEquals("12345", UserDetailProvider.toUserDetail(resolver.query(UserDetailProvider.CONTENT_URI,
				null, null, null, null)).get(0).getQqNO());

		app.setUser(null);
		// With no user, toUser returns null rather than an empty list, and the detail provider is
		// cleared along with it.
		assertNull(UserProvider.toUser(resolver.query(UserProvider.CONTENT_URI, null, null, null, null)));
		assertNull(UserDetailProvider.toUserDetail(resolver.query(UserDetailProvider.CONTENT_URI, null, null, null, null)));
	}

	@Test
	public void loginHistoryByPrefixAndLast() {
		UserLoginDAO dao = new UserLoginDAO(app);
		assertNull(dao.getLastLoginInfo());
		// The third call reuses the first login name, so it updates that entry instead of adding
		// one: "138" still matches only 2 entries.
		dao.insertOrUpdate(new UserLoginInfo(0, "13800000000", "a", new Date(1000L)));
		dao.insertOrUpdate(new UserLoginInfo(0, "13811111111", "b", new Date(2000L)));
		dao.insertOrUpdate(new UserLoginInfo(0, "13800000000", "c", new Date(3000L)));
		dao.insertOrUpdate(new UserLoginInfo(0, "xm@example.com", "d", new Date(4000L)));
		assertEquals(2, dao.queryByPreKey("138").size());
		List<UserLoginInfo> match = dao.queryByPreKey("1380");
		assertEquals(1, match.size());
		// Password "c" and date 3000 show that the repeated login overwrote the earlier one.
		assertEquals("c", match.get(0).getPassword());
		assertEquals(new Date(3000L), match.get(0).getLoginDate());
		// The entry with the latest date (4000) is the last login.
		assertEquals("xm@example.com", dao.getLastLoginInfo().getLoginName());
		assertTrue(dao.delete(dao.getLastLoginInfo().getId()));
		assertTrue(dao.queryByPreKey("xm").isEmpty());
	}
}
