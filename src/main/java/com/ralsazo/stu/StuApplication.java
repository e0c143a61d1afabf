package com.ralsazo.stu;

import android.app.Application;
import android.content.ContentUris;

import com.ralsazo.db.AreaDAO;
import com.ralsazo.db.UserDetailProvider;
import com.ralsazo.db.UserProvider;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.entity.User;
import com.ralsazo.entity.UserDetail;
import com.ralsazo.util.SharedPreferUtils;

import java.util.List;

/**
 * Holds the logged-in user with his detail, and the located city and district.
 * The user and detail are also kept in UserProvider and UserDetailProvider.
 */
public class StuApplication extends Application {

	private User user;
	private UserDetail userDetail;
	private OubaArea city;

	public boolean isLogin() {
		return user != null;
	}

	public User getLoginUser() {
		return user;
	}

	/**
	 * Sets the logged-in user; null logs out and forgets the stored user and detail.
	 */
	public void setUser(User user) {
		this.user = user;
		getContentResolver().delete(UserProvider.CONTENT_URI, null, null);
		if (user == null) {
			setUserDetail(null);
		} else {
			getContentResolver().insert(UserProvider.CONTENT_URI, UserProvider.parseUser(user));
		}
	}

	/**
	 * The user's detail; after a start it is read back from UserDetailProvider.
	 */
	public UserDetail getUserDetail() {
		if (userDetail == null && user != null) {
			List<UserDetail> stored = UserDetailProvider.toUserDetail(getContentResolver().query(
					ContentUris.withAppendedId(UserDetailProvider.CONTENT_URI, user.getId()), null, null, null, null));
			userDetail = stored == null ? null : stored.get(0);
		}
		return userDetail;
	}

	public void setUserDetail(UserDetail userDetail) {
		this.userDetail = userDetail;
		getContentResolver().delete(UserDetailProvider.CONTENT_URI, null, null);
		if (userDetail != null) {
			getContentResolver().insert(UserDetailProvider.CONTENT_URI,
					UserDetailProvider.parseUserDetail(userDetail));
		}
	}

	public OubaArea getCity() {
		if (city == null) {
			city = new AreaDAO(this).queryById(SharedPreferUtils.getLocatedCity(this));
		}
		return city;
	}

	public void setCity(OubaArea city) {
		this.city = city;
		SharedPreferUtils.setLocatedCity(this, city.getAreaId());
	}

	public String getDistrict() {
		return SharedPreferUtils.getDistrict(this);
	}

	public void setDistrict(String district) {
		SharedPreferUtils.setDistrict(this, district);
	}
}
