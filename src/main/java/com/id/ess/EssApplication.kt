/*
 * Loads the preferences store through PreferenceHelper.init when the process starts, before any
 * screen reads it.
 */
package com.id.ess

import android.app.Application
import com.id.ess.utils.PreferenceHelper

class EssApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        PreferenceHelper.init(this)
    }
}
