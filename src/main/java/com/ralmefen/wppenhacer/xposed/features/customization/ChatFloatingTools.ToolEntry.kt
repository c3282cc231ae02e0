package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity

    /**
     * Both labels are kept; action receives the Activity it runs against.
     */
    data class ToolEntry(
        val id: String,
        val labelEn: String,
        val labelTr: String,
        val icon: IconKind,
        val action: (Activity) -> Unit
    )
