package com.lanlaro.app.ui.screens

import _COROUTINE._BOUNDARY
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.work.WorkManager
import coil.decode.DecodeUtils
import coil.size.Dimension
import coil.util._Lifecycles
import coil.util._Logs
import com.lanlaro.app.ui.theme.ColorKt
import com.pandatalk.app.debug.R
import kotlin.ResultKt
import kotlin.TuplesKt
import kotlin.time.DurationKt
import okhttp3.logging.Utf8Kt

// Shared composable bodies of the chat screen; classId picks which icon or text is drawn.
internal class ChatScreenLambda1(val classId: Int) : Function2<Composer, Int, Unit> {
   /**
    * Runs once per composition pass. stringResource and the color scheme are read inside the
    * branch that draws, so a skipped pass reads neither.
    */
   override fun invoke(composer: Composer, changed: Int) {
      val companion = Modifier.Companion
      // The skip test masks changed with 0xb, keeping bit 0 (forced recomposition) plus bits 1 and
      // 3. Only the exact value 2 allows skipping, so a set force bit always redraws even while
      // composer.skipping is true. Every branch repeats this check.
      when (classId) {
         0 -> {
            // Nothing changed and skipping is allowed: reuse the previous content.
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               // Mask 4 (bit 2) leaves the modifier at its default, so this icon keeps the default
               // size rather than the fixed 20, 18 or 16 used elsewhere. The tint is read from the
               // color scheme on each pass, so a theme change is picked up.
               IconKt.Icon_ww6aTOc(_BOUNDARY.getClose(), ResultKt.stringResource(R.string.exit_selection, composer), null, composer.consume(ColorSchemeKt.LocalColorScheme).onBackground, composer, 0, 4)
            }
         }
         1 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               // 432 sets bits 4 to 5 and 7 to 8, marking the null description and the fixed
               // modifier as static. Mask 8 (bit 3) leaves the tint at its default, so the 0L is
               // ignored.
               IconKt.Icon_ww6aTOc(ResultKt.getGroup(), null, SizeKt.size_3ABfNKs(companion, 20f), 0L, composer, 432, 8)
            }
         }
         2 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               // The last argument is a defaults bitmask. 131070 is 0x1FFFE, which sets bits 1 to
               // 16, so every argument after the text takes its default. The 0L and null values
               // passed here are then ignored.
               TextKt.Text__4IGK_g(ResultKt.stringResource(R.string.menu_new_channel, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            }
         }
         3 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               IconKt.Icon_ww6aTOc(DurationKt.getCampaign(), null, SizeKt.size_3ABfNKs(companion, 20f), 0L, composer, 432, 8)
            }
         }
         4 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               TextKt.Text__4IGK_g(ResultKt.stringResource(R.string.search_in_chat, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            }
         }
         5 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               IconKt.Icon_ww6aTOc(Utf8Kt.getSearch(), null, SizeKt.size_3ABfNKs(companion, 20f), 0L, composer, 432, 8)
            }
         }
         6 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               TextKt.Text__4IGK_g(ResultKt.stringResource(R.string.menu_video_call, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            }
         }
         7 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               // 384 marks only the modifier as static. The description comes from stringResource,
               // so it is left for the composer to compare.
               IconKt.Icon_ww6aTOc(Dimension.getVideocam(), ResultKt.stringResource(R.string.content_desc_video_call, composer), SizeKt.size_3ABfNKs(companion, 20f), 0L, composer, 384, 8)
            }
         }
         8 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               TextKt.Text__4IGK_g(ResultKt.stringResource(R.string.menu_shared_media, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            }
         }
         9 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               IconKt.Icon_ww6aTOc(_Lifecycles.getImage(), ResultKt.stringResource(R.string.content_desc_shared_media, composer), SizeKt.size_3ABfNKs(companion, 20f), 0L, composer, 384, 8)
            }
         }
         10 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               TextKt.Text__4IGK_g(ResultKt.stringResource(R.string.menu_clear_history, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            }
         }
         11 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               IconKt.Icon_ww6aTOc(_Lifecycles.getDelete(), ResultKt.stringResource(R.string.content_desc_delete, composer), SizeKt.size_3ABfNKs(companion, 20f), 0L, composer, 384, 8)
            }
         }
         12 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               TextKt.Text__4IGK_g(ResultKt.stringResource(R.string.action_disappearing, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            }
         }
         13 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               IconKt.Icon_ww6aTOc(_BOUNDARY.getTimer(), ResultKt.stringResource(R.string.action_disappearing, composer), SizeKt.size_3ABfNKs(companion, 20f), 0L, composer, 384, 8)
            }
         }
         14 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               IconKt.Icon_ww6aTOc(TuplesKt.getContentCopy(), ResultKt.stringResource(R.string.copy, composer), null, composer.consume(ColorSchemeKt.LocalColorScheme).onBackground, composer, 0, 4)
            }
         }
         15 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               TextKt.Text__4IGK_g(ResultKt.stringResource(R.string.menu_export_chat, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            }
         }
         16 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               IconKt.Icon_ww6aTOc(WorkManager.getDescription(), ResultKt.stringResource(R.string.content_desc_export_chat, composer), SizeKt.size_3ABfNKs(companion, 20f), 0L, composer, 384, 8)
            }
         }
         17 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               // 131066 is 131070 minus 4. That clears bit 2, so the third argument, the error
               // color read from the color scheme, is used instead of the default text color.
               TextKt.Text__4IGK_g(ResultKt.stringResource(R.string.menu_delete_chat, composer), null, composer.consume(ColorSchemeKt.LocalColorScheme).error, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066)
            }
         }
         18 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               // Mask 0 means every argument is supplied. This branch draws the same icon as 11
               // but tinted with the error color, to match the text in 17.
               IconKt.Icon_ww6aTOc(_Lifecycles.getDelete(), ResultKt.stringResource(R.string.content_desc_delete, composer), SizeKt.size_3ABfNKs(companion, 20f), composer.consume(ColorSchemeKt.LocalColorScheme).error, composer, 384, 0)
            }
         }
         19 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               TextKt.Text__4IGK_g(ResultKt.stringResource(R.string.join, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            }
         }
         20 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               // The description reuses the join string shown by the text in 19.
               IconKt.Icon_ww6aTOc(DecodeUtils.getNotifications(), ResultKt.stringResource(R.string.join, composer), SizeKt.size_3ABfNKs(companion, 20f), composer.consume(ColorSchemeKt.LocalColorScheme).primary, composer, 384, 0)
            }
         }
         21 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               TextKt.Text__4IGK_g(ResultKt.stringResource(R.string.btn_leave, composer), null, composer.consume(ColorSchemeKt.LocalColorScheme).error, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066)
            }
         }
         22 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               IconKt.Icon_ww6aTOc(DecodeUtils.getLogout(), ResultKt.stringResource(R.string.btn_leave, composer), SizeKt.size_3ABfNKs(companion, 20f), composer.consume(ColorSchemeKt.LocalColorScheme).error, composer, 384, 0)
            }
         }
         23 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               // Cases 23, 24 and 26 use 18 and case 28 uses 16. This branch and 24 differ only in
               // the description string, so changing one does not change the other.
               IconKt.Icon_ww6aTOc(_BOUNDARY.getClose(), ResultKt.stringResource(R.string.cancel_reply, composer), SizeKt.size_3ABfNKs(companion, 18f), composer.consume(ColorSchemeKt.LocalColorScheme).onSurfaceVariant, composer, 384, 0)
            }
         }
         24 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               IconKt.Icon_ww6aTOc(_BOUNDARY.getClose(), ResultKt.stringResource(R.string.content_desc_cancel_edit, composer), SizeKt.size_3ABfNKs(companion, 18f), composer.consume(ColorSchemeKt.LocalColorScheme).onSurfaceVariant, composer, 384, 0)
            }
         }
         25 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               IconKt.Icon_ww6aTOc(_Logs.getForward(), ResultKt.stringResource(R.string.forward, composer), null, composer.consume(ColorSchemeKt.LocalColorScheme).onBackground, composer, 0, 4)
            }
         }
         26 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               IconKt.Icon_ww6aTOc(_BOUNDARY.getClose(), ResultKt.stringResource(R.string.cancel, composer), SizeKt.size_3ABfNKs(companion, 18f), composer.consume(ColorSchemeKt.LocalColorScheme).onSurfaceVariant, composer, 384, 0)
            }
         }
         27 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               // Same icon as 25, but at 18 with the onPrimary tint and the send description.
               IconKt.Icon_ww6aTOc(_Logs.getForward(), ResultKt.stringResource(R.string.send, composer), SizeKt.size_3ABfNKs(companion, 18f), composer.consume(ColorSchemeKt.LocalColorScheme).onPrimary, composer, 384, 0)
            }
         }
         28 -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               IconKt.Icon_ww6aTOc(_BOUNDARY.getClose(), ResultKt.stringResource(R.string.cancel, composer), SizeKt.size_3ABfNKs(companion, 16f), composer.consume(ColorSchemeKt.LocalColorScheme).onSurfaceVariant, composer, 384, 0)
            }
         }
         else -> {
            if ((changed and 0xb) == 2 && composer.skipping) {
               composer.skipToGroupEnd()
            } else {
               // Every id other than 0 to 28 lands here, including negative ones. The tint is
               // SuccessGreen at 0.7 alpha, built by copy, so ColorKt.SuccessGreen itself stays
               // unchanged.
               IconKt.Icon_ww6aTOc(_BOUNDARY.getClose(), ResultKt.stringResource(R.string.content_desc_dismiss, composer), SizeKt.size_3ABfNKs(companion, 16f), Color.`copy_wmQWz5c$default`(ColorKt.SuccessGreen, 0.7F), composer, 384, 0)
            }
         }
      }
   }

   /**
    * Each instance only carries its classId and holds no other state, so one shared instance per
    * id is enough. Callers pick a body by choosing the field.
    */
   companion object {
      @JvmField val INSTANCE: ChatScreenLambda1 = ChatScreenLambda1(0)
      @JvmField val `INSTANCE$1`: ChatScreenLambda1 = ChatScreenLambda1(1)
      @JvmField val `INSTANCE$2`: ChatScreenLambda1 = ChatScreenLambda1(2)
      @JvmField val `INSTANCE$3`: ChatScreenLambda1 = ChatScreenLambda1(3)
      @JvmField val `INSTANCE$4`: ChatScreenLambda1 = ChatScreenLambda1(4)
      @JvmField val `INSTANCE$5`: ChatScreenLambda1 = ChatScreenLambda1(5)
      @JvmField val `INSTANCE$6`: ChatScreenLambda1 = ChatScreenLambda1(6)
      @JvmField val `INSTANCE$7`: ChatScreenLambda1 = ChatScreenLambda1(7)
      @JvmField val `INSTANCE$8`: ChatScreenLambda1 = ChatScreenLambda1(8)
      @JvmField val `INSTANCE$9`: ChatScreenLambda1 = ChatScreenLambda1(9)
      @JvmField val `INSTANCE$10`: ChatScreenLambda1 = ChatScreenLambda1(10)
      @JvmField val `INSTANCE$11`: ChatScreenLambda1 = ChatScreenLambda1(11)
      @JvmField val `INSTANCE$12`: ChatScreenLambda1 = ChatScreenLambda1(12)
      @JvmField val `INSTANCE$13`: ChatScreenLambda1 = ChatScreenLambda1(13)
      @JvmField val `INSTANCE$14`: ChatScreenLambda1 = ChatScreenLambda1(14)
      @JvmField val `INSTANCE$15`: ChatScreenLambda1 = ChatScreenLambda1(15)
      @JvmField val `INSTANCE$16`: ChatScreenLambda1 = ChatScreenLambda1(16)
      @JvmField val `INSTANCE$17`: ChatScreenLambda1 = ChatScreenLambda1(17)
      @JvmField val `INSTANCE$18`: ChatScreenLambda1 = ChatScreenLambda1(18)
      @JvmField val `INSTANCE$19`: ChatScreenLambda1 = ChatScreenLambda1(19)
      @JvmField val `INSTANCE$20`: ChatScreenLambda1 = ChatScreenLambda1(20)
      @JvmField val `INSTANCE$21`: ChatScreenLambda1 = ChatScreenLambda1(21)
      @JvmField val `INSTANCE$22`: ChatScreenLambda1 = ChatScreenLambda1(22)
      @JvmField val `INSTANCE$23`: ChatScreenLambda1 = ChatScreenLambda1(23)
      @JvmField val `INSTANCE$24`: ChatScreenLambda1 = ChatScreenLambda1(24)
      @JvmField val `INSTANCE$25`: ChatScreenLambda1 = ChatScreenLambda1(25)
      @JvmField val `INSTANCE$26`: ChatScreenLambda1 = ChatScreenLambda1(26)
      @JvmField val `INSTANCE$27`: ChatScreenLambda1 = ChatScreenLambda1(27)
      @JvmField val `INSTANCE$28`: ChatScreenLambda1 = ChatScreenLambda1(28)
      /**
       * 29 has no case of its own and is drawn by the else branch.
       */
      @JvmField val `INSTANCE$29`: ChatScreenLambda1 = ChatScreenLambda1(29)
   }
}
