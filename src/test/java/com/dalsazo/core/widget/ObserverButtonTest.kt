/*
 * Verifies that ObserverButton, watching two EditTexts, is enabled only while both hold text, and
 * that canPress and isEnabled follow each text change. setCanPress can force the button enabled,
 * and checkEditText re-evaluates the fields and disables it again because one field is empty.
 */
package com.dalsazo.core.widget

import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ObserverButtonTest {

    @Test
    fun enabledOnlyWhileEveryObservedFieldHoldsText() {
        val context = RuntimeEnvironment.getApplication()
        val account = EditText(context)
        val pwd = EditText(context)
        val button = ObserverButton(context)

        // The fields are checked as soon as observation starts, so the button is disabled from the
        // start while both are empty.
        button.observer(account, pwd)
        assertFalse(button.canPress)
        assertFalse(button.isEnabled)

        account.setText("13800000000")
        assertFalse(button.isEnabled)
        pwd.setText("123456")
        assertTrue(button.canPress)
        assertTrue(button.isEnabled)

        pwd.setText("")
        assertFalse(button.isEnabled)

        // A button the caller re-enables directly, e.g. on resume, is pressable again.
        button.setCanPress(true)
        assertTrue(button.isEnabled)
        button.checkEditText()
        assertFalse(button.isEnabled)
    }
}
