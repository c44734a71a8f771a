package unnamed

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object JsonEntryHelper {
    /**
     * Finishes obj with key = value, appends it to array and returns a new empty object for the
     * next entry. (item is the object appended: the builder passes obj itself.)
     */
    fun appendAndStartNext(obj: JsonObject, key: String, value: String, array: JsonArray, item: JsonObject): JsonObject {
        obj.addProperty(key, value)
        array.add(item)
        // Callers go on building with the returned object, since obj is already inside array.
        return JsonObject()
    }
}
