/*
 * Runs the Room DAOs through their repositories against the FlowerDB singleton, which is emptied
 * once per test instance. One test inserts a user row, finds it by account, and updates its token
 * and nickname. It checks that the id and user_type survive the update, then deletes the row. The
 * other test stores a three-level category tree as flat rows, setting each child's parentId to its
 * parent's id before insertion. It adds one attribute row, checks the lookups by id and by parent
 * id, and finally deletes every row.
 */
package com.dalsazo.data.adapter.dao

import com.dalsazo.entity.dao.CategoryAttrs
import com.dalsazo.entity.dao.CategoryTree
import com.dalsazo.entity.dao.User
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FlowerDBTest {

    // FlowerDB is a singleton that other tests in this JVM have filled: it starts empty here
    private val db = FlowerDB.getInstance(RuntimeEnvironment.getApplication(), GlobalScope)
        .also { thread { it.clearAllTables() }.join() }

    @Test
    fun loginUserIsFoundByMobileUpdatedAndDeleted() = runBlocking {
        val users = UserRepository(db.userDao())
        // The row LoginViewModel stores for a first login
        users.insert(
            User(
                null, "13800000001", "13800000001", "pwd",
                0, null, 0L, 0L, null, 0L, null,
                null, null, null, null, null, 0, 0L,
                null, null, null, "token-1", 2
            )
        )
        // The !! relies on the row being found; after deletion the same lookup returns null.
        val stored = users.getUserByAccount("13800000001")!!
        assertEquals("token-1", stored.token)

        stored.token = ""
        stored.nick_name = "Rose"
        users.update(stored)
        val updated = users.getUserByAccount("13800000001")!!
        // The same id after update shows that the row was changed in place and no second row was
        // added.
        assertEquals(stored.id, updated.id)
        assertEquals("", updated.token)
        assertEquals("Rose", updated.nick_name)
        assertEquals(2, updated.user_type)

        users.delete(updated)
        assertNull(users.getUserByAccount("13800000001"))
    }

    @Test
    fun categoryTreeAndAttrsAreStoredWithParentIds() = runBlocking {
        val trees = CategoryTreeRepository(db.categoryTreeDao())
        val attrs = CategoryAttrsRepository(db.categoryAttrsDao())
        // A level-1 node with one variety holding one colour, stored flat as SplashViewModel does
        val colour = CategoryTree(111, 3, "Red", null)
        val variety = CategoryTree(11, 2, "Rose", null, listOf(colour))
        val top = CategoryTree(1, 1, "Flowers", null, listOf(variety))
        trees.insert(top)
        // A child's parentId is set only once its parent is inserted, and every node, nested or
        // not, is inserted as its own row.
        variety.parentId = top.id
        trees.insert(variety)
        colour.parentId = variety.id
        trees.insert(colour)
        attrs.insert(CategoryAttrs(5, "A", 1, listOf(11, 12)))

        assertEquals(listOf(top, variety, colour), trees.getAll())
        assertEquals(listOf(variety), trees.findCategoryTreeByParentId(1))
        assertEquals(11, trees.findCategoryTreeById(111).parentId)
        // The list of category ids survives the round trip through the database as a list.
        assertEquals(listOf(11, 12), attrs.findCategoryAttrById(5).cate_ids)

        trees.getAll().forEach { trees.delete(it) }
        attrs.getAll().forEach { attrs.delete(it) }
        assertEquals(emptyList<CategoryTree>(), trees.getAll())
        assertEquals(emptyList<CategoryAttrs>(), attrs.getAll())
    }
}
