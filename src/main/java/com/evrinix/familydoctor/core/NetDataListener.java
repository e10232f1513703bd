package com.evrinix.familydoctor.core;

/**
 * In the shown helpers, onUpdate(null) means a network error, a parse failure or a data mapping
 * failure.
 */
public interface NetDataListener<T> {

	/**
	 * 数据返回处理回调
	 * @param bean  返回的数据
	 */
	public void onUpdate(T bean);
	
}
