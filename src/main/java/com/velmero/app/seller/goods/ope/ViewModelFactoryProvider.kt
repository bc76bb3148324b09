/*
 * Function object that returns the activity's default ViewModel factory, reading it at each call
 * rather than at construction.
 */
package com.velmero.app.seller.goods.ope

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {

    override operator fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
