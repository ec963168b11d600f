package com.lanlaro.app.ui.screens

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter

/** The link a user's QR code holds; scanning it opens their profile (see SocialRoutesTextHandler). */
fun profileLink(username: String) = "https://messenger.example/u/@$username"

/** A black-on-white QR code of [text], [size] pixels square. */
internal fun qrBitmap(text: String, size: Int): Bitmap {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    val pixels = IntArray(size * size) { i -> if (matrix[i % size, i / size]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt() }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}

/** The text of the QR code in [bitmap]; null when it shows none. */
internal fun decodeQr(bitmap: Bitmap): String? {
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
    // A photo is searched for the code. Some clean codes (a screenshot, as qrBitmap draws them) escape that search,
    // so the whole picture is then read as the code.
    return listOf(DecodeHintType.TRY_HARDER, DecodeHintType.PURE_BARCODE).firstNotNullOfOrNull { hint ->
        try {
            QRCodeReader().decode(image, mapOf(hint to true)).text
        } catch (_: ReaderException) {
            null
        }
    }
}
