/*
 * Writes a CabinetQueryRes whose sixth argument is null to a Parcel and reads it back; the copy
 * equals one built with false.
 */
package com.dalsazo.entity

import android.os.Parcel
import com.dalsazo.entity.net.res.CabinetQueryRes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CabinetQueryResTest {

    @Test
    fun aResultWithoutReceiveStatusGoesThroughAParcel() {
        val parcel = Parcel.obtain()
        CabinetQueryRes("2020/02/02 02:02:02", "1", "2", "杭州", listOf(), null, "湖州").writeToParcel(parcel, 0)
        // Writing leaves the position at the end, so it is rewound before reading.
        parcel.setDataPosition(0)
        assertEquals(CabinetQueryRes("2020/02/02 02:02:02", "1", "2", "杭州", listOf(), false, "湖州"),
            CabinetQueryRes.createFromParcel(parcel))
    }
}
