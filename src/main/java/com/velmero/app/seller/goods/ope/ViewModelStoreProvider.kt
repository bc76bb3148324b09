/*
 * Function object that returns the activity's ViewModelStore, read at each call.
 */
package com.velmero.app.seller.goods.ope

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {

    override operator fun invoke(): ViewModelStore = activity.viewModelStore
}
