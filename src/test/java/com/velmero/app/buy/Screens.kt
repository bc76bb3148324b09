package com.velmero.app.buy

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.robolectric.shadows.ShadowDialog

/** The first view under [v] (depth first) that meets [cond]. */
fun find(v: View, cond: (View) -> Boolean): View? {
    if (cond(v)) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), cond)?.let { return it }
    return null
}

/** The last view (depth first) showing [text] under [v]: a popup's button comes after its title. */
fun text(v: View, text: String): View {
    var last: View? = null
    find(v) { if (it is TextView && it.text.toString() == text) last = it; false }
    return last ?: error("no view shows \"$text\"")
}

/** The root view of the popup (XPopup stand-in dialog) shown last. */
fun popup(): View = ShadowDialog.getLatestDialog().window!!.decorView

/** Taps the row showing [text] in the popup shown last. */
fun pick(text: String) = text(popup(), text).performClick()

/** Lays the activity out on a tall screen, so lists bind their rows. */
fun layOut(activity: Activity) {
    val root = activity.window.decorView
    val exactly = View.MeasureSpec.EXACTLY
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(6000, exactly))
    root.layout(0, 0, 1080, 6000)
}

/** The bound row at adapter [position] of [list]; the activity is laid out first. */
fun row(activity: Activity, list: RecyclerView, position: Int): View {
    layOut(activity)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Rows of a table in the stand-in's state (read it under the server's lock). */
fun JsonObject.rows(table: String): List<JsonObject> =
    getAsJsonArray(table)?.map { it.asJsonObject } ?: emptyList()

/** The fragment of type [T] among [activity]'s fragments and their children, once it has a view. */
inline fun <reified T : androidx.fragment.app.Fragment> fragment(activity: androidx.fragment.app.FragmentActivity): T? =
    allFragments(activity.supportFragmentManager).firstOrNull { it is T && it.view != null } as T?

fun allFragments(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> =
    fm.fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager) }

/** Selects tab [index] of the main activity's BottomNavigationView (found by type). */
fun selectTab(activity: Activity, index: Int) {
    val nav = find(activity.window.decorView) {
        it is com.google.android.material.bottomnavigation.BottomNavigationView
    } as com.google.android.material.bottomnavigation.BottomNavigationView
    nav.selectedItemId = nav.menu.getItem(index).itemId
}
