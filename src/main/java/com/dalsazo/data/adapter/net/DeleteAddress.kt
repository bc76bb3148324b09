/*
 * Hands req to NetRepository.requestDeleteAddress without changing it and returns what that
 * suspending call yields.
 */
package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.AddressOpeReq

internal suspend fun deleteAddress(req: AddressOpeReq) =
    NetRepository.requestDeleteAddress(req)
