package com.gizwits.gizdataaccess.entity;

/**
 * Account kinds passed to registration, password reset and user-info updates.
 */
public enum GizDataAccessAccountType {
	/**
	 * 普通用户
	 */
	kGizDataAccessAccountTypeNormal,
	/**
	 * 手机验证
	 */
	kGizDataAccessAccountTypePhone,
	/**
	 * 邮件验证
	 */
	kGizDataAccessAccountTypeEmail
}
