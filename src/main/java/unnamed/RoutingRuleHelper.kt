/*
 * Builds pieces of routing JSON: addRule puts a one-element array under arrayKey and a string
 * under key on the same object, and addStrings appends its four strings in argument order.
 */
package unnamed

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object RoutingRuleHelper {
    /** obj[arrayKey] = [value] and obj[key] = keyValue, e.g. ["geoip:private"] -> "direct". */
    fun addRule(value: String, obj: JsonObject, arrayKey: String, key: String, keyValue: String) {
        // JsonObject.add replaces an earlier member of the same name, so a second call on one
        // object keeps only the newest array.
        obj.add(arrayKey, JsonArray().apply { add(value) })
        obj.addProperty(key, keyValue)
    }

    fun addStrings(array: JsonArray, a: String, b: String, c: String, d: String) {
        array.add(a)
        array.add(b)
        array.add(c)
        array.add(d)
    }
}
