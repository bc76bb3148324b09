/*
 * Keeps one ViewModelStore for the whole process and hands out ViewModelProviders that use it, so
 * ViewModels fetched through them outlive any single activity and can be shared between screens.
 * The store is built in onCreate, which also initialises the utilcode Utils helper; the factory is
 * built on first request and then reused.
 */
package com.dalsazo.core.base

import android.app.Activity
import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.blankj.utilcode.util.Utils

open class App: Application(), ViewModelStoreOwner {
    /**
     * Assigned in onCreate; reading it earlier throws because the property is lateinit.
     */
    private lateinit var mAppViewModelStore: ViewModelStore
    private var mFactory: ViewModelProvider.Factory? = null

    override fun onCreate() {
        super.onCreate()
        mAppViewModelStore = ViewModelStore()

        Utils.init(this)
    }

    override fun getViewModelStore(): ViewModelStore {
        return mAppViewModelStore
    }

    fun getAppViewModelProvider(activity: Activity): ViewModelProvider {
        // Works only when the application class is App or a subclass; otherwise the cast throws
        // ClassCastException.
        return ViewModelProvider(activity.applicationContext as App, (activity.applicationContext as App).getAppFactory(activity))
    }

    private fun getAppFactory(activity: Activity): ViewModelProvider.Factory {
        val application = checkApplication(activity)
        // The factory is created on the first request and reused for all later ones.
        if (mFactory == null) {
            mFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        }
        return mFactory!!
    }

    private fun checkApplication(activity: Activity): Application {
        return activity.application
            ?: throw java.lang.IllegalStateException(
                "Your activity/fragment is not yet attached to "
                        + "Application. You can't request ViewModel before onCreate call."
            )
    }
}
