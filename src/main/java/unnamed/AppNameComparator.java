/*
 * Orders AppInfo entries by label while ignoring case: both labels are lowercased with Locale.ROOT
 * and compared as strings, so "apple" sorts before "Banana".
 */
package unnamed;

import java.util.Comparator;
import java.util.Locale;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AppNameComparator implements Comparator<AppInfo> {
    @Override
    public final int compare(AppInfo obj, AppInfo obj2) {
        // Locale.ROOT keeps the lowercasing independent of the device language.
        String lowerCase = obj.label.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        String lowerCase2 = obj2.label.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
        return ComparisonsKt.compareValues(lowerCase, lowerCase2);
    }
}
