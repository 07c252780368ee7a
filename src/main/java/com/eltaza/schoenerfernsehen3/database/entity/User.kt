/*
 * Defines the Room entity for the signed-in account, with unique indexes on serverUserId and
 * email. Equality is by value over every column except the generated id.
 */
package com.eltaza.schoenerfernsehen3.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(indices = [Index("serverUserId", unique = true), Index("email", unique = true)])
class User(var serverUserId: Long, var displayName: String, var avatar: String, @JvmField var email: String, var password: String, @field:ColumnInfo(name = "premium") var isPremium: Boolean, var cents: Int) {
    /**
     * The id is assigned on insert and is left out of equals and hashCode, so a User built in code
     * compares equal to its stored row.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    /**
     * Password and avatar are left out of this string.
     */
    override fun toString (): String {
        return "User{uid=" + serverUserId + ", displayName='" + displayName + "'" + ", email='" + email + "'" + ", premium=" + isPremium + ", cents=" + cents + "}"
    }

    override fun equals (o: Any?): Boolean {
        return if (this === o) true else if (o !is User) false else serverUserId == o.serverUserId && displayName == o.displayName && avatar == o.avatar && email == o.email && password == o.password && isPremium == o.isPremium && cents == o.cents
    }

    /**
     * Hashes the same seven fields that equals compares, in a multiply-by-31 chain, so equal users
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = serverUserId.hashCode()
        result = 31 * result + (displayName?.hashCode() ?: 0)
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (password?.hashCode() ?: 0)
        result = 31 * result + (if (isPremium) 1 else 0)
        result = 31 * result + cents
        return result
    }
}
