/*
 * Treats the screen as small when its current width is 320dp or less.
 */
package com.avast.android.ui.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

@Composable
fun isSmallScreen(): Boolean = LocalConfiguration.current.screenWidthDp.dp <= 320.dp
