// Stand-in for the host app's home screen views that the theme features look up by entry name (stubs/res,
// ids_themes.xml): the toolbar with its action menu, the search pill, the filter chips, the list of chats
// with its floating buttons, and the bottom navigation. StandInHostActivity puts them together.
package standin

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toolbar
import com.whatsapp.Conversation

private const val GREEN = 0xFF075E54.toInt()

/** The home toolbar: the title, the camera and search actions, a QR action and the overflow menu. */
fun StandInActivity.homeToolbar(): Toolbar = Toolbar(this).apply {
    id = id("toolbar")
    title = "WhatsApp"
    setTitleTextColor(Color.WHITE)
    setBackgroundColor(GREEN)
    menu.add(0, id("menuitem_scan_qr"), 0, "Scan QR code").setIcon(android.R.drawable.ic_menu_view)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    menu.add(0, id("menuitem_camera"), 1, "Camera").setIcon(android.R.drawable.ic_menu_camera)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    menu.add(0, id("menuitem_search"), 2, "Search").setActionView(ImageButton(context).apply {
        id = id("menuitem_search")
        contentDescription = "Search"
        setImageResource(android.R.drawable.ic_menu_search)
        setBackgroundColor(Color.TRANSPARENT)
    }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    menu.add(0, 0, 3, "New group")
    menu.add(0, 0, 4, "Settings")
}

/** The search bar: a container around the pill with its hint. */
fun StandInActivity.homeSearchBar(): View = FrameLayout(this).apply {
    id = id("search_bar_container")
    setBackgroundColor(GREEN)
    setPadding(24, 12, 24, 16)
    addView(LinearLayout(context).apply {
        id = id("my_search_bar")
        setBackgroundColor(Color.WHITE)
        setPadding(36, 22, 36, 22)
        addView(TextView(context).apply { text = "Search"; textSize = 16f; setTextColor(0xFF667781.toInt()) })
    })
}

/** The filter chips above the chat list; the first is selected. */
fun StandInActivity.homeFilterChips(): View = LinearLayout(this).apply {
    setPadding(24, 16, 24, 8)
    for ((i, name) in listOf("All", "Unread", "Groups").withIndex()) {
        addView(TextView(context).apply {
            id = id(listOf("filter_chip_all", "filter_chip_unread", "filter_chip_groups")[i])
            text = name
            textSize = 14f
            isSelected = i == 0
            setTextColor(0xFF1A1C20.toInt())
            setBackgroundColor(0xFFE9EDEF.toInt())
            setPadding(36, 14, 36, 14)
            setOnClickListener { v -> (v.parent as ViewGroup).let { p -> for (c in 0 until p.childCount) p.getChildAt(c).isSelected = p.getChildAt(c) === v } }
        }, LinearLayout.LayoutParams(-2, -2).apply { marginEnd = 16 })
    }
}

/** The list of chats (a row opens the chat) with the new-chat button and the smaller one above it. */
fun StandInActivity.homeChatList(rows: List<String>): View = FrameLayout(this).apply {
    addView(ListView(context).apply {
        adapter = object : ArrayAdapter<String>(context, 0, rows) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                (convertView as? TextView ?: TextView(context)).apply {
                    text = rows[position]
                    textSize = 16f
                    setTextColor(0xFF1A1C20.toInt())
                    setPadding(32, 28, 32, 28)
                }
        }
        setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(context, Conversation::class.java).putExtra("contact", rows[position].substringBefore('\n')))
        }
    })
    addView(fabButton(id("fab_second"), "Camera", android.R.drawable.ic_menu_camera, 0xFFE9EDEF.toInt(), 0xFF54656F.toInt(), 40),
        FrameLayout.LayoutParams(120, 120, Gravity.END or Gravity.BOTTOM).apply { setMargins(0, 0, 58, 220) })
    addView(fabButton(id("fab"), "New chat", android.R.drawable.ic_input_add, 0xFF25D366.toInt(), Color.WHITE, 32),
        FrameLayout.LayoutParams(168, 168, Gravity.END or Gravity.BOTTOM).apply { setMargins(0, 0, 36, 36) })
}

private fun Activity.fabButton(viewId: Int, label: String, icon: Int, fill: Int, tint: Int, radius: Int) = ImageButton(this).apply {
    id = viewId
    contentDescription = label
    setImageResource(icon)
    imageTintList = android.content.res.ColorStateList.valueOf(tint)
    background = GradientDrawable().apply { setColor(fill); cornerRadius = radius.toFloat() }
    elevation = 8f
    setOnClickListener { startActivity(Intent(context, Conversation::class.java)) }
}

/** The bottom navigation: Chats (selected), Updates, Communities, Calls. */
fun StandInActivity.homeBottomNav(): View = LinearLayout(this).apply {
    id = id("bottom_nav")
    setBackgroundColor(Color.WHITE)
    for (tab in listOf("Chats", "Updates", "Communities", "Calls")) {
        addView(TextView(context).apply {
            text = tab
            textSize = 12f
            gravity = Gravity.CENTER
            isSelected = tab == "Chats"
            setTextColor(if (isSelected) GREEN else 0xFF54656F.toInt())
            setPadding(0, 28, 0, 28)
        }, LinearLayout.LayoutParams(0, -2, 1f))
    }
}
