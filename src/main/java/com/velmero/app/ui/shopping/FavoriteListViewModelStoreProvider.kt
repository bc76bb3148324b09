/*
 * Supplies a ViewModelStore by calling the owner producer on every request and returning that
 * owner's store.
 */
package com.velmero.app.ui.shopping

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class FavoriteListViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStore {

    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
