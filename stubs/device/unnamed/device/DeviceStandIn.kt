/*
 * Stands in for the phone's media stack as a whole: install registers the media store stand-in
 * for the "media" authority. The codec, extractor, muxer and retriever stand-ins are shadows
 * registered for every Robolectric run in src/test/resources/robolectric.properties.
 */
package unnamed.device

import android.content.Context
import android.content.pm.ProviderInfo
import android.provider.MediaStore
import org.robolectric.shadows.ShadowContentResolver

object DeviceStandIn {
    @JvmStatic
    @JvmOverloads
    fun install(context: Context, provider: MediaStoreStandIn = MediaStoreStandIn()) {
        provider.attachInfo(context, ProviderInfo().apply { authority = MediaStore.AUTHORITY })
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider)
    }
}
