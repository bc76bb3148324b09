/*
 * Room access to t_user: read all users, fetch one by exact account for login, and insert, update
 * or delete a User, all as suspend calls.
 */
package com.dalsazo.data.adapter.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.dalsazo.entity.dao.User

@Dao
interface UserDao {

    @Query("SELECT * FROM t_user")
   suspend fun getAll(): List<User>

    /**
     * The account must match exactly. LIMIT 1 keeps the first match.
     */
    @Query("SELECT * FROM t_user WHERE account = :account LIMIT 1")
   suspend fun findLoginUserByAccount(account: String): User

    @Insert
  suspend  fun insert(user: User)

    @Update
  suspend  fun update(user:User)

    @Delete
    suspend  fun delete(user:User)
}
