package com.ralmefen.wppenhacer.xposed.features.general

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.ralmefen.wppenhacer.xposed.core.Feature
import com.ralmefen.wppenhacer.xposed.core.WppCore
import com.ralmefen.wppenhacer.xposed.features.others.MenuHome
import com.ralmefen.wppenhacer.xposed.utils.ReflectionUtils
import io.github.cq61tech.whatsposed.R
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class DeletedBackupViewer(loader: ClassLoader, preferences: SharedPreferences) :
    Feature(loader, preferences) {

    data class ParsedMediaData(
        val mediaObj: JSONObject,
        val mimeType: String,
        val filePath: String?,
        val messageUrl: String?,
        val mediaKeyHex: String?,
        val localUri: Uri?
    )

    override fun getPluginName(): String {
        return "Deleted Backup Viewer"
    }

    override fun doHook() {
        if (!xprefs.getBoolean("deleted_message_capture", false))
            return

        if (MENU_ITEM_ADDED.compareAndSet(false, true)) {
            val helper = com.ralmefen.wppenhacer.xposed.features.others.MenuHome
            if (xprefs.getBoolean("quick_tools_hub", true)) {
                helper.addQuickTool { activity -> authenticateAndOpenViewer(activity) }
            } else {
                helper.addMenuItem(object : com.ralmefen.wppenhacer.xposed.features.others.MenuHome.HomeMenuItem {
                    override fun addMenu(menu: Menu, activity: Activity) {
                        val iconOnly = xprefs.getBoolean("buttonaction", true)
                        val icon = activity.getDrawable(R.drawable.ic_delete)
                        icon?.setTint(if (iconOnly) getPrimaryTextColor() else 0xff8696a0.toInt())
                        val item = menu.add(0, 0, 0, R.string.deleted_message_notification_channel)
                        icon?.let { item.setIcon(it) }
                        if (iconOnly) item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        item.setOnMenuItemClickListener {
                            authenticateAndOpenViewer(activity)
                            true
                        }
                    }
                })
            }
        }

        val aboutActivityClass = WppCore.aboutActivityClass

        val onCreate = Activity::class.resolve().firstMethod {
            name = "onCreate"
            parameters(Bundle::class.java)
        }
        hook(onCreate) {
            after {
                val activity = it.thisObject as? Activity ?: return@after
                if (activity.javaClass != aboutActivityClass) return@after
                if (!isViewerLaunch(activity.intent)) return@after
                val ctrl = getOrCreateController(activity)
                activity.runOnUiThread {
                    ctrl.attach()
                    ctrl.reloadThreads(null)
                }
            }
        }

        val onResume = Activity::class.resolve().firstMethod {
            name = "onResume"
            parameters()
        }
        hook(onResume) {
            after {
                val activity = it.thisObject as? Activity ?: return@after
                if (activity.javaClass != aboutActivityClass) return@after
                if (!isViewerLaunch(activity.intent)) return@after
                val ctrl = getController(activity) ?: return@after
                activity.runOnUiThread { ctrl.reloadThreads(null) }
            }
        }

        val onNewIntent = Activity::class.resolve().firstMethod {
            name = "onNewIntent"
            parameters(Intent::class.java)
        }
        hook(onNewIntent) {
            after {
                val activity = it.thisObject as? Activity ?: return@after
                if (activity.javaClass != aboutActivityClass) return@after
                ReflectionUtils.setAdditionalInstanceField(activity, it.args.getOrNull(0), "wae_deleted_backup_intent")
            }
        }

        val onDestroy = Activity::class.resolve().firstMethod {
            name = "onDestroy"
            parameters()
        }
        hook(onDestroy) {
            before {
                val activity = it.thisObject as? Activity ?: return@before
                if (activity.javaClass != aboutActivityClass) return@before
                getController(activity)?.detach()
            }
        }

        val onBackPressed = Activity::class.resolve().firstMethod {
            name = "onBackPressed"
            parameters()
        }
        hook(onBackPressed) {
            before {
                val activity = it.thisObject as? Activity ?: return@before
                if (activity.javaClass != aboutActivityClass) return@before
                val ctrl = getController(activity) ?: return@before
                if (!ctrl.popFolder()) return@before
                it.result = null
            }
        }

        val onCreateOptionsMenu = Activity::class.resolve().firstMethod {
            name = "onCreateOptionsMenu"
            parameters(Menu::class.java)
        }
        hook(onCreateOptionsMenu) {
            before {
                val activity = it.thisObject as? Activity ?: return@before
                if (activity.javaClass != aboutActivityClass) return@before
                if (!isViewerLaunch(ReflectionUtils.getAdditionalInstanceField("wae_deleted_backup_intent", activity) as? Intent)) return@before
                val controller = getController(activity) ?: return@before
                controller.populateOverflowMenu(it.args[0] as Menu)
                it.result = true
            }
        }

        val onOptionsItemSelected = Activity::class.resolve().firstMethod {
            name = "onOptionsItemSelected"
            parameters(MenuItem::class.java)
        }
        hook(onOptionsItemSelected) {
            before {
                val activity = it.thisObject as? Activity ?: return@before
                if (activity.javaClass != aboutActivityClass) return@before
                if (!isViewerLaunch(ReflectionUtils.getAdditionalInstanceField("wae_deleted_backup_intent", activity) as? Intent)) return@before
                if (getController(activity)?.handleOverflowAction(it.args[0] as MenuItem) == true) {
                    it.result = true
                }
            }
        }

        val onActivityResult = Activity::class.resolve().firstMethod {
            name = "onActivityResult"
            parameters(Int::class.java, Int::class.java, Intent::class.java)
        }
        hook(onActivityResult) {
            after {
                val activity = it.thisObject as? Activity ?: return@after
                val requestCode = it.args.getOrNull(0) as? Int ?: return@after
                if (requestCode != 42002) return@after
                val resultCode = it.args.getOrNull(1) as? Int ?: return@after
                if (resultCode != Activity.RESULT_OK) return@after
                OPEN_VIEWER_ON_NEXT_ABOUT.set(true)
                openViewer(activity)
            }
        }

    }

    companion object {

        val MENU_ITEM_ADDED = java.util.concurrent.atomic.AtomicBoolean(false)

        fun getController(activity: Activity): DeletedBackupViewer.ViewerController? {
            return com.ralmefen.wppenhacer.xposed.utils.ReflectionUtils.getAdditionalInstanceField(
                "wae_deleted_backup_controller",
                activity
            ) as? DeletedBackupViewer.ViewerController
        }

        fun getOrCreateController(activity: Activity): DeletedBackupViewer.ViewerController {
            getController(activity)?.let { return it }
            return DeletedBackupViewer.ViewerController(activity).also {
                com.ralmefen.wppenhacer.xposed.utils.ReflectionUtils.setAdditionalInstanceField(
                    activity,
                    it,
                    "wae_deleted_backup_controller"
                )
            }
        }

        /** When true, the next About activity launch opens the viewer even without the intent extra. */
        val OPEN_VIEWER_ON_NEXT_ABOUT = java.util.concurrent.atomic.AtomicBoolean(false)

        fun isViewerLaunch(intent: Intent?): Boolean {
            return intent?.getBooleanExtra("wae_deleted_backup_viewer", false) == true ||
                OPEN_VIEWER_ON_NEXT_ABOUT.get()
        }

        val MEDIA_KEYS = hashMapOf(
            "image" to "WhatsApp Image Keys".toByteArray(),
            "video" to "WhatsApp Video Keys".toByteArray(),
            "audio" to "WhatsApp Audio Keys".toByteArray(),
            "document" to "WhatsApp Document Keys".toByteArray()
        )

        fun authenticateAndOpenViewer(activity: Activity) {
            try {
                val km = activity.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                if (km != null && km.isDeviceSecure) {
                    val authIntent = km.createConfirmDeviceCredentialIntent(
                        activity.getString(R.string.deleted_message_notification_channel),
                        activity.getString(R.string.auth_backup_viewer_description)
                    )
                    if (authIntent == null) {
                        // No credential dialog available, skip auth
                        OPEN_VIEWER_ON_NEXT_ABOUT.set(true)
                        openViewer(activity)
                        return
                    }
                    activity.startActivityForResult(authIntent, 42002)
                } else {
                    OPEN_VIEWER_ON_NEXT_ABOUT.set(true)
                    openViewer(activity)
                }
            } catch (e: Exception) {
                log("DeletedBackupViewer: auth failed, falling back to direct access")
                OPEN_VIEWER_ON_NEXT_ABOUT.set(true)
                openViewer(activity)
            }
        }

        fun openViewer(activity: Activity) {
            val intent = Intent()
            intent.setClassName(
                activity.packageName,
                WppCore.aboutActivityClass.name
            )
            intent.putExtra("wae_deleted_backup_viewer", true)
            activity.startActivity(intent)
        }
    }
}
