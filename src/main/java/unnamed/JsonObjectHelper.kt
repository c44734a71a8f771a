package unnamed

import com.google.gson.JsonObject

/**
 * A new object on each call, so callers may add further properties.
 */
object JsonObjectHelper {
    /** A JSON object holding the one property key = value. */
    fun create(key: String, value: String): JsonObject = JsonObject().apply { addProperty(key, value) }
}
