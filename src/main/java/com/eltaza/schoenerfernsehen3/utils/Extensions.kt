package com.eltaza.schoenerfernsehen3.utils

import android.content.Context

/**
 * Kotlin forms of the Java statics in KotlinExtensionsKt, which hold the logic.
 */
fun String?.or(other: String): String = KotlinExtensionsKt.or(this, other)

fun Context?.isAvailable(): Boolean = KotlinExtensionsKt.isAvailable(this)
