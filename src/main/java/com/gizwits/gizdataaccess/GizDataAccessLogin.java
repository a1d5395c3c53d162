package com.gizwits.gizdataaccess;

import com.gizwits.gizdataaccess.entity.GizDataAccessAccountType;
import com.gizwits.gizdataaccess.entity.GizDataAccessThirdAccountType;
import com.gizwits.gizdataaccess.listener.GizDataAccessLoginListener;

/**
 * 用户相关
 *
 */
public class GizDataAccessLogin {

	/**
	 * Receives all results. The base class callbacks do nothing unless overridden.
	 */
	private GizDataAccessLoginListener mListener = null;
	private NetWorkBase mBase = null;
	private Device mDevice = null;

	/**
	 * Leaves mDevice null, so every request below passes a null device.
	 */
	public GizDataAccessLogin(GizDataAccessLoginListener listener) {
		mListener = listener;
		mBase = NetWorkBase.getInstance();
	}

	/**
	 * Wraps phoneID and appID in a Device that is sent with every request.
	 */
	public GizDataAccessLogin(String phoneID, String appID,
			GizDataAccessLoginListener listener) {
		mListener = listener;
		mDevice = new Device(phoneID, appID);
		mBase = NetWorkBase.getInstance();
	}

	/**
	 * 匿名用户登录 结果：uid token
	 */
	public void loginAnonymous() {
		// Reads the context stored by GizDataAccess.startWithAppId, which is null if that was
		// never called.
		mBase.loginAnonymous(GizDataAccess.context, mDevice, mListener);
	}

	/**
	 * 用户登录
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            明文密码
	 */
	public void login(String username, String password) {
		// The password is plain text. Results come through mListener, not a return value.
		mBase.login(GizDataAccess.context, mDevice, username, password,
				mListener);

	}

	/**
	 * 用户注册 结果：uid token
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            明文密码
	 * @param verify_code
	 *            验证码
	 * @param account_type
	 *            用户类型 GizDataAccessAccountTypePhone：手机验证
	 *            GizDataAccessAccountTypeEmail：邮件验证
	 */
	public void registerUser(String username, String password,
			String verify_code, GizDataAccessAccountType account_type) {
		// Arguments go username, password, verify_code, while resetPassword takes verify_code
		// before password.
		mBase.registerUser(GizDataAccess.context, mDevice, username, password,
				verify_code, account_type, mListener);
	}

	/**
	 * 发送短信验证码
	 * 
	 * @param phone_number
	 *            手机号
	 */
	public void requestSendVerifyCode(String phone_number) {
		mBase.requestSendVerifyCode(GizDataAccess.context, mDevice,
				phone_number, mListener);
	}

	/**
	 * 修改密码
	 * 
	 * @param token
	 *            讯云校验码
	 * @param old_password
	 *            老密码
	 * @param new_password
	 *            新密码
	 */
	public void changeUserPassword(String token, String old_password,
			String new_password) {
		mBase.changeUserPassword(GizDataAccess.context, mDevice, token,
				old_password, new_password, mListener);
	}

	/**
	 * 重置密码
	 * 
	 * @param username
	 *            用户名
	 * @param verify_code
	 *            验证码
	 * @param password
	 *            明文密码
	 * @param account_type
	 *            用户类型 GizDataAccessAccountTypeNormal：普通用户
	 *            GizDataAccessAccountTypePhone：手机用户
	 *            GizDataAccessAccountTypeEmail: Email用户
	 */
	public void resetPassword(String username, String verify_code,
			String password, GizDataAccessAccountType account_type) {
		// verify_code comes before password here, the reverse of registerUser. Both are Strings,
		// so a swap still compiles.
		mBase.resetPassword(GizDataAccess.context, mDevice, username,
				verify_code, password, account_type, mListener);

	}

	/**
	 * 更新用户信息
	 * 
	 * @param token
	 *            只传讯云校验码，讯云目前支持的用户信息修改只有绑定Email/绑定手机号。
	 *            若需修改手机号，则token、username、code必填。
	 * @param username
	 *            要绑定的手机号或Email
	 * @param code
	 *            验证码
	 */
	public void changeUserInfo(String token, String username, String code,
			GizDataAccessAccountType account_type) {
		// To change the phone number, token, username and code must all be set.
		mBase.changeUserInfo(GizDataAccess.context, mDevice, token, username,
				code, account_type, mListener);
	}

	/**
	 * 第三方登录
	 * 
	 * @param account_type
	 *            第三方账号类型: kGizDataAccessThirdAccountTypeSINA
	 *            kGizDataAccessThirdAccountTypeBAIDU 的access_token
	 *            kGizDataAccessThirdAccountTypeQQ
	 * @param uid
	 *            用户id
	 * @param access_token
	 *            access_token
	 */
	public void loginWithThirdAccountType(
			GizDataAccessThirdAccountType account_type, String uid,
			String access_token) {
		// Only the three GizDataAccessThirdAccountType providers can be passed.
		mBase.loginWithThirdAccountType(GizDataAccess.context, mDevice,
				account_type, uid, access_token, mListener);
	}

	/**
	 * 匿名用户转成手机用户 手机号即用户名 结果：uid token
	 * 
	 * @param token
	 *            匿名用户的讯云校验码
	 * @param phone_number
	 *            手机号
	 * @param verify_code
	 *            验证码
	 * @param password
	 *            明文密码
	 */
	public void transAnonymousUserToPhoneUser(String token,
			String phone_number, String verify_code, String password) {
		mBase.transAnonymousUserToPhoneUser(GizDataAccess.context, mDevice,
				token, phone_number, verify_code, password, mListener);

	}

	/**
	 * 匿名用户转成普通用户
	 * 
	 * @param token
	 *            匿名用户的讯云校验码
	 * @param username
	 *            用户名
	 * @param password
	 *            明文密码
	 */
	public void transAnonymousUserToNormalUser(String token, String username,
			String password) {
		mBase.transAnonymousUserToNormalUser(GizDataAccess.context, mDevice,
				token, username, password, mListener);
	}

}
