/*
 * Holds endpoint addresses as constants: login and verification code are joined onto one shared
 * base address at class load, while the recharge page is a full fixed address.
 */
package com.lanbebex.bazhuazu.constant;

/**
 * URL
 */
public class URLUtil {

	private static final String SERVER = "https://api.example/";

	/** 用户登陆  */
	public static final String USER_LOGIN = SERVER + "login.do";
	/** 发送验证码  */
	public static final String VERIFICATION_CODE = SERVER + "verificationCode.do";


	/**只支持nfc的充值 */
	public static final String NFC_CARD_RECHARGE = "https://ios.bmac.com.cn:29100/bmac_h5/bmac/recharge_h5/readCard/readCard.jsp?buyerId=11111111111&channel=nfc";

}
