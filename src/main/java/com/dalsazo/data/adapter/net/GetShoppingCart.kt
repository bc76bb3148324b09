/*
 * Suspending pass-through whose return type is inferred from NetRepository.requestGetShoppingCart.
 */
package com.dalsazo.data.adapter.net

suspend fun getShoppingCart() = NetRepository.requestGetShoppingCart()
