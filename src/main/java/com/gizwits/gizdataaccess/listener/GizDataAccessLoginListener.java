package com.gizwits.gizdataaccess.listener;

import com.gizwits.gizdataaccess.entity.GizDataAccessErrorCode;

/**
 * Every callback has an empty body, so subclass and override only the ones needed. Results for
 * callbacks that are not overridden are dropped. The token given to didLogin and didRegisterUser
 * is the value later methods take as token.
 */
public class GizDataAccessLoginListener {

	/**
	 * 登录结果回调
	 * 
	 * @param uid
	 *            用户id
	 * @param token
	 *            自定义token（相当于sessionId）
	 * @param result
	 *            错误码
	 * @param message
	 *            错误相关信息
	 */
	public void didLogin(String uid, String token,
			GizDataAccessErrorCode result, String message) {

	}

	/**
	 * 用户注册结果回调
	 * 
	 * @param uid
	 *            用户id
	 * @param token
	 *            token
	 * @param result
	 *            错误码
	 * @param message
	 *            错误相关信息
	 */
	public void didRegisterUser(String uid, String token,
			GizDataAccessErrorCode result, String message) {

	}

	/**
	 * 发送短信校验码回调
	 * 
	 * @param result
	 *            错误码
	 * @param message
	 *            错误相关信息
	 */
	public void didRequestSendVerifyCode(GizDataAccessErrorCode result,
			String message) {

	}

	/**
	 * 修改密码回调
	 * 
	 * @param result
	 *            错误码
	 * @param message
	 *            错误相关信息
	 */
	public void didChangeUserPassword(GizDataAccessErrorCode result,
			String message) {

	}

	/**
	 * 更新用户信息结果回调
	 * 
	 * @param result
	 *            错误码
	 * @param message
	 *            错误相关信息
	 */
	public void didChangeUserInfo(GizDataAccessErrorCode result, String message) {

	}

	/**
	 * 匿名用户转换回调
	 * 
	 * @param result
	 *            错误码
	 * @param message
	 *            错误相关信息
	 */
	public void didTransAnonymousUser(GizDataAccessErrorCode result,
			String message) {

	}

}
