package com.velmero.app.shop

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Every view under [root], depth first. */
fun allViews(root: View): List<View> =
    if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { allViews(root.getChildAt(it)) }
    else listOf(root)

/** The visible view under [root] whose text is [text]. */
fun byText(root: View, text: String): View =
    allViews(root).first { it is TextView && it.text.toString() == text && it.isShown }

/** Taps the view with [text] in the latest dialog (the last such view: a button, not a title). */
fun tapInDialog(text: String, dialog: Dialog = ShadowDialog.getLatestDialog()) {
    allViews(dialog.window!!.decorView).last { it is TextView && it.text.toString() == text && it.isShown }.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Selects the bottom tab [index] of a main activity. */
fun selectTab(main: Activity, index: Int) {
    val nav = allViews(main.window.decorView).first { it is BottomNavigationView } as BottomNavigationView
    nav.selectedItemId = nav.menu.getItem(index).itemId
    (main as FragmentActivity).supportFragmentManager.executePendingTransactions()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps the action bar's right text or icon. */
fun tapRight(activity: Activity) = tapRight(activity.findViewById<ViewGroup>(com.dalsazo.core.R.id.actionbar))

/** Taps the right text or icon of the action bar [bar]. */
fun tapRight(bar: ViewGroup) {
    (3..4).map { bar.getChildAt(it) }.first { it.visibility == View.VISIBLE }.performClick()
}

/** Lays the list out and returns its item views. */
fun rows(list: RecyclerView): List<View> {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, 8000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** Types [code] on the pay screen's keypad. */
fun typeCode(pay: Activity, code: String) {
    val keyboard = pay.findViewById<View>(com.velmero.app.R.id.password_input)
    code.forEach { byText(keyboard, it.toString()).performClick() }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Turns a picker in the latest dialog to [value], as a user's scroll would. */
fun pick(index: Int, value: Int, dialog: Dialog = ShadowDialog.getLatestDialog()) {
    val picker = allViews(dialog.window!!.decorView).filterIsInstance<android.widget.NumberPicker>()[index]
    val old = picker.value
    picker.value = value
    shadowOf(picker).onValueChangeListener?.onValueChange(picker, old, value)
}

/** A small real PNG in the app's cache dir, as PictureSelector would hand back a picked photo. */
fun pickedPhoto(activity: Activity, name: String = "picked.png"): android.content.Intent {
    val file = java.io.File(activity.cacheDir, name)
    val bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
    file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    val media = com.luck.picture.lib.entity.LocalMedia().apply { path = file.absolutePath; mimeType = "image/png" }
    return com.luck.picture.lib.PictureSelector.putIntentResult(listOf(media))
}

/** Hands [data] back to [activity] for the activity it started last for a result. */
fun deliver(activity: Activity, resultCode: Int, data: android.content.Intent?) {
    val started = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(started.intent, resultCode, data)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps the left text of the action bar [bar]. */
fun tapLeft(bar: ViewGroup) = bar.getChildAt(1).performClick()

/** Taps the row showing [name] in the list [id] of the latest dialog (a drawer). */
fun tapRowInDialog(id: Int, name: String) {
    val list = ShadowDialog.getLatestDialog().window!!.decorView.findViewById<RecyclerView>(id)
    rows(list).first { allViews(it).any { v -> v is TextView && v.text.toString() == name } }.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Whether the latest dialog is showing with a view of text [text] (loading dialogs come and go before it). */
fun dialogShows(text: String): Boolean {
    val dialog = ShadowDialog.getLatestDialog() ?: return false
    return dialog.isShowing && allViews(dialog.window!!.decorView).any { it is TextView && it.text.toString() == text }
}
