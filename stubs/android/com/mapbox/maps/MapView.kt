// Stand-in for the Mapbox Maps SDK's map view (a renderer, not served here): no tiles and no
// projection. Annotations show as child views, spread over the view by their coordinates.
package com.mapbox.maps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation

class MapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val mapboxMap = MapboxMap()

    init {
        setBackgroundColor(Color.rgb(228, 239, 217))
    }

    fun getMapboxMap() = mapboxMap

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val children = (0 until childCount).map { getChildAt(it) }
        val points = children.mapNotNull { (it.tag as? PointAnnotation)?.point }
        // No FrameLayout layout runs, so children without an annotation tag are never placed,
        // unlike in the Mapbox view.
        if (points.isEmpty()) return
        fun share(value: Double, values: List<Double>) =
            if (values.max() > values.min()) (value - values.min()) / (values.max() - values.min()) else 0.5
        for (child in children) {
            val point = (child.tag as? PointAnnotation)?.point ?: continue
            val x = (share(point.longitude(), points.map { it.longitude() }) * (width - child.measuredWidth)).toInt()
            val y = ((1 - share(point.latitude(), points.map { it.latitude() })) * (height - child.measuredHeight)).toInt()
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
        }
    }
}

class MapboxMap internal constructor() {
    private val mapLoadedCallbacks = mutableListOf<() -> Unit>()
    internal val style = Style()

    /** The camera that easeTo set last. */
    var cameraState: CameraOptions = CameraOptions.Builder().build()
        internal set

    fun subscribeMapLoaded(callback: () -> Unit) {
        mapLoadedCallbacks.add(callback)
    }

    /** Hands the style to onStyleLoaded, then tells the map-loaded subscribers. */
    fun loadStyle(styleUri: String, onStyleLoaded: (Style) -> Unit) {
        // Calls onStyleLoaded and then every map-loaded subscriber at once, inside loadStyle, and
        // ignores styleUri; the Mapbox SDK loads the style asynchronously.
        onStyleLoaded(style)
        mapLoadedCallbacks.forEach { it() }
    }
}

class Style internal constructor() {
    internal val images = HashMap<String, Bitmap>()

    fun addImage(imageId: String, bitmap: Bitmap) {
        images[imageId] = bitmap
    }
}

class CameraOptions private constructor(val center: Point?, val zoom: Double?) {
    class Builder {
        private var center: Point? = null
        private var zoom: Double? = null

        fun center(center: Point?) = apply { this.center = center }
        fun zoom(zoom: Double?) = apply { this.zoom = zoom }
        fun build() = CameraOptions(center, zoom)
    }
}
