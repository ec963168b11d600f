/*
 * Plain JUnit checks, without a Robolectric runner, of three pure helpers: the password checklist,
 * avatar validation and the version comparison used by update checks.
 */
package com.lanlaro.app

import com.lanlaro.app.data.UpdateChecker
import com.lanlaro.app.ui.screens.AVATAR_MAX_BYTES
import com.lanlaro.app.ui.screens.AvatarProblem
import com.lanlaro.app.ui.screens.avatarProblem
import com.lanlaro.app.ui.screens.passwordChecks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules under the account jobs: password checklist, avatar checks, update versions. */
class SettingsRulesTest {
    @Test
    fun passwordChecklist() {
        val weak = passwordChecks("abc", "abd")
        // abc has no upper case and no digit, is too short and differs from abd, so only the
        // lower-case check passes.
        assertEquals(listOf(false, false, true, false, false), listOf(weak.minLength, weak.hasUpper, weak.hasLower, weak.hasNumber, weak.matches))
        // A password that meets every rule still fails allMet when the confirmation differs.
        assertFalse(passwordChecks("Abcdefg1", "Abcdefg2").allMet)
        assertTrue(passwordChecks("Abcdefg1", "Abcdefg1").allMet)
    }

    @Test
    fun avatarChecksFormatThenSizeThenDimensions() {
        val png = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47)
        val jpeg = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte())
        val webp = "RIFF\u0000\u0000\u0000\u0000WEBP".toByteArray(Charsets.ISO_8859_1)
        // Format is checked before size: a header that is not accepted fails on format even when
        // the size is also over the limit, while a png header over AVATAR_MAX_BYTES fails on size.
        assertEquals(AvatarProblem.FORMAT, avatarProblem("GIF89a".toByteArray(), AVATAR_MAX_BYTES + 1, 10, 10))
        assertEquals(AvatarProblem.SIZE, avatarProblem(png, AVATAR_MAX_BYTES + 1, 10, 10))
        // Dimensions are checked last. A width of 99 and a height of 8001 fail, while exactly
        // AVATAR_MAX_BYTES at 100 by 8000 passes, so all three limits are inclusive.
        assertEquals(AvatarProblem.DIMENSIONS, avatarProblem(jpeg, 1000, 99, 500))
        assertEquals(AvatarProblem.DIMENSIONS, avatarProblem(webp, 1000, 500, 8001))
        assertEquals(null, avatarProblem(webp, AVATAR_MAX_BYTES, 100, 8000))
    }

    @Test
    fun newerVersionComparesPartsAsNumbers() {
        // Parts are compared as numbers, so 1.10 is newer than 1.9 and 1.2 is not newer than 1.10.
        // 2.0.1 is newer than 2.0, but 2.0 is not newer than 2.0.0.
        assertTrue(UpdateChecker.isNewerVersion("1.10", "1.9"))
        assertTrue(UpdateChecker.isNewerVersion("2.0.1", "2.0"))
        assertFalse(UpdateChecker.isNewerVersion("2.0", "2.0.0"))
        assertFalse(UpdateChecker.isNewerVersion("1.2", "1.10"))
    }
}
