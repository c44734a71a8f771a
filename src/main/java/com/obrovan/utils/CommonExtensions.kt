package com.obrovan.utils

import android.content.Context
import android.widget.Toast
import com.selvedex.vpn.pro.BaseApplication

private lateinit var application: BaseApplication

/**
 * The application, set by BaseApplication.onCreate before anything else reads it.
 */
fun getBaseApplication(): BaseApplication = application

fun setBaseApplication(app: BaseApplication) {
    application = app
}

/**
 * The same application as getBaseApplication(), for Kotlin callers that read it as a property.
 */
val baseApplication: BaseApplication
    @JvmName("baseApplicationProperty") get() = application

fun toast(context: Context, msg: String?) {
    Toast.makeText(context, msg ?: "", Toast.LENGTH_SHORT).show()
}

@JvmName("toastContext")
fun Context.toast(msg: String?) = toast(this, msg)
