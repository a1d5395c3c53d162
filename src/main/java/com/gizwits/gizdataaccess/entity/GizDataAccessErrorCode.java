/*
 * Maps numeric result codes to named errors in both directions. Each constant stores its number.
 * valueOf(int) picks the constant for a given number, and getResult gives the number back.
 */
package com.gizwits.gizdataaccess.entity;

/**
 * 错误代码
 *
 */
public enum GizDataAccessErrorCode {

	/**
	 * 无错误
	 */
	kGizDataAccessErrorNone(0),

	/**
	 * 连接失败
	 */
	kGizDataAccessErrorConnectionFailed(8001),

	/**
	 * 连接超时
	 */
	kGizDataAccessErrorConnectionTimeout(8002),

	/**
	 * 请求参数为空
	 */
	kGizDataAccessErrorInvalidParameters(8003),

	/**
	 * 无效产品密钥
	 */
	kGizDataAccessErrorInvalidProductKey(9002),

	/**
	 * 无效的appID
	 */
	kGizDataAccessErrorInvalidAppID(9003),

	/**
	 * 无效的讯云校验码
	 */
	kGizDataAccessErrorInvalidToken(9004),

	/**
	 * 用户不存在
	 */
	kGizDataAccessErrorUserNotExist(9005),

	/**
	 * 讯云校验码过期
	 */
	kGizDataAccessErrorTokenExpired(9006),

	/**
	 * 服务器异常
	 */
	kGizDataAccessErrorServer(9008),

	/**
	 * 验证码过期
	 */
	kGizDataAccessErrorCodeExpired(9009),

	/**
	 * 无效验证码
	 */
	kGizDataAccessErrorCodeInvalid(9010),

	/**
	 * 手机不可用
	 */
	kGizDataAccessErrorPhoneUnavailable(9018),

	/**
	 * 用户名不可用
	 */
	kGizDataAccessErrorUserNameUnavailable(9019),

	/**
	 * 用户名或密码错误
	 */
	kGizDataAccessErrorUsernameOrPasswordError(9020),

	/**
	 * 错误码
	 */
	kGizDataAccessErrorOtherwise(9999);

	/**
	 * Holds the numeric code from the constant's declaration; 0 means no error.
	 */
	private int result = 0;

	private GizDataAccessErrorCode(int result) {
		this.result = result;
	}

	/**
	 * This overloads the enum's built-in valueOf(String). A number with no case, such as 9007 or
	 * 9011, falls to kGizDataAccessErrorOtherwise instead of throwing.
	 */
	public static GizDataAccessErrorCode valueOf(int result) {

		switch (result) {
		case 0:
			return kGizDataAccessErrorNone;

		case 8001:
			return kGizDataAccessErrorConnectionFailed;

		case 8002:
			return kGizDataAccessErrorConnectionTimeout;

		case 8003:
			return kGizDataAccessErrorInvalidParameters;

		case 9002:
			return kGizDataAccessErrorInvalidProductKey;

		case 9003:
			return kGizDataAccessErrorInvalidAppID;

		case 9004:
			return kGizDataAccessErrorInvalidToken;

		case 9005:
			return kGizDataAccessErrorUserNotExist;

		case 9006:
			return kGizDataAccessErrorTokenExpired;

		case 9008:
			return kGizDataAccessErrorServer;

		case 9009:
			return kGizDataAccessErrorCodeExpired;

		case 9010:
			return kGizDataAccessErrorCodeInvalid;

		case 9018:
			return kGizDataAccessErrorPhoneUnavailable;

		case 9019:
			return kGizDataAccessErrorUserNameUnavailable;

		case 9020:
			return kGizDataAccessErrorUsernameOrPasswordError;

		// 9999 also lands here and matches kGizDataAccessErrorOtherwise's own number. Because of
		// this, every constant round-trips through getResult and valueOf.
		default:
			return kGizDataAccessErrorOtherwise;
		}

	}

	/**
	 * Returns the number fixed at construction, for example 9020 for
	 * kGizDataAccessErrorUsernameOrPasswordError.
	 */
	public int getResult() {
		return result;
	}

}
