// Stand-in for the Mapbox Maps SDK's point annotations (not served here): each annotation is an
// ImageView on the map view showing its style image; a click on it goes to the click listeners.
package com.mapbox.maps.plugin.annotation.generated

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.gson.JsonElement
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

fun interface OnPointAnnotationClickListener {
    fun onAnnotationClick(annotation: PointAnnotation): Boolean
}

class PointAnnotation internal constructor(val point: Point, val iconImage: String?, private val data: JsonElement?) {
    fun getData() = data
}

class PointAnnotationOptions {
    internal var point: Point? = null
    internal var iconImage: String? = null
    internal var data: JsonElement? = null
    internal var iconSize = 1.0

    fun withPoint(point: Point) = apply { this.point = point }
    fun withIconImage(iconImage: String) = apply { this.iconImage = iconImage }
    fun withData(data: JsonElement) = apply { this.data = data }
    fun withIconSize(iconSize: Double) = apply { this.iconSize = iconSize }
}

class PointAnnotationManager internal constructor(private val mapView: MapView) {
    private val clickListeners = mutableListOf<OnPointAnnotationClickListener>()
    private val views = mutableListOf<View>()

    fun create(option: PointAnnotationOptions): PointAnnotation {
        val annotation = PointAnnotation(option.point!!, option.iconImage, option.data)
        val bitmap = mapView.getMapboxMap().style.images[option.iconImage]
        val view = ImageView(mapView.context).apply {
            setImageBitmap(bitmap)
            scaleType = ImageView.ScaleType.FIT_CENTER
            tag = annotation
            setOnClickListener { clickListeners.any { it.onAnnotationClick(annotation) } }
        }
        val size = { pixels: Int? -> ((pixels ?: 0) * option.iconSize).toInt() }
        // Annotations here are child views that tests can find and click through the view tree;
        // the Mapbox SDK draws point annotations in a map layer, not as views.
        mapView.addView(view, FrameLayout.LayoutParams(size(bitmap?.width), size(bitmap?.height)))
        views.add(view)
        return annotation
    }

    fun deleteAll() {
        views.forEach { mapView.removeView(it) }
        views.clear()
    }

    fun addClickListener(listener: OnPointAnnotationClickListener) = clickListeners.add(listener)
}

fun AnnotationPlugin.createPointAnnotationManager() = PointAnnotationManager(mapView)
