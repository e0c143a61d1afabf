package com.ralsazo.util;

import com.cloopen.rest.sdk.CCPRestSmsSDK;

import java.security.SecureRandom;
import java.util.HashMap;

/**
 * 发送模板短信验证码
 */
public class SDKTestSendTemplateSMS {
	// 主帐号 ACCOUNT SID
	private static String ACCOUNT_SID = "YOUR_ACCOUNT_SID";

	// 主帐号令牌 AUTH TOKEN
	private static String AUTH_TOKEN = "YOUR_AUTH_TOKEN";

	private static String APP_ID = "YOUR_APP_ID";

	private static String SERVERIP = "sandboxapp.cloopen.com";

	private static String SERVERPORT = "8883";

	private static String TEMPLATEID = "1";

	/**
	 * 向手机号发送验证码短信
	 * @param phone 手机号
	 * @param time 短信模板中的时间参数
	 * @return 发送的验证码，发送失败返回null
	 */
	public static String checkPhone(String phone,String time) {
		//生成随机验证码
		String num = 	""+new SecureRandom().nextInt(10000);

		// 初始化SDK
		CCPRestSmsSDK restAPI = new CCPRestSmsSDK();
		// 初始化服务器地址和端口
		restAPI.init(SERVERIP, SERVERPORT);
		// 初始化主帐号和主帐号TOKEN
		restAPI.setAccount(ACCOUNT_SID, AUTH_TOKEN);
		// 初始化应用ID
		restAPI.setAppId(APP_ID);
		// 调用发送模板短信的接口发送短信
		HashMap<String, Object> result = restAPI.sendTemplateSMS(phone ,TEMPLATEID ,new String[]{num,time});
		if (!"000000".equals(result.get("statusCode"))) {
			return null;
		}

		return num;
	}
}
