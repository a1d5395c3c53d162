package com.gizwits.gizdataaccess;

import com.gizwits.gizdataaccess.listener.GizDataAccessSourceListener;

import java.util.List;

/**
 * 数据点相关
 *
 */
public class GizDataAccessSource {
	private GizDataAccessSourceListener mListener = null;
	private NetWorkBase mNetBase = null;
	private Device mDevice = null;

	public GizDataAccessSource(GizDataAccessSourceListener listener) {
		this.mListener = listener;
		// The device is explicitly null. Use the phoneID/appID constructor to send IDs with each
		// request.
		mDevice = null;
		mNetBase = NetWorkBase.getInstance();
	}

	public GizDataAccessSource(String phoneID, String appID,
			GizDataAccessSourceListener listener) {
		this.mListener = listener;
		mDevice = new Device(phoneID, appID);
		mNetBase = NetWorkBase.getInstance();
	}

	/**
	 * 保存手机的数据点
	 * 
	 * @param token
	 *            讯云校验码
	 * @param product_key
	 *            产品key
	 * @param device_mac
	 *            设备mac地址
	 * @param data
	 *            要保存的数据点
	 */
	public void saveData(String token, String product_key, String device_mac,
			List<String> data) {
		// Passes this object with the request, matching the datasource parameter of the listener
		// callbacks.
		mNetBase.saveData(GizDataAccess.context, mDevice, this, token,
				product_key, device_mac, data, mListener);
	}

	/**
	 * 加载手机的数据点
	 * 
	 * @param token
	 *            讯云校验码
	 * @param product_key
	 *            产品key
	 * @param device_mac
	 *            设备mac地址
	 * @param start_time
	 *            起始时间秒级时间戳
	 * @param end_time
	 *            结束时秒级时间戳
	 * @param limit
	 *            最多返回的数据点数目
	 * @param skip
	 *            skip n个数
	 */
	public void loadData(String token, String product_key, String device_mac,
			long start_time, long end_time, int limit, int skip) {
		// Times are in seconds, so divide System.currentTimeMillis() by 1000. With skip=20 and
		// limit=10 the request asks for at most 10 points after the first 20.
		mNetBase.loadData(GizDataAccess.context, mDevice, this, token,
				product_key, device_mac, start_time, end_time, limit, skip,
				mListener);
	}

}
