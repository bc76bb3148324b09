package com.dalsazo.data.adapter.net

import com.dalsazo.core.api.BaseRepository
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.api.FlowerRetrofitClient
import com.dalsazo.entity.dao.CategoryTree
import com.dalsazo.entity.net.req.AddressOpeReq
import com.dalsazo.entity.net.req.BankCardOpeReq
import com.dalsazo.entity.net.res.AddressRes
import com.dalsazo.entity.net.res.BankCardRes

/**
 * Request helpers that call the Flower API service for shop categories, bank cards and
 * addresses, and pass each response through executeResponse.
 */
object NetRepository : BaseRepository() {

    /**
     * List elements are typed nullable, so callers must skip or handle null category entries
     * rather than assume every node is present.
     */
    private suspend fun requestGetShopCategoryTree(): Result<List<CategoryTree?>> {
        return executeResponse(FlowerRetrofitClient.service.getShopCategoryTree())
    }

    /**
     * The payload is typed Any?, so no particular response body shape is assumed for delete, add
     * or update calls.
     */
    private suspend fun requestDeleteBankCard(bankCardOpeReq: BankCardOpeReq): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.deleteBankCard(bankCardOpeReq))
    }

    private suspend fun requestAddBankCard(bankCardOpeReq: BankCardOpeReq): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.addBankCard(bankCardOpeReq))
    }

    private suspend fun requestUpdateBankCard(bankCardOpeReq: BankCardOpeReq): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.updateBankCard(bankCardOpeReq))
    }

    /**
     * The service call suspends and completes before executeResponse turns its response into a
     * Result, so this must run inside a coroutine.
     */
    private suspend fun requestGetBankCardList(): Result<List<BankCardRes?>> {
        return executeResponse(FlowerRetrofitClient.service.getBankCardList())
    }

    private suspend fun requestDeleteAddress(addressOpeReq: AddressOpeReq): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.deleteAddress(addressOpeReq))
    }

    private suspend fun requestUpdateAddress(addressOpeReq: AddressOpeReq): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.updateAddress(addressOpeReq))
    }

    private suspend fun requestAddAddress(addressOpeReq: AddressOpeReq): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.addAddress(addressOpeReq))
    }

    private suspend fun requestGetUserAddressList(): Result<List<AddressRes?>> {
        return executeResponse(FlowerRetrofitClient.service.getUserAddressList())
    }
}
