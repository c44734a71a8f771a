/*
 * Shows the installed apps in a list for choosing per-app proxy use, with a search field and two
 * switches whose states are kept in default shared preferences. When the view is created,
 * preferences are loaded first; initView then reads the saved package set and starts a coroutine
 * that loads apps on the IO dispatcher, marks and sorts them, and installs a PerAppProxyAdapter on
 * the main thread. Search text goes through filterProxyApp, which rebuilds the adapter from
 * appsAll, so a search only ever sees the list the load has stored so far. The coroutine scope
 * lives until onDestroyView cancels it.
 */
package com.selvedex.vpn.pro.ui.fragments.proxyperapp

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.selvedex.vpn.pro.databinding.FragmentBypassListDupBinding
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppInfo
import unnamed.AppListLoader

@Keep
class SubApplicationAgentFragment : Fragment() {
    private lateinit var binding: FragmentBypassListDupBinding
    /**
     * Sorted result of the last successful load; stays null until then, and filterProxyApp treats
     * null as an empty list.
     */
    private var appsAll: List<AppInfo>? = null
    /**
     * Replaced by a new instance on each load and each filter; its blacklist is what carries the
     * marked package set from one filter to the next.
     */
    private var adapter: PerAppProxyAdapter? = null
    private lateinit var defaultSharedPreferences: SharedPreferences

    /**
     * Runs on the main thread so coroutine bodies may touch the binding; background work must
     * switch dispatchers explicitly.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + Job())

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBypassListDupBinding.inflate(layoutInflater)
        return binding.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a load still in progress so it cannot write to the binding of a view that is
        // gone.
        coroutineScope.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before initView, which reads it at once; reading the lateinit field
        // earlier would throw.
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                requireContext())
            initView()
        initClickListener()
    }

    private fun initView() {
        binding.recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext())


        // Null when the set was never saved, which later selects sorting by name instead of by
        // marked state; toSet copies it so the preference's own set instance is not kept.
        val blacklist: Set<String>? = defaultSharedPreferences.getStringSet("pref_per_app_proxy_set", null)?.toSet()


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            loadAppsWithCoroutines(blacklist)
        } else {

            loadAppsWithCoroutines(blacklist)

            binding.perAppSwitch.setOnCheckedChangeListener { button, isChecked ->
                defaultSharedPreferences.edit().putBoolean("pref_per_app_proxy", isChecked).apply()
            }
            val perAppSwitchState = defaultSharedPreferences.getBoolean("pref_per_app_proxy", false)
            binding.perAppSwitch.isChecked = perAppSwitchState

            binding.bypassSwitch.setOnCheckedChangeListener { button, isChecked ->
                defaultSharedPreferences.edit().putBoolean("pref_bypass_apps", isChecked).apply()
            }
            val bypassSwitchState = defaultSharedPreferences.getBoolean("pref_bypass_apps", false)
            binding.bypassSwitch.setChecked(bypassSwitchState)

            binding.searchInput.setOnEditorActionListener(
                TextView.OnEditorActionListener(fun(
                    view: TextView,
                    actionId: Int,
                    event: KeyEvent?
                ): Boolean {
                    // Any other IME action returns false, so the editor's default handling still
                    // applies.
                    if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                        return false
                    }

                    val imm: InputMethodManager =
                        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)

                    return filterProxyApp(view.text.toString())
                })
            )
            binding.searchInput.addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // A null Editable leaves the current list unchanged.
                        if (s == null) {
                            return
                        }
                        filterProxyApp(s.toString())
                    }
                }
            )
        }
    }

    private fun filterProxyApp(strFilter: String): Boolean {
        val filteredApps =
            ArrayList<AppInfo>()
        var appsFilter: List<AppInfo>
        // Both the query and the fields are upper-cased with Locale.ROOT, making the match
        // case-insensitive without locale-specific case rules.
        val strFilterNew = strFilter.uppercase(Locale.ROOT)
        if (!TextUtils.isEmpty(strFilterNew)) {
            // Keeps an app when the query occurs anywhere in its label or package name, e.g. "chr"
            // becomes "CHR" and matches the label "Chrome" as "CHROME".
            for (app in appsAll.orEmpty()) {
                if (app.label.uppercase(Locale.ROOT)
                        .contains(strFilterNew) || app.packageName.uppercase(
                        Locale.ROOT)
                        .contains(strFilterNew)
                ) {
                    filteredApps.add(app)
                }
            }
            appsFilter = filteredApps
        } else {
            // An empty query shows a copy of every loaded app.
            appsFilter = ArrayList(appsAll.orEmpty())
        }
        try {
            if (isAdded) {
                // The blacklist is taken from the previous adapter, or null when none has been
                // created yet.
                adapter = PerAppProxyAdapter(
                    requireActivity(),
                    appsFilter,
                    adapter?.blacklist
                )
                binding.recyclerView.adapter = adapter
                // Any exception while rebuilding the adapter is caught and ignored, so the list
                // simply stays as it was.
                adapter!!.notifyDataSetChanged()
            }
        } catch (ex: Exception) {
        }
        // Returns true on every path, so an IME search action is always reported as handled.
        return true
    }

    /**
     * Sets the click listener.
     */
    private fun initClickListener() {
        binding.backButton.setOnClickListener(View.OnClickListener(fun(view: View) {
            // Leaves this screen by popping the navigation back stack.
            findNavController().popBackStack()
        }))

    }

    private fun loadAppsWithCoroutines(blacklist: Set<String>?) {
        coroutineScope.launch {
            try {
                // Shown on the main thread before the background work starts, and hidden again on
                // both the success and failure paths.
                binding.loadingView.visibility = View.VISIBLE

                // Выполняем загрузку в фоновом потоке
                val apps = withContext(Dispatchers.IO) {
                    // requireContext throws if the fragment has been detached; the catch below
                    // handles that like any other load failure.
                    val context = requireContext()
                    // AppListLoader is the compiled block of AppManagerUtil.loadAllApps's withContext.
                    val appsList = withContext(Dispatchers.IO, AppListLoader(context, null) as suspend CoroutineScope.() -> List<AppInfo>)

                    // Дополнительная обработка списка (если нужно)
                    val processedList = if (blacklist != null) {
                        // Помечаем выбранные приложения
                        appsList.forEach { appInfo ->
                            appInfo.isSelected = blacklist.contains(appInfo.packageName) }

                        // Сортируем по выбранным
                        appsList.sortedWith(compareByDescending { it.isSelected })
                    } else {
                        // Сортируем по имени
                        val collator = Collator.getInstance()
                        // Collator.getInstance uses the default locale, so labels sort by language
                        // rules instead of raw character codes; "apple" comes before "Zebra" here,
                        // although 'Z' (90) sorts before 'a' (97) by code.
                        appsList.sortedWith(compareBy(collator) { it.label })
                    }

                    // The isSelected flags are set on the loaded AppInfo objects themselves, while
                    // both branches return a new sorted list; compareByDescending on a Boolean
                    // puts true first, and the stable sort keeps the loader's order within each
                    // group, e.g. a saved set {"x.y"} moves the app with package x.y to the top.
                    processedList
                }

                // Проверяем, что фрагмент все еще активен
                if (isAdded) {
                    // Сохраняем загруженный список
                    appsAll = apps

                    // Создаем адаптер и устанавливаем в RecyclerView
                    adapter = PerAppProxyAdapter(
                        requireActivity(),
                        apps,
                        blacklist
                    )

                    // Assigned only while the fragment is added, because requireActivity and the
                    // binding are unusable once it is detached.
                    binding.recyclerView.adapter = adapter

                    binding.loadingView.visibility = View.GONE
                }

            } catch (e: Exception) {
                // A failed load ends with an empty list, not a spinner that never goes away.
                if (isAdded) {
                    binding.loadingView.visibility = View.GONE

                    adapter = PerAppProxyAdapter(
                        requireActivity(),
                        ArrayList(),
                        blacklist
                    )

                    binding.recyclerView.adapter = adapter
                }
            }
        }

        // Called right after launch without waiting for the load, so a search typed before it
        // finishes filters against an empty appsAll.
        setupSwitches()
        setupSearchField()
    }

    private fun setupSearchField() {
        binding.searchInput.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false

                // Скрываем клавиатуру
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)

                return filterProxyApp(v.text.toString())
            }
        })

        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The filter runs again after every edit, so the list follows the text as it is
                // typed.
                s?.let { filterProxyApp(it.toString()) }
            }
        })
    }

    private fun setupSwitches() {
        // Per App Proxy Switch
        binding.perAppSwitch.setOnCheckedChangeListener { _, isChecked ->
            defaultSharedPreferences.edit().putBoolean("pref_per_app_proxy", isChecked).apply()
        }

        // Read after the listener is registered, so assigning isChecked fires the listener when
        // the stored value differs from the switch's current state and writes that same value
        // back.
        val perAppSwitchState = defaultSharedPreferences.getBoolean("pref_per_app_proxy", false)
        binding.perAppSwitch.isChecked = perAppSwitchState

        // Bypass Switch
        binding.bypassSwitch.setOnCheckedChangeListener { _, isChecked ->
            defaultSharedPreferences.edit().putBoolean("pref_bypass_apps", isChecked).apply()
        }

        val bypassSwitchState = defaultSharedPreferences.getBoolean("pref_bypass_apps", false)
        binding.bypassSwitch.isChecked = bypassSwitchState
    }
}
