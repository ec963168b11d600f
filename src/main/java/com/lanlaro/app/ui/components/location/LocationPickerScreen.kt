package com.lanlaro.app.ui.components.location

import androidx.compose.runtime.Composable

@Composable
fun LocationPickerScreen(
    initialLat: Double,
    initialLon: Double,
    onLocationSelected: (Double, Double) -> Unit,
    onBack: () -> Unit,
) {
    TODO("issue 6")
}
