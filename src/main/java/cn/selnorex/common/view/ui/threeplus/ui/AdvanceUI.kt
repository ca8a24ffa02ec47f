/*
 * Declares a BaseUI screen built from a Context that supplies the init and getID overrides.
 */
package cn.selnorex.common.view.ui.threeplus.ui

import android.content.Context

import cn.selnorex.common.view.ui.BaseUI

class AdvanceUI(context: Context) : BaseUI(context) {
    override fun init() {
        TODO("not implemented")
    }

    override fun getID(): String {
        TODO("not implemented")
    }
}
