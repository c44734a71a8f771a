/*
 * Coroutine body that lists the applications installed on the device and turns each one into an
 * AppInfo carrying its label, package name, icon, system flag and uid. create builds a fresh
 * instance bound to the same Context, invoke runs that instance's invokeSuspend with Unit, and
 * invokeSuspend does all the work without suspending. The result is a new list sorted by
 * AppNameComparator, so labels come out in case-insensitive order.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.selvedex.vpn.pro.util.AppManagerUtil$loadAllApps$2", f = "AppManagerUtil.kt", l = {}, m = "invokeSuspend")
public final class AppListLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;

    public AppListLoader(Context context, Continuation<? super AppListLoader> continuation) {
        super(2, (Continuation) continuation);
        this.context = context;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new AppListLoader(context, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((AppListLoader) (Object) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the resumed result carries a failure, before any package lookups run.
        ResultKt.throwOnFailure(result);
        PackageManager packageManager = this.context.getPackageManager();
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        Intrinsics.checkNotNullExpressionValue(installedApplications, "getInstalledApplications(...)");
        // Pre-sizes the list to the number of installed applications.
        ArrayList<AppInfo> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(installedApplications, 10));
        for (ApplicationInfo applicationInfo : installedApplications) {
            String label = applicationInfo.loadLabel(packageManager).toString();
            String packageName = applicationInfo.packageName;
            Intrinsics.checkNotNullExpressionValue(packageName, "packageName");
            Drawable drawable = null;
            try {
                // A throw here is caught so that one package failing to load its icon does not
                // stop the loop over the rest.
                drawable = applicationInfo.loadIcon(packageManager);
            } catch (Exception ignored) {
                // the app is listed without an icon
            }
            // True when the FLAG_SYSTEM bit is set in the flags mask, whatever other bits are
            // present.
            boolean isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            list.add(new AppInfo(label, packageName, drawable, isSystem, applicationInfo.uid));
        }
        return CollectionsKt.sortedWith(list, new AppNameComparator());
    }
}
