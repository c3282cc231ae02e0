package com.ralmefen.wppenhacer.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentContainerView
import com.ralmefen.wppenhacer.App
import com.ralmefen.wppenhacer.activities.base.BaseActivity
import com.ralmefen.wppenhacer.ui.compose.ComposeHomeFragment
import com.ralmefen.wppenhacer.ui.compose.WpPrefs
import com.ralmefen.wppenhacer.ui.compose.installedVersion
import io.github.cq61tech.whatsposed.R

/** The launcher activity: it hosts [ComposeHomeFragment], the home screen and its dock. */
class MainActivity : BaseActivity() {

    /** The appearance settings that theme the home screen. */
    val wpPrefs: WpPrefs by lazy { WpPrefs(applicationContext) }

    /** The dock entry shown by the home screen (0 is home). */
    @JvmField
    val dockPage = mutableIntStateOf(0)

    /** The host versions that the versions card shows: installed, then as the module reports them. */
    val wppVersion by lazy { mutableStateOf(installedVersion(this, "com.whatsapp").orEmpty()) }
    val bizVersion by lazy { mutableStateOf(installedVersion(this, "com.whatsapp.w4b").orEmpty()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        App.changeLanguage(this)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(FragmentContainerView(this).apply { id = R.id.frag_container })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.frag_container, ComposeHomeFragment()).commit()
            preferenceKey = intent.getStringExtra(EXTRA_KEY)
            dockPage.intValue = intent.getIntExtra(EXTRA_PAGE, 0)
        }
    }

    /** The setting to show when its page opens: the launching intent's [EXTRA_KEY] on the dock page [EXTRA_PAGE]. */
    private var preferenceKey: String? = null

    /** The setting to scroll to, once: the page that shows it takes it. */
    fun takePreferenceKey(): String? = preferenceKey.also { preferenceKey = null }

    fun openAppearance() = startActivity(Intent(this, AppearanceActivity::class.java))

    fun openThemes() = startActivity(Intent(this, ThemesActivity::class.java))

    /** The tools are the screens of the Custom entry of the dock. */
    fun openTools() {
        dockPage.intValue = 4
    }

    /** Asks the system to leave the app out of battery optimisation, so the module's settings stay reachable. */
    fun requestBatteryExemption() =
        startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName")))

    fun openLatestRelease() = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(RELEASES_PAGE)))

    companion object {
        const val EXTRA_PAGE = "page"
        const val EXTRA_KEY = "key"
        const val RELEASES_PAGE = "https://github.com/exampledev/WhatsPosed/releases/latest"
    }
}
