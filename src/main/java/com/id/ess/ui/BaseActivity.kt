/*
 * Common superclass for screens such as DashBoardActivity; it adds nothing to ComponentActivity.
 */
package com.id.ess.ui

import androidx.activity.ComponentActivity

open class BaseActivity : ComponentActivity()
