package com.ralvalia.mutimap.location.comm

/**
 * Each registered listener gets every result, failures included, in the order it was added.
 */
fun interface IOnLocationChange {
    /**
     * 定位数据更新
     * @param location 定位数据
     * location==null 定位失败
     */
    fun onLocationChanged(location: ILocation?)
}
