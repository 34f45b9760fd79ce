/*
 * Backs a delegated property with one SharedPreferences entry and mirrors delegate writes into a
 * MutableStateFlow. Long, String, Int, Boolean and Float values use the matching typed preference.
 * Any other value is Java-serialized into one string stored as a one-element string set. Reads
 * return the stored value when the key exists and otherwise the default, without writing the
 * default.
 */
package com.obtetec.util

import android.content.SharedPreferences

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset

import kotlinx.coroutines.flow.MutableStateFlow

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class StateFlowPreference<T>(
    private var defaultValue: T,
    private var name: String,
    private val preferencesDelegate: Lazy<SharedPreferences>,
    val stateFlow: MutableStateFlow<T>,
): ReadWriteProperty<Any?, T> {
    /**
     * Resolved on first access, so no SharedPreferences instance is created until a read or write
     * needs it.
     */
    open val preferences: SharedPreferences
        get() = preferencesDelegate.value

    fun getValue(): T {
        return getValue(key = name, default = defaultValue)
    }

    fun setValue(value: T) {
        putValue(key = name, value = value)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return getValue()
    }

    /**
     * Only this delegate setter updates stateFlow; calling setValue(value) directly writes
     * preferences but leaves the flow unchanged.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        setValue(value)
        stateFlow.value = value
    }

    @Suppress("IMPLICIT_CAST_TO_ANY")
    private fun <V> getValue(key: String, default: V): V {
        if (preferences.contains(key)) {
            // all returns the stored object with its real type, so a key written with putInt comes
            // back as Int without choosing a getter.
            val obj = preferences.all[key]
            if (obj is Long || obj is String || obj is Int || obj is Boolean || obj is Float) {
                @Suppress("UNCHECKED_CAST")
                return obj as V
            } else {
                // Other types are kept as one serialized entry in a string set
                val stringSet = preferences.getStringSet(key, null)
                if (stringSet != null) {
                    // A failed readObject yields null here, which falls back to the default.
                    return deSerialization(stringSet.first()) ?: return default
                }
                return default
            }
        }
        return default
    }

    private fun <V> putValue(key: String, value: V) {
        // The branch follows the runtime type: 3 goes to putInt, while 3.0, a Double, has no typed
        // branch and is serialized.
        return preferences.edit().apply {
            when (value) {
                is Long -> putLong(key, value)
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                else -> putStringSet(key, setOf(serialize(value)))
            }
        }.apply()
    }

    private fun <A> serialize(obj: A): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        objectOutputStream.writeObject(obj)
        // ISO-8859-1 maps each byte to exactly one char, so the bytes survive the round trip;
        // URL-encoding then gives an ASCII string, e.g. byte 0xFF becomes 'ÿ' and then %C3%BF.
        val data = URLEncoder.encode(byteArrayOutputStream.toString("ISO-8859-1"), "UTF-8")
        objectOutputStream.close()
        byteArrayOutputStream.close()
        return data!!
    }

    private fun <A> deSerialization(str: String): A? {
        // Reverses serialize: URL-decode first, then ISO-8859-1 turns each char back into its
        // original byte.
        val bytes = URLDecoder.decode(str, "UTF-8")!!.toByteArray(Charset.forName("ISO-8859-1"))
        val byteArrayInputStream = ByteArrayInputStream(bytes)
        val objectInputStream = ObjectInputStream(byteArrayInputStream)
        // A missing class or corrupt data turns into null here instead of an exception.
        val obj = try {
            objectInputStream.readObject()
        } catch (e: Exception) {
            null
        }
        objectInputStream.close()
        byteArrayInputStream.close()
        if (obj != null) {
            @Suppress("UNCHECKED_CAST")
            return obj as A?
        } else {
            return null
        }
    }
}
