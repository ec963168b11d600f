/*
 * Routes each attach option the user picks in the chat to its next step: a system picker or camera
 * launch, a permission request, or a flag that shows a sheet or recorder. Results leave through
 * shared Compose state: the camera URI, a loading flag and coordinates for location, and snackbar
 * text with an optional retry action. Location can finish asynchronously, and locationLoading
 * marks a fetch in progress until a finishing path clears it.
 */
package com.lanlaro.app.ui.navigation.routes

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.lanlaro.app.ui.components.AttachOption
import com.pandatalk.app.debug.R
import java.io.File

/**
 * AttachOptionHandler — invoked with the attach option the user picked.
 *
 * Launches the correct action for each AttachOption type.
 */
internal class AttachOptionHandler(
    private val albumLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, *>,
    private val photoLauncher: ManagedActivityResultLauncher<String, *>,
    private val chatContext: Context,
    private val cameraLauncher: ManagedActivityResultLauncher<Uri, *>,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, *>,
    private val fileLauncher: ManagedActivityResultLauncher<Array<String>, *>,
    private val locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, *>,
    private val videoNotePermissionLauncher: ManagedActivityResultLauncher<Array<String>, *>,
    private val cameraPhotoUri: MutableState<Uri?>,
    private val locationLoading: MutableState<Boolean>,
    private val pendingLocationCoords: MutableState<Pair<Double, Double>?>,
    private val snackbarError: MutableState<String?>,
    private val snackbarRetry: MutableState<(() -> Unit)?>,
    private val showPaymentSheet: MutableState<Boolean>,
    private val showVideoNoteRecorder: MutableState<Boolean>,
    private val showContactPicker: MutableState<Boolean>,
) : (AttachOption) -> Unit {

    /**
     * Dispatches on the option, and any AttachOption value not listed is a no-op. Nothing is
     * returned, so callers see the effects only through the launchers' results and the state
     * holders.
     */
    override fun invoke(option: AttachOption) {
        val context = chatContext
        when (option) {
            AttachOption.GALLERY -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    albumLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
                } else {
                    photoLauncher.launch("image/*")
                }
            }

            AttachOption.CAMERA -> {
                // Putting the current epoch milliseconds in the name gives each capture its own
                // file in the cache directory instead of overwriting an earlier shot.
                val imageFile = File(context.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
                // The authority must match a FileProvider declared for this package with the cache
                // directory among its paths; otherwise getUriForFile throws
                // IllegalArgumentException.
                val imageUri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    imageFile
                )
                // Stored before the permission check, so the same URI is held in shared state
                // whether the camera launches now or only after the permission request.
                cameraPhotoUri.value = imageUri
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    cameraLauncher.launch(imageUri)
                } else {
                    cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                }
            }

            AttachOption.FILE -> {
                fileLauncher.launch(arrayOf("*/*"))
            }

            AttachOption.LOCATION -> {
                val fineGranted = ContextCompat.checkSelfPermission(
                    context, Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                val coarseGranted = ContextCompat.checkSelfPermission(
                    context, Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                // Either location permission is enough to try a lookup.
                if (fineGranted || coarseGranted) {
                    // Set before any lookup so awaitLocationTimeout can see that a fetch is
                    // pending. Each path below that ends the fetch sets it back to false.
                    locationLoading.value = true
                    val lm = context.getSystemService(
                        Context.LOCATION_SERVICE
                    ) as LocationManager
                    try {
                        // Prefers a cached GPS fix and falls back to the network provider's cached
                        // fix. This returns at once and does not wait for a new fix.
                        val lastKnown = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                            ?: lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                        if (lastKnown != null) {
                            pendingLocationCoords.value = Pair(lastKnown.latitude, lastKnown.longitude)
                            locationLoading.value = false
                        } else {
                            // With no cached fix, one new fix is requested, from GPS if it is
                            // enabled and otherwise from the network provider.
                            val provider =
                                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) LocationManager.GPS_PROVIDER
                                else LocationManager.NETWORK_PROVIDER
                            // The callbacks run on the main looper, so the Compose state writes
                            // inside them happen on the main thread.
                            lm.requestSingleUpdate(provider, object : LocationListener {
                                override fun onLocationChanged(loc: Location) {
                                    // The flag check stops a fix that arrives after the fetch
                                    // ended, for example after the timeout fallback set
                                    // coordinates, from overwriting them.
                                    if (locationLoading.value) {
                                        pendingLocationCoords.value = Pair(loc.latitude, loc.longitude)
                                        locationLoading.value = false
                                    }
                                }

                                override fun onProviderEnabled(provider: String) {}

                                // Reports the location as unavailable only while the fetch is
                                // still pending. Retry is set to null, so the snackbar offers no
                                // retry action.
                                override fun onProviderDisabled(provider: String) {
                                    if (locationLoading.value) {
                                        locationLoading.value = false
                                        snackbarError.value = chatContext.getString(R.string.location_unavailable)
                                        snackbarRetry.value = null
                                    }
                                }

                                @Deprecated("Deprecated in API 29")
                                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                            }, Looper.getMainLooper())
                        }
                    } catch (_: Exception) {
                        // Any exception from the lookup or the update request, such as a
                        // SecurityException, ends loading and shows the same unavailable message
                        // as a disabled provider.
                        locationLoading.value = false
                        snackbarError.value = context.getString(R.string.location_unavailable)
                        snackbarRetry.value = null
                    }
                } else {
                    // Only asks for the permissions and does not start a location lookup.
                    locationPermissionLauncher.launch(
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                        )
                    )
                }
            }

            AttachOption.CONTACT -> {
                showContactPicker.value = true
            }

            AttachOption.PAYMENT -> {
                showPaymentSheet.value = true
            }

            AttachOption.VIDEO_NOTE -> {
                // The recorder needs both CAMERA and RECORD_AUDIO, so this flag is true only when
                // both are granted. Otherwise both permissions are requested together.
                val cameraGranted = ContextCompat.checkSelfPermission(
                    context, Manifest.permission.CAMERA,
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                if (cameraGranted) {
                    showVideoNoteRecorder.value = true
                } else {
                    videoNotePermissionLauncher.launch(
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                        )
                    )
                }
            }

            else -> Unit
        }
    }
}
