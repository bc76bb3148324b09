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
     * In account, % and _ act as wildcards, and ASCII letters match case-insensitively. LIMIT 1
     * keeps the first match.
     */
    @Query("SELECT * FROM t_user WHERE account LIKE :account LIMIT 1")
   suspend fun findLoginUserByAccount(account: String): User

    @Insert
  suspend  fun insert(user: User)

    @Update
  suspend  fun update(user:User)

    @Delete
    suspend  fun delete(user:User)
}
