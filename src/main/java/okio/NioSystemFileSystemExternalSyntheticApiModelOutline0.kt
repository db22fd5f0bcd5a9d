/*
 * Builds a RadialGradient shader from two circles, long-encoded colors, optional stops and a tile
 * mode in one static call.
 */
package okio

import android.graphics.RadialGradient
import android.graphics.Shader

// Outlined constructor call for the RadialGradient overload that takes long colors.
object `NioSystemFileSystem$$ExternalSyntheticApiModelOutline0` {
    /**
     * JvmStatic makes m a real static method, so Java callers invoke it without going through
     * INSTANCE.
     */
    @JvmStatic
    fun m(
        startX: Float,
        startY: Float,
        startRadius: Float,
        endX: Float,
        endY: Float,
        endRadius: Float,
        colors: LongArray,
        stops: FloatArray?,
        tileMode: Shader.TileMode
    ): RadialGradient {
        // A null stops array spreads the colors evenly; a non-null one must match colors in
        // length.
        return RadialGradient(startX, startY, startRadius, endX, endY, endRadius, colors, stops, tileMode)
    }
}
