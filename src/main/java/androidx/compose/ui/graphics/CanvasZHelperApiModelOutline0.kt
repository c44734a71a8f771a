/*
 * Static methods wrap Android platform constructors, each returning a new typeface builder, locale
 * list, blend-mode color filter or render node built from its arguments; the two parameterless
 * methods do nothing.
 */
package androidx.compose.ui.graphics

object `CanvasZHelper$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m() {}

    @JvmStatic
    fun `m$1`() {}

    @JvmStatic
    fun m(descriptor: java.io.FileDescriptor?): android.graphics.Typeface.Builder? {
        return android.graphics.Typeface.Builder(descriptor)
    }

    @JvmStatic
    fun m(locales: Array<java.util.Locale>): android.os.LocaleList? {
        // The array is spread into the vararg constructor, so the locales keep their array order.
        return android.os.LocaleList(*locales)
    }

    @JvmStatic
    fun m(i: Int, mode: android.graphics.BlendMode?): android.graphics.BlendModeColorFilter? {
        return android.graphics.BlendModeColorFilter(i, mode)
    }

    @JvmStatic
    fun m(string: String?): android.graphics.RenderNode? {
        return android.graphics.RenderNode(string)
    }
}
