/*
 * Reuses the whole submit flow of AuthStuFragment with the shop layout, type 2 and the shop field
 * keys.
 */
package com.ralsazo.fragment;

import android.support.v4.app.Fragment;

import com.ralsazo.stu.R;

/**
 * 商家认证申请表
 */
public class AuthSellerFragment extends AuthStuFragment {

	public AuthSellerFragment() {
		layout = R.layout.fragment_auth_seller;
		type = 2;
		keys = new String[] { "shopName", "phone", "address" };
	}

	public static Fragment getInstance() {
		return new AuthSellerFragment();
	}
}
