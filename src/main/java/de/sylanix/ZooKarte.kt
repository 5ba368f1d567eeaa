/*
 * Shows the zoo's points of interest both as Mapbox markers and as a searchable, alphabetically
 * indexed list inside a ViewSwitcher, with a bottom sheet for details and a multi-choice category
 * filter. onCreate copies the POI and category records from CustomApplication, and onViewCreated
 * wires the list, the search box and the map. When the map has loaded, the markers are built and
 * each POI is indexed by its "_autoId" in three maps that share those keys. The category filter
 * later deletes every marker and rebuilds only the matching ones from those stored options, so it
 * depends on the map-loaded step having run first.
 */
package de.sylanix

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import android.widget.ViewSwitcher

import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager

import de.tellavio.DialogHelper
import de.tellavio.MultiSelectCallback
import de.vmapit.gba.GbaFragment
import de.vmapit.gba.component.map.MapLinkActivity

import fastscroll.app.fastscrollalphabetindex.AlphabetIndexFastScrollRecyclerView

class ZooKarte : GbaFragment() {

    private var toggleItem: MenuItem? = null
    private var categoryItem: MenuItem? = null

    private var searchView: SearchView? = null

    private lateinit var poiListAdapter: MapBoxPoiListAdapter

    private lateinit var mapView: MapView
    private lateinit var poiListView: AlphabetIndexFastScrollRecyclerView


    private lateinit var manager: PointAnnotationManager
    private var viewSwitcher: ViewSwitcher? = null

    /**
     * Set to null when the detail sheet is destroyed.
     */
    private var selectedSymbol: Any? = null
    /**
     * POI records copied from the application; each is expected to hold Double "lat" and "lng" and
     * a "name", with optional "preview", "detail", "marker", "category" and "_autoId".
     */
    private val rawData = mutableListOf<Map<*, *>>()
    private val categoryData = mutableListOf<Map<*, *>>()
    /**
     * Category id to number of POIs in it, e.g. POIs with categories "3", "3" and "7" give {3=2,
     * 7=1}; the filter dialog lists only ids found here.
     */
    private val categoryCountMap = HashMap<Int, Int>()

    /**
     * These three maps are filled together for each POI that has an "_autoId", so they always
     * share the same keys.
     */
    private val poiDataByAutoId = HashMap<Int, Map<*, *>>()
    private val poiCategoriesByAutoId = HashMap<Int, List<Int>>()

    private val poiSymbolOptions = HashMap<Int, PointAnnotationOptions>()

    /**
     * setHasOptionsMenu is what makes the fragment's onCreateOptionsMenu run and add the toggle
     * and category items.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as CustomApplication).apply {
            // Adds the application's entries to this fragment's own lists once per instance; a
            // recreated view reuses them without copying again.
            this@ZooKarte.rawData.addAll(this.rawData)
            this@ZooKarte.categoryData.addAll(this.categoryData)
        }
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {


        // The layout must provide mapBoxSwitcher, mapView, poiList and pinSearch, and the switcher
        // child mapBoxMapView that showNextView checks.
        return inflater.inflate(R.layout.mapbox_map_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewSwitcher = view.findViewById(R.id.mapBoxSwitcher)
        mapView = view.findViewById(R.id.mapView)
        poiListView = view.findViewById(R.id.poiList)
        val layoutManager = LinearLayoutManager(activity)
        poiListView.layoutManager = layoutManager
        poiListView.isClickable = true

        // Colours for the alphabet fast-scroll bar beside the list.
        poiListView.setIndexBarColor("#f8e2b9")
        poiListView.setIndexBarTextColor("#722b3f")

        poiListAdapter = MapBoxPoiListAdapter(
            MapBoxPoiDiffCallback(),
            object : MapBoxPoiListAdapter.ItemClickListener {
                override fun onMarkerClicked(poi: Map<*, *>) {
                    // Called from a list row, so showNextView switches to the map and its toggle
                    // icon before the camera moves there.
                    showNextView()
                    // The casts throw if "lat" or "lng" is missing or is not a Double.
                    val lat = poi["lat"] as Double
                    val lng = poi["lng"] as Double

                    // Zoom 20 brings the camera very close to the POI, and the move is animated
                    // over 800 ms.
                    val cameraPosition = CameraOptions.Builder()
                        .center(Point.fromLngLat(lng, lat))
                        .zoom(20.0)
                        .build()
                    val animationOptions = MapAnimationOptions.Builder().duration(800).build()
                    mapView.getMapboxMap().easeTo(cameraPosition, animationOptions)
                    showDetailDialog(
                        poi["name"].toString(),
                        poi["preview"]?.toString(),
                        poi["detail"]?.toString()
                    )



                }

                // Same flow as a marker tap in the row: switch to the map, fly to the POI and open
                // its detail sheet.
                override fun onTextClicked(poi: Map<*, *>) {
                    showNextView()
                    val lat = poi["lat"] as Double
                    val lng = poi["lng"] as Double

                    val cameraPosition = CameraOptions.Builder()
                        .center(Point.fromLngLat(lng, lat))
                        .zoom(20.0)
                        .build()
                    val animationOptions = MapAnimationOptions.Builder().duration(800).build()
                    mapView.getMapboxMap().easeTo(cameraPosition, animationOptions)

                    showDetailDialog(
                        poi["name"].toString(),
                        poi["preview"]?.toString(),
                        poi["detail"]?.toString()
                    )


                }

            })

        poiListView.adapter = poiListAdapter


        searchView = view.findViewById(R.id.pinSearch)
        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves the default submit handling to the SearchView; filtering
            // already happens as the text changes.
            override fun onQueryTextSubmit(query: String): Boolean {

                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Runs on every keystroke, including when the text is cleared.
                poiListAdapter.filter.filter(newText)
                return false
            }

        })


        // The listener is registered before loadStyle starts loading, so the load event is not
        // missed.
        mapView.getMapboxMap().subscribeMapLoaded {

            // A recreated view loads the map again, so the counts start anew.
            categoryCountMap.clear()

            val annotationApi = mapView.annotations
            val pointManager = annotationApi.createPointAnnotationManager()

            // Every POI gets one marker, but only POIs with an "_autoId" are indexed for the
            // category filter and can reappear after filtering.
            for (zooPOI in rawData) {

                // The JSON attached to a marker carries everything the click listener needs to
                // open the sheet: title, and image and link only when the POI has them.
                val json = JsonObject().apply {
                    addProperty("title", zooPOI["name"].toString())
                    if (zooPOI.containsKey("preview")) {
                        addProperty("image", zooPOI["preview"].toString())
                    }
                    if (zooPOI.containsKey("detail")) {
                        addProperty("link", zooPOI["detail"].toString())
                    }
                }
                // The name must match one of the images registered in loadStyle; "marker.png" is
                // the default icon.
                val symbolImage = if (zooPOI.containsKey("marker")) {
                    zooPOI["marker"].toString()
                } else {
                    "marker.png"
                }


                json.addProperty("category", "")
                val allCategories = mutableListOf<Int>()

                var categoryIndex = ""

                // POIs without a numeric category are simply not counted
                try {
                    // toString on a missing value yields "null", which toInt rejects, so such POIs
                    // land in the empty catch.
                    categoryIndex = zooPOI["category"].toString()
                    val categoryId = categoryIndex.toInt()
                    allCategories.add(categoryId)
                    if (!categoryCountMap.containsKey(categoryId)) {
                        categoryCountMap[categoryId] = 0
                    }

                    val count: Int = categoryCountMap[categoryId]!!
                    categoryCountMap[categoryId] = count + 1

                } catch (e: Throwable) {

                }


                val lat = zooPOI["lat"] as Double
                val lng = zooPOI["lng"] as Double
                // Icon size 0.5 draws each registered bitmap at half its size.
                val poiOption = PointAnnotationOptions()
                    .withPoint(Point.fromLngLat(lng, lat))
                    .withIconImage(symbolImage)
                    .withData(json)
                    .withIconSize(0.5)


                pointManager.create(poiOption)


                if (zooPOI.containsKey("_autoId")) {
                    // Casting to Number accepts both integer and floating-point ids from the
                    // parsed data.
                    val autoId: Int = (zooPOI["_autoId"] as Number).toInt()
                    json.addProperty("_id", autoId)
                    poiDataByAutoId[autoId] = zooPOI
                    poiCategoriesByAutoId[autoId] = allCategories
                    poiSymbolOptions[autoId] = poiOption
                } else {
                    println("!!!!!")
                }

            }

            // manager is lateinit and is set only here. A category filter confirmed before the map
            // has loaded finds no markers to delete.
            manager = pointManager

            // The adapter receives the full rawData as its complete list and also shows it
            // straight away.
            poiListAdapter.setFullList(rawData)
            poiListAdapter.submitList(rawData)



            // Each marker tap reads back the JSON stored on that annotation rather than looking
            // the POI up again.
            manager.addClickListener(OnPointAnnotationClickListener { it: PointAnnotation ->
                val itemJson = it.getData() as JsonObject
                // The title is always present because every marker's JSON gets one from the POI
                // name.
                val itemTitle = itemJson["title"].asString

                val itemImage = if (itemJson.has("image")) {
                    itemJson["image"].asString
                } else {
                    null
                }

                val itemLink = if (itemJson.has("link")) {
                    itemJson["link"].asString
                } else {
                    null
                }

                // Both fields come from the POI's optional preview and detail keys; a missing one
                // stays null, and the sheet then shows no image or no details button.
                showDetailDialog(itemTitle, itemImage, itemLink)

                // Returning true marks the click as handled.
                true
            })


        }

        // Every icon name a POI's "marker" value can use has to be added to the style here.
        mapView.getMapboxMap().loadStyle(
            "mapbox://styles/example/STYLE_ID_PLACEHOLDER"
        ) { style ->

                style.addImage(
                    "marker.png",
                    BitmapFactory.decodeResource(this@ZooKarte.resources, R.drawable.custom_marker),
                )

                style.addImage(
                    "elefant.png",
                    BitmapFactory.decodeResource(this@ZooKarte.resources, R.drawable.elefant),
                )
                style.addImage(
                    "affe.png",
                    BitmapFactory.decodeResource(this@ZooKarte.resources, R.drawable.affe)
                )
                style.addImage(
                    "baum.png",
                    BitmapFactory.decodeResource(this@ZooKarte.resources, R.drawable.baum)
                )

                style.addImage(
                    "besteck.png",
                    BitmapFactory.decodeResource(this@ZooKarte.resources, R.drawable.besteck)
                )

                style.addImage(
                    "dromedar.png",
                    BitmapFactory.decodeResource(this@ZooKarte.resources, R.drawable.dromedar)
                )

                style.addImage(
                    "gepard.png",
                    BitmapFactory.decodeResource(this@ZooKarte.resources, R.drawable.gepard)
                )
                style.addImage(
                    "giraffe.png",
                    BitmapFactory.decodeResource(this@ZooKarte.resources, R.drawable.giraffe)
                )
                style.addImage(
                    "hamster.png",
                    BitmapFactory.decodeResource(this@ZooKarte.resources, R.drawable.hamster)
                )
                style.addImage(
                    "kaenguru.png",
                    BitmapFactory.decodeResource(this@ZooKarte.resources, R.drawable.kaenguru)
                )
                style.addImage(
                    "meso.png",
                    BitmapFactory.decodeResource(this@ZooKarte.resources, R.drawable.meso)
                )

                style.addImage(
                    "papagei.png",
                    BitmapFactory.decodeResource(this@ZooKarte.resources, R.drawable.papagei)
                )
                style.addImage(
                    "rastplatz.png",
                    BitmapFactory.decodeResource(this@ZooKarte.resources, R.drawable.rastplatz)
                )
                style.addImage(
                    "schildkroete.png",
                    BitmapFactory.decodeResource(this@ZooKarte.resources, R.drawable.schildkroete)
                )
                style.addImage(
                    "shetty.png",
                    BitmapFactory.decodeResource(this@ZooKarte.resources, R.drawable.shetty)
                )
                style.addImage(
                    "wc.png",
                    BitmapFactory.decodeResource(this@ZooKarte.resources, R.drawable.wc)
                )


        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The toggle item starts with the search icon because the map is shown first.
        toggleItem = menu.add("Liste")
        toggleItem!!.apply {
            setIcon(R.drawable.search_black_24dp)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                showNextView()
                true
            }
        }


        // Opens the category dialog, whose counts are filled only after the map has loaded.
        categoryItem = menu.add("Kategorien")
        categoryItem!!.apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setIcon(R.drawable.sliders_h)
            setOnMenuItemClickListener {
                showCategoryFilter()
                true
            }
        }
    }

    // Toggles between map and list and updates the toggle icon accordingly
    private fun showNextView() {
        // The switcher has two children, so showNext alternates between map and list; the icon
        // then shows where the next tap leads. It needs the menu to exist, since it dereferences
        // toggleItem.
        viewSwitcher!!.showNext()
        if (viewSwitcher!!.currentView.id == R.id.mapBoxMapView) {
            toggleItem!!.setIcon(R.drawable.search_black_24dp)
        } else {
            toggleItem!!.setIcon(R.drawable.ic_map_black_24dp)
        }
    }

    // region: Marker Detail

    fun showDetailDialog(title: String, image: String?, link: String?) {

        // Either of image and link may be null; the listener resets selectedSymbol when the sheet
        // goes away and opens a page for the detail link.
        val dialog = MapSymbolBottomDialog(title, image, link, object :
            MapSymbolBottomDialog.SymbolBottomDialogListener {

            override fun onDestroy() {
                selectedSymbol = null
            }

            override fun openDetailPage(pageLink: String, title: String) {
                // MapLinkActivity receives the page link and title as extras under "link" and
                // "title".
                val intent = Intent(activity, MapLinkActivity::class.java)
                intent.putExtra("link", pageLink)
                intent.putExtra("title", title)
                startActivityForResult(intent, 0)
            }
        })
        dialog.show(
            requireActivity().supportFragmentManager,
            "actionSheet"
        )
    }

    // endregion: Marker Detail

    // region: Category Filter

    private fun updatePOIs(visibleItemKeys: MutableSet<Int>) {

        val newDataSet = mutableListOf<Map<*, *>?>()
        for (visibleItemKey in visibleItemKeys) {
            val symbolOption = poiSymbolOptions[visibleItemKey]
            manager.create(symbolOption!!)
            newDataSet.add(poiDataByAutoId[visibleItemKey])

        }

        poiListAdapter.submitList(newDataSet)
    }


    private val filteredSymbolOptions = mutableListOf<PointAnnotationOptions>()

    fun showCategoryFilter() {

        val categoryLabels = mutableListOf<String>()

        val categoryNums = mutableListOf<Int>()

        for (zooCategory in categoryData) {
            // A category is offered only if at least one POI counted for it, so categoryNums and
            // categoryLabels stay aligned by index: label at index i belongs to categoryNums[i].
            val categoryId = (zooCategory["_autoId"] as Double).toInt()
            val label = zooCategory["label"].toString()
            if (categoryCountMap.containsKey(categoryId)) {
                // A label gets its POI count appended, e.g. "label (2)".
                categoryLabels.add("$label (${categoryCountMap[categoryId]})")
                categoryNums.add(categoryId)
            }
        }

        val callback = object : MultiSelectCallback {
            override fun selected(
                materialDialog: MaterialDialog,
                selectedIndices: IntArray,
                items: List<CharSequence>
            ) {
                materialDialog.dismiss()
                // deleteAll clears every marker, including POIs without an "_autoId", which
                // updatePOIs cannot bring back.
                if (::manager.isInitialized) {
                    manager.deleteAll()
                }
                filteredSymbolOptions.clear()



                // Stores the chosen indices so the next dialog opens with the same boxes ticked.
                initialSelection.clear()
                val visibleItemIds = HashSet<Int>()
                for (index in selectedIndices) {
                    initialSelection.add(index)
                    val catId = categoryNums[index]


                    // A POI is shown if any selected category matches; the HashSet keeps a POI
                    // only once even if several chosen categories match it. Selecting nothing
                    // leaves an empty set, which clears both map and list.
                    for (poiId in poiCategoriesByAutoId.keys) {
                        val categoryList = poiCategoriesByAutoId[poiId]!!
                        if (categoryList.contains(catId)) {
                            visibleItemIds.add(poiId)
                        }
                    }
                }
                updatePOIs(visibleItemIds)
            }
        }


        // The labels include the counts, and initialSelection gives the boxes that start ticked.
        DialogHelper().showMultiChoiceDialog(
            activity,
            "Kategorien wählen",
            R.drawable.marker,
            "welche Kategorien sollen angezeigt werden ?",
            categoryLabels,
            initialSelection,
            "Filtern",
            callback
        )
    }


    /**
     * Indices into the dialog's label list from the last confirmed filter; empty until the first
     * one.
     */
    private val initialSelection = ArrayList<Int>()

    // endregion: Category Filter




}
