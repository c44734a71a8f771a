package com.selvedex.vpn.pro.ui.fragments.proxyperapp

import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.selvedex.vpn.pro.R
import unnamed.AppInfo

/**
 * The per-app proxy list: a row per app with its icon, label, package and a checkbox. Tapping a row
 * adds its package to blacklist or removes it, and stores the set under pref_per_app_proxy_set,
 * where SubApplicationAgentFragment and the VPN service read it.
 */
class PerAppProxyAdapter(
    private val activity: FragmentActivity,
    private val apps: List<AppInfo>,
    blacklist: Set<String>?
) : RecyclerView.Adapter<PerAppProxyAdapter.AppViewHolder>() {

    /**
     * A mutable copy, so taps never change the caller's set; a null set starts the list with
     * nothing checked.
     */
    val blacklist: MutableSet<String> = blacklist.orEmpty().toMutableSet()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AppViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_per_app_proxy, parent, false))

    override fun getItemCount() = apps.size

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val app = apps[position]
        holder.icon.setImageDrawable(app.icon)
        holder.name.text = app.label
        holder.packageName.text = app.packageName
        holder.checkBox.isChecked = blacklist.contains(app.packageName)
        // The listener is set again on every bind because holders are recycled; it must capture
        // this row's app, not an earlier position's.
        holder.itemView.setOnClickListener {
            // remove returns false when the package was absent, so one tap toggles membership
            // either way.
            if (!blacklist.remove(app.packageName)) blacklist.add(app.packageName)
            holder.checkBox.isChecked = blacklist.contains(app.packageName)
            // A copy is stored so later edits to blacklist never alter the set the preferences
            // hold. apply writes in the background.
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putStringSet("pref_per_app_proxy_set", HashSet(blacklist)).apply()
        }
    }

    class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.appIcon)
        val name: TextView = view.findViewById(R.id.appName)
        val packageName: TextView = view.findViewById(R.id.packageName)
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)
    }
}
