/*
 * Loads, deletes and updates the user's addresses through NetRepository and reports the outcomes
 * through LiveData that the screen observes. Each public method launches a coroutine in
 * viewModelScope, and the network call runs on Dispatchers.IO, so results are published with
 * postValue. A Result.Error posts its exception message to tipValue plus a failure value on the
 * matching LiveData. A Result.Success posts the data or a success value. fixUpdateAddress first
 * re-saves a batch of addresses in parallel, then either saves one address or reloads the list.
 */
package com.velmero.app.ui.my.address

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.AddressOpeReq
import com.dalsazo.entity.net.res.AddressRes
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddressListViewModel : ViewModel()
{

    /**
     * Carries the message of any failed request; the public property below exposes this same
     * object.
     */
    private val mTipValue = MutableLiveData<String>()
    val tipValue = mTipValue

    /**
     * Holds the latest address list; a failed load posts an empty list instead of keeping the old
     * value.
     */
    private val mAddressListValue = MutableLiveData<List<AddressRes>>()
    val addressListValue = mAddressListValue

    /**
     * Receives the list position of a deleted address, or -1 when the delete fails, so observers
     * can tell the two apart.
     */
    private val mDeleteAddressValue = MutableLiveData<Int>()
    val deleteAddressValue = mDeleteAddressValue

    /**
     * True after a successful update; false after a failed one or any exception caught in
     * fixUpdateAddress.
     */
    private val mUpdateAddressValue = MutableLiveData<Boolean>()
    val updateAddressValue = mUpdateAddressValue

    fun getUserAddressList()
    {
        viewModelScope.launch {
            asyncGetUserAddressList()
        }
    }

    /**
     * position is never sent to the server; it is only echoed back, e.g. a successful delete of
     * the item at position 3 posts 3.
     */
    fun deleteAddress(
        req: AddressOpeReq,
        position: Int
    )
    {
        viewModelScope.launch {
            asyncDeleteAddress(req, position)
        }
    }

    fun fixUpdateAddress(
        defaultAddressList: List<AddressRes>,
        req: AddressOpeReq?
    )
    {
        // Any failure while updating is reported as a failed update
        val exceptionHandler = CoroutineExceptionHandler { _, ex ->
            mTipValue.postValue(ex.message)
            mUpdateAddressValue.postValue(false)
        }
        viewModelScope.launch(exceptionHandler) {
            // With nothing to re-save, only req is saved, still under the exception handler. An
            // empty list with a null req falls through and only reloads the list.
            if (defaultAddressList.isEmpty() && req != null)
            {
                asyncUpdateAddress(req)
                return@launch
            }
            withContext(Dispatchers.IO) {
                // Re-save every listed address with -1 passed in place of its default flag, all in parallel
                val updateAddressTaskList = ArrayList<Deferred<*>>()
                for (addressRes in defaultAddressList)
                {
                    // Each async starts at once, so all re-saves run concurrently on the IO
                    // dispatcher.
                    val deferred = async {
                        NetRepository.updateAddress(
                            AddressOpeReq(
                                addressRes.id,
                                addressRes.address,
                                addressRes.city_id,
                                addressRes.city_name,
                                addressRes.district_id,
                                addressRes.district_name,
                                -1,
                                addressRes.mobile,
                                addressRes.province_id,
                                addressRes.province_name,
                                addressRes.user_name
                            )
                        )
                    }
                    updateAddressTaskList.add(deferred)
                }
                // Awaiting every task finishes the batch before req is saved. await rethrows a
                // thrown exception to the handler, while the returned Result values are discarded.
                for (task in updateAddressTaskList)
                {
                    task.await()
                }
                // With two listed addresses and a non-null req, this runs after both re-saves and
                // posts true if req saves.
                if (req != null)
                {
                    val result = NetRepository.updateAddress(req)
                    when (result)
                    {
                        is Result.Error ->
                        {
                            mTipValue.postValue(result.exception.message)
                            mUpdateAddressValue.postValue(false)
                        }
                        is Result.Success ->
                        {
                            mUpdateAddressValue.postValue(true)
                        }
                    }
                }
                else
                {
                    // Without req, the list is reloaded instead, with the same handling as
                    // asyncGetUserAddressList.
                    val result = NetRepository.getUserAddressList()
                    when (result)
                    {
                        is Result.Error ->
                        {
                            mTipValue.postValue(result.exception.message)
                            mAddressListValue.postValue(ArrayList())
                        }
                        is Result.Success ->
                        {
                            mAddressListValue.postValue(result.data)
                        }
                    }
                }
            }
        }
    }

    fun updateAddress(
        req: AddressOpeReq
    )
    {
        viewModelScope.launch {
            asyncUpdateAddress(req)
        }
    }

    /**
     * Shared by updateAddress and the shortcut in fixUpdateAddress, so both post the same
     * true/false outcome.
     */
    private suspend fun asyncUpdateAddress(
        req: AddressOpeReq
    )
    {
        withContext(Dispatchers.IO) {
            val result = NetRepository.updateAddress(req)
            when (result)
            {
                is Result.Error ->
                {
                    mTipValue.postValue(result.exception.message)
                    mUpdateAddressValue.postValue(false)
                }
                is Result.Success ->
                {
                    mUpdateAddressValue.postValue(true)
                }
            }
        }
    }

    private suspend fun asyncDeleteAddress(
        req: AddressOpeReq,
        position: Int
    )
    {
        withContext(Dispatchers.IO) {
            val result = NetRepository.deleteAddress(req)
            when (result)
            {
                is Result.Error ->
                {
                    mTipValue.postValue(result.exception.message)
                    mDeleteAddressValue.postValue(-1)
                }
                is Result.Success ->
                {
                    mDeleteAddressValue.postValue(position)
                }
            }
        }
    }

    private suspend fun asyncGetUserAddressList()
    {
        withContext(Dispatchers.IO) {
            val result = NetRepository.getUserAddressList()
            when (result)
            {
                is Result.Error ->
                {
                    mTipValue.postValue(result.exception.message)
                    mAddressListValue.postValue(ArrayList())
                }
                is Result.Success ->
                {
                    mAddressListValue.postValue(result.data)
                }
            }
        }
    }
}
