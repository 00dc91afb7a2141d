/*
 * Pairs a scene identifier with a BaseFragment instance.
 */
package com.torvedor.enterprise.android.tbc.models.chat

import com.torvedor.enterprise.android.tbc.base.error.BaseFragment

data class SceneIdWithFragment(
    val sceneId: String,
    val baseFragment: BaseFragment
)
