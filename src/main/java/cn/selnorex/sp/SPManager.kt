/*
 * Reads and writes one private SharedPreferences file through the context held by SpAppContext.
 * Every read goes through getValue, which looks the key up in the full map. A typed getter
 * therefore converts whatever number type was stored, e.g. an Int saved by setSPValue is returned
 * by getLong. Writes choose the put method from the value's runtime type and commit synchronously.
 */
package cn.selnorex.sp

import android.content.Context
import android.content.SharedPreferences

/** SharedPreferences 读写. */
object SPManager {
    private const val SP_NAME = "selnorex_sp"
    private val sp: SharedPreferences
        get() = SpAppContext.context!!.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun contains(key: String) = sp.contains(key)
    fun getValue(key: String): Any? = sp.all[key]
    fun getInt(key: String, def: Int) = (getValue(key) as? Number)?.toInt() ?: def
    fun getLong(key: String, def: Long) = (getValue(key) as? Number)?.toLong() ?: def
    fun getFloat(key: String, def: Float) = (getValue(key) as? Number)?.toFloat() ?: def
    fun getBoolean(key: String, def: Boolean) = getValue(key) as? Boolean ?: def
    /**
     * Any stored type becomes text, e.g. 5 gives "5"; only a missing key gives null.
     */
    fun getString(key: String): String? = getValue(key)?.toString()

    /** typeCode: 1 String, 2 Int, 4 Boolean; 未存时用 defaultMap 的值, 再无则 ""/0/false */
    fun getSPValue(key: String, typeCode: Int): Any? {
        // A stored value wins; defaultMap fills in only for a missing key, and a null map counts
        // as no default.
        val v = getValue(key) ?: SpAppContext.defaultMap?.get(key)
        return when (typeCode) {
            1 -> v?.toString() ?: ""
            // Stored strings are not parsed, so a String "5" read with typeCode 2 gives 0.
            2 -> (v as? Number)?.toInt() ?: 0
            4 -> v as? Boolean ?: false
            else -> v
        }
    }

    /** null 删除该 key */
    fun setSPValue(key: String, value: Any?): Boolean {
        val e = sp.edit()
        // The first matching branch wins. A Double is stored as a Float, and any other type, such
        // as a List, is stored as its toString text.
        when (value) {
            null -> e.remove(key)
            is Boolean -> e.putBoolean(key, value)
            is Int -> e.putInt(key, value)
            is Long -> e.putLong(key, value)
            is Float -> e.putFloat(key, value)
            is Double -> e.putFloat(key, value.toFloat())
            else -> e.putString(key, value.toString())
        }
        // commit writes on the calling thread and returns whether the write succeeded.
        return e.commit()
    }

    fun delSPValue(key: String) = sp.edit().remove(key).commit()

    /**
     * Clears every key in the file. Later reads then return the callers' def values or
     * getSPValue's defaults.
     */
    fun delSPFile() = sp.edit().clear().commit()
}
