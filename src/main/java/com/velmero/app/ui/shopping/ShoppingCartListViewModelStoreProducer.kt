/*
 * A function object that calls the owner producer on each invoke and returns that owner's
 * ViewModelStore.
 */
package com.velmero.app.ui.shopping

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ShoppingCartListViewModelStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    override operator fun invoke() = ownerProducer().viewModelStore
}
