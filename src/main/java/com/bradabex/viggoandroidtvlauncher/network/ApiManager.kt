/*
 * Holds a single lazily created ApiManager whose client property refers to BradabexApiClient.
 */
package com.bradabex.viggoandroidtvlauncher.network

import android.content.Context

class ApiManager private constructor() {
    val client = BradabexApiClient;
    companion object{
        private var instance: ApiManager? = null

        /**
         * Creates the instance on the first call and returns that same one afterwards; the context
         * argument is never read.
         */
        fun getInstance(context: Context): ApiManager {
            if(instance == null) {
                instance = ApiManager()
                return instance as ApiManager;
            } else {
                return instance as ApiManager;
            }
        }
    }

    fun reportToCloud() {

    }

}
