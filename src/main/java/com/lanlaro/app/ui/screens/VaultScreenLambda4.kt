/*
 * Draws one short text label picked by a fixed index. Each instance stores its index when built,
 * and calling it with a RowScope during composition looks up a string resource and a style for
 * that index, then emits one Text. The companion holds one shared instance for each index from 0
 * to 18, and callers reuse these. Colors come from the enclosing MaterialTheme.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pandatalk.app.debug.R

/**
 * index picks the branch in invoke and never changes, so an instance always draws the same label.
 */
class VaultScreenLambda4(private val index: Int) {
    companion object {
        val instance1 = VaultScreenLambda4(1)
        val instance2 = VaultScreenLambda4(2)
        val instance3 = VaultScreenLambda4(3)
        val instance4 = VaultScreenLambda4(4)
        val instance5 = VaultScreenLambda4(5)
        val instance6 = VaultScreenLambda4(6)
        val instance7 = VaultScreenLambda4(7)
        val instance8 = VaultScreenLambda4(8)
        val instance9 = VaultScreenLambda4(9)
        val instance10 = VaultScreenLambda4(10)
        val instance11 = VaultScreenLambda4(11)
        val instance12 = VaultScreenLambda4(12)
        /**
         * instance0 is declared after instance12, but each value stands alone, so the order
         * changes nothing.
         */
        val instance0 = VaultScreenLambda4(0)
        val instance13 = VaultScreenLambda4(13)
        val instance14 = VaultScreenLambda4(14)
        val instance15 = VaultScreenLambda4(15)
        val instance16 = VaultScreenLambda4(16)
        val instance17 = VaultScreenLambda4(17)
        val instance18 = VaultScreenLambda4(18)
    }

    /**
     * This must run in a composable context, because stringResource and MaterialTheme read
     * composition locals.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        // Some indices share a string but differ in color: 10 and 14 draw cancel in primary, while
        // 2, 3, 7 and 12 use onSurfaceVariant. Any index not listed, such as 18 or a negative
        // value, falls to the last branch.
        when (index) {
            0 -> Text(stringResource(R.string.retry))
            1 -> Text(stringResource(R.string.reset_encryption_confirm), color = MaterialTheme.colorScheme.error)
            2 -> Text(stringResource(R.string.cancel), color = MaterialTheme.colorScheme.onSurfaceVariant)
            3 -> Text(stringResource(R.string.cancel), color = MaterialTheme.colorScheme.onSurfaceVariant)
            4 -> Text(stringResource(R.string.ok), color = MaterialTheme.colorScheme.primary)
            5 -> Text(stringResource(R.string.close), color = MaterialTheme.colorScheme.primary)
            6 -> Text(stringResource(R.string.btn_block), color = MaterialTheme.colorScheme.error)
            7 -> Text(stringResource(R.string.cancel), color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Branches 8, 15, 16, 17 and the last one set size, weight or padding but no color, so
            // Text takes its default color.
            8 -> Text(stringResource(R.string.btn_unlock), fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(horizontal = 24.dp, vertical = 4.dp))
            9 -> Text(stringResource(R.string.load_more), color = MaterialTheme.colorScheme.primary)
            10 -> Text(stringResource(R.string.cancel), color = MaterialTheme.colorScheme.primary)
            11 -> Text(stringResource(R.string.add), color = MaterialTheme.colorScheme.primary)
            12 -> Text(stringResource(R.string.cancel), color = MaterialTheme.colorScheme.onSurfaceVariant)
            13 -> Text(stringResource(R.string.delete), color = MaterialTheme.colorScheme.error)
            14 -> Text(stringResource(R.string.cancel), color = MaterialTheme.colorScheme.primary)
            15 -> Text(stringResource(R.string.btn_setup_pin), fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(horizontal = 24.dp, vertical = 4.dp))
            16 -> Text(stringResource(R.string.btn_create_account), fontSize = 16.sp, fontWeight = FontWeight.Bold)
            17 -> Text(stringResource(R.string.btn_sign_in), fontSize = 16.sp, fontWeight = FontWeight.Bold)
            else -> Text(stringResource(R.string.quick_register_continue), fontWeight = FontWeight.Bold)
        }
    }
}
