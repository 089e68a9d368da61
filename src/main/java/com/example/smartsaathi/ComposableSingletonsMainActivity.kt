/*
 * Holds ready-made button contents for Compose buttons. Each value is a @Composable RowScope
 * extension, so its children lay out in a row inside a button slot that supplies RowScope. Because
 * they are vals in an object, each label's lambda is built once and reused instead of being
 * rebuilt inside a caller. Label sizes run from 10.sp on the request, create and movies labels up
 * to 16.sp on the update label. The support, update and retry labels put a glyph or icon before
 * the text; the update label gets its gap from trailing blanks inside its first Text instead of a
 * Spacer.
 */
package com.example.smartsaathi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsMainActivity {
    internal val requestButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Request", fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }

    internal val createAppButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Create App", fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
    }

    /**
     * The colour is an ARGB literal with alpha 0xFF, so it is fully opaque, and it overrides the
     * button's content colour for this label only.
     */
    internal val moviesApiButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Movies API", color = Color(0xFFFF4081), fontSize = 10.sp, fontWeight = FontWeight.ExtraBold)
    }

    internal val contactSupportButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "\uD83D\uDCE7", fontSize = 15.sp)
        Spacer(Modifier.width(8.dp))
        Text("Contact Support", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }

    internal val updateNowButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "\uD83D\uDE80  ", fontSize = 16.sp)
        Text(
            text = "Update Now",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * With a null contentDescription, accessibility services announce only the Retry Now text; the
     * white icon and text need a dark button container to stay visible.
     */
    internal val retryNowButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Retry Now",
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }

    internal val retryNowButtonContentCopy: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )

        Spacer(Modifier.width(8.dp))

        Text(
            text = "Retry Now",
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
