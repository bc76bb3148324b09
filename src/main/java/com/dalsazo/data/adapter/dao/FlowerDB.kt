/*
 * Defines the Room database flower.db with the User, CategoryTree and CategoryAttrs tables and
 * hands out one shared instance, from which the three DAOs are obtained. getInstance builds it on
 * the first call with a callback that, whenever the database opens, launches populateDatabase on
 * the IO dispatcher in the supplied scope.
 */
package com.dalsazo.data.adapter.dao

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dalsazo.entity.dao.CategoryAttrs
import com.dalsazo.entity.dao.CategoryTree
import com.dalsazo.entity.dao.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Database(
    entities = [User::class, CategoryTree::class, CategoryAttrs::class],
    version = 1,
    exportSchema = false
)
abstract class FlowerDB : RoomDatabase() {

    abstract fun userDao(): UserDao
    abstract fun categoryTreeDao(): CategoryTreeDao
    abstract fun categoryAttrsDao(): CategoryAttrsDao

    companion object {

        @Volatile
        private var INSTANCE: FlowerDB? = null

        fun getInstance(context: Context, scope: CoroutineScope): FlowerDB {
            // The fast path reads the volatile field without locking. Building happens under the
            // companion object's lock, once: a second caller finds the instance there.
            return INSTANCE ?: synchronized(this) {
                // The application context keeps the singleton from holding on to an Activity.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, FlowerDB::class.java, "flower.db")
                    .addCallback(FlowerDatabaseCallback(scope))
                    .build().also {
                        INSTANCE = it
                    }
            }
        }


        private class FlowerDatabaseCallback(
            private val scope: CoroutineScope
        ) : RoomDatabase.Callback() {

            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
                INSTANCE?.let { database ->
                    scope.launch(Dispatchers.IO) {
                        populateDatabase(database.userDao())
                    }
                }
            }

            suspend fun populateDatabase(userDao: UserDao) {
                //数据初始化
            }
        }

    }

}
