/*
 * Holds the outcome of a login: success flag, message, optional feature map and API key, account
 * flags, a mutable id, email, password, paid-until date and a non-negative cent amount. Equality
 * and hashing both use all eleven values, so two results match only when every one of them
 * matches.
 */
package com.eltaza.schoenerfernsehen3.http

import android.util.SparseArray
import androidx.annotation.IntRange
import org.joda.time.DateTime

class LoginResult(
	val isSuccess: Boolean,
	val message: String,
	val features: SparseArray<String>?,
	val isAdFree: Boolean,
	val isHQ: Boolean,
	val apiKey: String?,
	@JvmField var id: Long,
	@JvmField var email: String?,
	@JvmField var password: String?,
	@JvmField var paidUntil: DateTime?,
	@JvmField @IntRange(from = 0L) val cents: Int
) {

	/**
	 * Only the success flag and message are printed, so email, password and API key stay out of
	 * the text.
	 */
	override fun toString(): String {
		return (isSuccess.toString() +
				" msg=" + message)
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is LoginResult) return false

		return this.isSuccess == other.isSuccess
					&& this.message == other.message
					&& this.features == other.features
					&& this.isAdFree == other.isAdFree
					&& this.isHQ == other.isHQ
					&& this.apiKey == other.apiKey
					&& this.id == other.id
					&& this.email == other.email
					&& this.password == other.password
					&& this.paidUntil == other.paidUntil
					&& this.cents == other.cents
	}

	/**
	 * Folds the fields in the same order as equals, using the factor 31, with booleans as 1 or 0
	 * and null fields as 0; e.g. with isSuccess true the value starts at 1, then becomes 31 * 1 +
	 * message's hash.
	 */
	override fun hashCode(): Int {
		var result = if (isSuccess) 1 else 0
		result = 31 * result + (message?.hashCode() ?: 0)
		result = 31 * result + (features?.hashCode() ?: 0)
		result = 31 * result + (if (isAdFree) 1 else 0)
		result = 31 * result + (if (isHQ) 1 else 0)
		result = 31 * result + (apiKey?.hashCode() ?: 0)
		result = 31 * result + id.hashCode()
		result = 31 * result + (email?.hashCode() ?: 0)
		result = 31 * result + (password?.hashCode() ?: 0)
		result = 31 * result + (paidUntil?.hashCode() ?: 0)
		result = 31 * result + cents
		return result
	}
}
