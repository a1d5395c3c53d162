package com.gizwits.gizdataaccess.listener;

import com.gizwits.gizdataaccess.GizDataAccessSource;
import com.gizwits.gizdataaccess.entity.GizDataAccessErrorCode;

import org.json.JSONArray;

/**
 * Both callbacks are empty defaults, so override them to receive results. Rows from loadData
 * arrive as a JSONArray in didLoadData.
 */
public class GizDataAccessSourceListener {

	/**
	 * 保存数据点的回调
	 * 
	 * @param datasource
	 *            数据点对象
	 * @param result
	 *            错误码
	 * @param message
	 *            错误相关信息
	 */
	public void didSaveData(GizDataAccessSource datasource,
			GizDataAccessErrorCode result, String message) {

	}

	/**
	 * 加载数据点的回调
	 * 
	 * @param datasource
	 *            数据点对象
	 * @param args
	 *            数据点数据集合
	 * @param result
	 *            错误码
	 * @param message
	 *            错误相关信息
	 */
	public void didLoadData(GizDataAccessSource datasource, JSONArray args,
			GizDataAccessErrorCode result, String message) {

	}

}
