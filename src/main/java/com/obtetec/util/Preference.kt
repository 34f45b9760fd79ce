/*
 * Provides a property delegate backed by SharedPreferences under a fixed key. String, Int,
 * Boolean, Float and Long use native slots. Any other value is Java-serialized into a one-element
 * string set. Reads return the default when the key is missing or decoding fails.
 */
package com.obtetec.util

import android.content.Context
import android.content.SharedPreferences
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class Preference<T>(
    val name: String, private
    val defaultValue: T
    ): ReadWriteProperty<Any?, T> {

        /**
         * Defaults to the application package name, so every delegate shares one preferences file
         * unless it is overridden.
         */
        open val preferenceName: String = GetMeApplication.context.packageName

        open val preferences: SharedPreferences by lazy {
            GetMeApplication.context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        }

    override
    fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = putValue(name, value)

    override
    /**
     * The read goes by the constructor's name, not the property name.
     */
    fun getValue(thisRef: Any?, property: KProperty<*>): T = getValue(name, defaultValue)

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(key: String, default: T): T {
        with(preferences) {
            if (contains(key)) {
                // A primitive is cast to T unchecked, so a stored Int read as String fails only at
                // the use site.
                val res = all[key]
                when (res) {
                    is String, is Int, is Boolean, is Float, is Long -> return res as T
                }
                // Non-primitive values are written as a single-element set, so first() recovers
                // that element.
                val serialized = getStringSet(key, null)?.first()
                val deSerialized = serialized?.deSerialization<T>()
                if (deSerialized != null) {
                    return deSerialized
                }
            }
            return default
        }
    }

    fun <T> putValue(key: String, value: T) = with(preferences.edit()) {
        // The editor is committed asynchronously by apply().
        when (value) {
            is String -> putString(key, value)
            is Int -> putInt(key, value)
            is Boolean -> putBoolean(key, value)
            is Float -> putFloat(key, value)
            is Long -> putLong(key, value)
            else -> putStringSet(key, setOf(value.serialize()))
        }

    }.apply()

    fun <A> A.serialize(): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        objectOutputStream.writeObject(this)
        // ISO-8859-1 maps each byte to one char, so the bytes round-trip losslessly; URL encoding
        // keeps the string printable.
        val serializedObject = byteArrayOutputStream.toString("ISO-8859-1")
        objectOutputStream.close()
        byteArrayOutputStream.close()
        return URLEncoder.encode(serializedObject, "UTF-8")
    }

    @Suppress("UNCHECKED_CAST")
    fun <A> String.deSerialization(): A? {
        val serializedObject = URLDecoder.decode(this, "UTF-8")
        val byteArrayInputStream = ByteArrayInputStream(serializedObject.toByteArray(Charset.forName("ISO-8859-1")))
        val objectInputStream = ObjectInputStream(byteArrayInputStream)
        // Any read or cast failure yields null, which getValue turns into the default.
        val serializable = try { objectInputStream.readObject() as A? } catch (e: Exception) { null }
        objectInputStream.close()
        byteArrayInputStream.close()
        return serializable
    }
}
