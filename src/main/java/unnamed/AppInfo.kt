package unnamed

import android.graphics.drawable.Drawable

/**
 * One installed application of the per-app proxy list (AppListLoader builds them; whether it is a
 * system app and its uid are not kept, nothing reads them).
 */
class AppInfo(@JvmField val label: String, val packageName: String, val icon: Drawable?, isSystem: Boolean, uid: Int) {
    /**
     * Every app starts unselected; the constructor sets no selection.
     */
    var isSelected = false
}
