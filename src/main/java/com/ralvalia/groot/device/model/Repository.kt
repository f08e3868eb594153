/*
 * Loads the device module's bind entries and products, either from the GlobalSharedPrefs cache or
 * from DeviceModuleApi, and exposes the callback-based API calls as suspend functions. The two
 * refresh methods launch the matching fetch on GlobalScope and return at once. Each fetch reads
 * network availability first. Unless forced, it returns a non-empty cached list. Otherwise it
 * calls the API, stores a successful result back into the cache, and resumes with that result. A
 * failure or a missing network resumes with an empty list instead of an error.
 */
package com.ralvalia.groot.device.model

import com.ralvalia.groot.device.model.api.DeviceModuleApi
import com.ralvalia.groot.global.AppRuntime
import com.ralvalia.groot.global.common.resumeIfActive
import com.ralvalia.groot.global.model.GlobalSharedPrefs
import com.ralvalia.groot.global.model.entity.BindEntry
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.common.util.NetworkUtil
import com.ralvalia.groot.lib.component.json.GSON
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.lib.log.Logger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class Repository {
    companion object {
        val TAG: String = "device-" + Repository::class.java.simpleName

        @JvmStatic
        fun refreshBindEntry(force: Boolean) {
            // The fetch runs only when userType equals 1; otherwise the call does nothing. The
            // fetched list is discarded either way, so this only refreshes the cache.
            if (AppRuntime.userType == 1) {
                GlobalScope.launch(block = {
                    fetchBindEntry(force)
                })
            }
        }

        @JvmStatic
        fun refreshProducts(force: Boolean, callback: AsyncCallback<List<BindEntry.Product>, Error>?) {
            // Unlike refreshBindEntry, this runs for every user type. The callback only ever gets
            // sendSuccessMessage, so an API failure reaches it as an empty list.
            GlobalScope.launch(block = {
                val productList = fetchProductList(force)
                callback?.sendSuccessMessage(productList)
            })
        }

        suspend fun fetchBindEntry(force: Boolean): List<BindEntry> {
            // Network availability is sampled once, before suspending, and is not rechecked when
            // deciding whether to call the API.
            val network = NetworkUtil.isNetworkAvailable(AppRuntime.application)
            Logger.logInfo(TAG, "fetchBindEntry force=$force network=$network")
            return suspendCancellableCoroutine {
                val productList = mutableListOf<BindEntry>()
                // For example, force=false with an empty cache falls through to the network path,
                // but force=true skips the cache entirely.
                if (!force) {
                    //先取本地数据
                    productList.addAll(GlobalSharedPrefs.getProductList())
                    if (productList.isNotEmpty()) {
                        Logger.logInfo(TAG, "fetchBindEntry cache productList=${GSON.toJson(productList)}")
                        it.resumeIfActive(productList)
                        // Returning here keeps the continuation from being resumed a second time
                        // by the network branch below.
                        return@suspendCancellableCoroutine
                    }
                }
                if (network) {
                    //从网络获取
                    DeviceModuleApi.getBindEntries(object : AsyncCallback<RestResult<List<BindEntry>>, Error>() {
                        override fun onFailure(error: Error) {
                            Logger.logError(TAG, "getProducts onFailure:${error}")
                            // An empty list is also what a successful empty response yields, so
                            // callers cannot tell a failure from no data.
                            it.resumeIfActive(mutableListOf())
                        }

                        override fun onSuccess(result: RestResult<List<BindEntry>>?) {
                            Logger.logInfo(TAG, "getProducts onSuccess=${GSON.toJson(result?.result)}")
                            // The cache is written before resuming, so a later non-forced call can
                            // return this list without the network.
                            GlobalSharedPrefs.setProductList(result?.result)
                            val productList = mutableListOf<BindEntry>()
                            // A null response or null result becomes an empty list rather than
                            // null.
                            productList.addAll(result?.result ?: mutableListOf())
                            it.resumeIfActive(productList)
                        }
                    })

                } else {
                    //返回空集合
                    it.resumeIfActive(mutableListOf())
                }
            }
        }

        /**
         * Follows the same cache, network and empty-fallback order as fetchBindEntry, but uses the
         * products cache and the getProducts endpoint.
         */
        suspend fun fetchProductList(force: Boolean): List<BindEntry.Product> {
            val network = NetworkUtil.isNetworkAvailable(AppRuntime.application)
            Logger.logInfo(TAG, "fetchProductList force=$force network=$network")
            return suspendCancellableCoroutine {
                val productList = mutableListOf<BindEntry.Product>()
                if (!force) {
                    //先取本地数据
                    productList.addAll(GlobalSharedPrefs.getProducts())
                    if (productList.isNotEmpty()) {
                        Logger.logInfo(TAG, "fetchProductList cache productList=${GSON.toJson(productList)}")
                        it.resumeIfActive(productList)
                        return@suspendCancellableCoroutine
                    }
                }
                if (network) {
                    //从网络获取
                    DeviceModuleApi.getProducts(object : AsyncCallback<RestResult<List<BindEntry.Product>>, Error>() {
                        override fun onFailure(error: Error) {
                            Logger.logError(TAG, "getProducts onFailure:${error}")
                            it.resumeIfActive(mutableListOf())
                        }

                        override fun onSuccess(result: RestResult<List<BindEntry.Product>>?) {
                            Logger.logInfo(TAG, "getProducts onSuccess=${GSON.toJson(result?.result)}")
                            // This writes to the products cache, which is separate from the
                            // bind-entry list that setProductList stores.
                            GlobalSharedPrefs.setProducts(result?.result)
                            val productList = mutableListOf<BindEntry.Product>()
                            productList.addAll(result?.result ?: mutableListOf())
                            it.resumeIfActive(productList)
                        }
                    })

                } else {
                    //返回空集合
                    it.resumeIfActive(mutableListOf())
                }
            }
        }
    }


}
