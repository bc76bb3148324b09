/*
 * Forwards each call unchanged to UserDao and returns its result, with getUserByAccount typed as
 * User? for callers. Every method suspends and is annotated for a worker thread.
 */
package com.dalsazo.data.adapter.dao

import androidx.annotation.WorkerThread
import com.dalsazo.entity.dao.User

class UserRepository(private val userDao: UserDao) {

    @Suppress("RedundantSuspendModifier")
    @WorkerThread
    suspend fun getUserByAccount(account: String): User? {
        return userDao.findLoginUserByAccount(account)
    }

    @WorkerThread
   suspend fun getAll():List<User>{
       return userDao.getAll()
   }

    @WorkerThread
   suspend fun insert(user:User) {
        userDao.insert(user)
    }

    @WorkerThread
   suspend fun update(user: User){
        userDao.update(user)
    }

    @WorkerThread
   suspend fun delete(user: User){
        userDao.delete(user)
    }
}
