package com.gizwits.gizdataaccess.entity;

/**
 * Third-party account kinds accepted by loginWithThirdAccountType.
 */
public enum GizDataAccessThirdAccountType {
	/**
	 * 新浪微博
	 */
	kGizDataAccessThirdAccountTypeSINA,
	/**
	 * 百度
	 */
	kGizDataAccessThirdAccountTypeBAIDU,
	/**
	 * QQ
	 */
	kGizDataAccessThirdAccountTypeQQ
}
