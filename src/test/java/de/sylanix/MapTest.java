/*
 * Checks the map screen end to end on the 14 POIs the server supplies. Each test starts the app
 * afresh, then drives it through the map's marker views, the options menu, list rows and dialog
 * buttons. It asserts on markers, the bottom sheet, list rows and the map camera. The helpers read
 * state back from views: markers from their tags, and rows from the adapter's current list.
 */
package de.sylanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.internal.list.MultiChoiceDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.google.gson.JsonObject;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.vmapit.gba.MainActivity;
import de.vmapit.gba.component.map.MapLinkActivity;

/** The map, its markers and bottom sheet, the list, search, index and category filter. */
public class MapTest extends AppTestBase {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private MapView mapView;
    private RecyclerView list;

    @Before
    public void start() {
        controller = startApp();
        main = controller.get();
        mapView = main.findViewById(R.id.mapView);
        list = main.findViewById(R.id.poiList);
    }

    /**
     * Each child view of the map carries its PointAnnotation as its tag, in child order.
     */
    private List<PointAnnotation> markers() {
        List<PointAnnotation> markers = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            markers.add((PointAnnotation) mapView.getChildAt(i).getTag());
        }
        return markers;
    }

    /**
     * Clicks every marker whose data title matches, then settles so the bottom sheet appears.
     */
    private void tapMarker(String title) {
        for (int i = 0; i < mapView.getChildCount(); i++) {
            JsonObject data = (JsonObject) markers().get(i).getData();
            if (data.get("title").getAsString().equals(title)) {
                mapView.getChildAt(i).performClick();
            }
        }
        settle();
    }

    private View sheet() {
        return ((MapSymbolBottomDialog) main.getSupportFragmentManager().findFragmentByTag("actionSheet")).getView();
    }

    /**
     * Item 0 switches between map and list; item 1 opens the category dialog.
     */
    private void tapMenu(int index) {
        Menu menu = shadowOf(main).getOptionsMenu();
        ((MenuBuilder) menu).performItemAction(menu.getItem(index), 0);
        settle();
    }

    /**
     * Names as the adapter currently holds them, which reflects the search and category filters.
     */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (Object poi : ((MapBoxPoiListAdapter) list.getAdapter()).getCurrentList()) {
            names.add(((Map) poi).get("name").toString());
        }
        return names;
    }

    private RecyclerView.ViewHolder row(String name) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled into view and laid out first.
        list.scrollToPosition(rows().indexOf(name));
        settle();
        return list.findViewHolderForAdapterPosition(rows().indexOf(name));
    }

    @Test
    public void oneMarkerPerPoiWithItsIconAndData() {
        // 14 POIs give one marker each; the first is the elephant, with its own icon, an image and
        // an https detail link.
        assertEquals(14, mapView.getChildCount());
        PointAnnotation elefant = markers().get(0);
        assertEquals("elefant.png", elefant.getIconImage());
        assertEquals("Afrikanischer Elefant", ((JsonObject) elefant.getData()).get("title").getAsString());
        assertTrue(((JsonObject) elefant.getData()).has("image"));
        assertTrue(((JsonObject) elefant.getData()).get("link").getAsString().startsWith("https://"));
        // The last marker uses marker.png, and its view still has a drawable.
        assertEquals("marker.png", markers().get(13).getIconImage());
        assertNotNull(((ImageView) mapView.getChildAt(13)).getDrawable());
    }

    @Test
    public void markerTapOpensBottomSheetWithDetailsButton() {
        tapMarker("Giraffen");
        assertEquals("Giraffen", ((TextView) sheet().findViewById(R.id.marker_title)).getText().toString());
        assertEquals(View.VISIBLE, sheet().findViewById(R.id.showDetailsGroup).getVisibility());
        // A Glide target tag on the thumbnail shows that an image load was started.
        assertNotNull(sheet().findViewById(R.id.marker_thumb).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    @Test
    public void sheetClosesWhenTheScreenIsRecreated() {
        tapMarker("Giraffen");
        // After recreation the sheet is gone rather than restored.
        main = controller.recreate().get();
        settle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("actionSheet"));
    }

    @Test
    public void detailsButtonOpensThePageWithTitleAndBridge() {
        MapLinkActivity page = openPage(main);
        assertEquals("Afrikanischer Elefant", page.getSupportActionBar().getTitle().toString());
        assertEquals("https://de.wikipedia.org/wiki/Afrikanischer_Elefant", lastUrl(page));
        assertNotNull(bridge(page));
    }

    @Test
    public void listToggleSwitchesViewsAndIcon() {
        ViewSwitcher switcher = main.findViewById(R.id.mapBoxSwitcher);
        tapMenu(0);
        assertEquals(R.id.mapBoxListView, switcher.getCurrentView().getId());
        // In list mode the icon offers the map; back on the map it offers search.
        assertEquals(R.drawable.ic_map_black_24dp, toggleIcon());
        tapMenu(0);
        assertEquals(R.id.mapBoxMapView, switcher.getCurrentView().getId());
        assertEquals(R.drawable.search_black_24dp, toggleIcon());
    }

    private int toggleIcon() {
        return shadowOf(shadowOf(main).getOptionsMenu().getItem(0).getIcon()).getCreatedFromResId();
    }

    @Test
    public void listRowsSortedByNameWithTitleAndPreview() {
        tapMenu(0);
        assertEquals("Afrikanischer Elefant", rows().get(0));
        // Sorted with "Afrikanischer Elefant" first and the lowercase "zwergziegen" last of the
        // 14.
        assertEquals("zwergziegen", rows().get(13));
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Afrikanischer Elefant", ((TextView) first.itemView.findViewById(2131296900)).getText().toString());
        assertNotNull(first.itemView.findViewById(2131296899).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    @Test
    public void searchFiltersByNameAnyCaseAndClearRestores() {
        tapMenu(0);
        SearchView search = main.findViewById(R.id.pinSearch);
        search.setQuery("AFF", false);
        // Filtering may finish after setQuery returns, so the test polls the looper until the
        // count matches.
        waitFor(() -> rows().size() == 2);
        // "AFF" matches Berberaffen and Giraffen regardless of case.
        assertEquals(List.of("Berberaffen", "Giraffen"), rows());
        search.setQuery("", false);
        waitFor(() -> rows().size() == 14);
    }

    @Test
    public void indexBarScrollsToFirstNameWithTheLetter() {
        tapMenu(0);
        // Touch point at the right edge, in the middle of the seventh of 26 equal bands of the
        // list height; a 520 px list gives y = 6.5 × 520 / 26 = 130, and the assertion expects the
        // list to start at Geparden.
        float y = (6 + 0.5f) * list.getHeight() / 26;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 5, y, 0));
        settle();
        assertEquals(rows().indexOf("Geparden"), ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void rowTapShowsPoiOnMapWithSheet() {
        tapMenu(0);
        row("Papageien").itemView.findViewById(2131296900).performClick();
        settle();
        assertEquals(R.id.mapBoxMapView, ((ViewSwitcher) main.findViewById(R.id.mapBoxSwitcher)).getCurrentView().getId());
        // Tapping a row returns to the map, centres on the POI at zoom 20 (latitude 50.1926 for
        // Papageien) and opens its sheet.
        assertEquals(20.0, mapView.getMapboxMap().getCameraState().getZoom(), 0);
        assertEquals(50.1926, mapView.getMapboxMap().getCameraState().getCenter().latitude(), 0);
        assertEquals("Papageien", ((TextView) sheet().findViewById(R.id.marker_title)).getText().toString());
    }

    private MaterialDialog openCategories() {
        tapMenu(1);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Collects the non-empty texts of the view and its descendants, depth first.
     */
    private List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Taps the given visible rows, each toggling its check, then confirms with the positive
     * button.
     */
    private void choose(MaterialDialog dialog, int... rows) {
        for (int row : rows) {
            DialogListExtKt.getRecyclerView(dialog).getChildAt(row).performClick();
        }
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        settle();
    }

    @Test
    public void categoryFilterLeavesChosenCategoriesAndRemembersChoice() {
        MaterialDialog dialog = openCategories();
        List<String> labels = texts(DialogListExtKt.getRecyclerView(dialog));
        // Each label names a category with its POI count: 11 + 1 + 2 = 14.
        assertEquals(List.of("Tiere (11)", "Gastronomie (1)", "Service (2)"), labels);
        // Row 2 is Service; only its two POIs stay on the map and in the list.
        choose(dialog, 2);
        assertEquals(2, mapView.getChildCount());
        assertEquals(List.of("Rastplatz am Teich", "Toiletten"), rows());
        // Reopening the dialog shows row 2 still checked.
        assertTrue(((MultiChoiceDialogAdapter) DialogListExtKt.getListAdapter(openCategories())).isItemChecked(2));
    }

    @Test
    public void emptyCategoryChoiceEmptiesMapAndList() {
        // Confirming without tapping any row leaves no category chosen, which empties both the map
        // and the list.
        choose(openCategories());
        assertEquals(0, mapView.getChildCount());
        assertEquals(List.of(), rows());
    }

    @Test
    public void poiWithoutPreviewOrDetailOpensSheetWithoutImageAndButton() {
        tapMarker("Toiletten");
        // Toiletten has no preview or detail, so the sheet hides its details group.
        assertEquals(View.GONE, sheet().findViewById(R.id.showDetailsGroup).getVisibility());
        // The sheet is removed at once with commitNow, so the next lookup finds the sheet opened
        // from the list row.
        main.getSupportFragmentManager().beginTransaction().remove(main.getSupportFragmentManager().findFragmentByTag("actionSheet")).commitNow();
        tapMenu(0);
        row("Toiletten").itemView.findViewById(2131296899).performClick();
        settle();
        assertEquals(View.GONE, sheet().findViewById(R.id.showDetailsGroup).getVisibility());
        assertNull(sheet().findViewById(R.id.marker_thumb).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        tapMenu(0);
        RecyclerView.ViewHolder recycled = row("Afrikanischer Elefant");
        ((MapBoxPoiListAdapter) list.getAdapter()).bindViewHolder((MapBoxPoiListAdapter.MyViewHolder) recycled, rows().indexOf("Toiletten"));
        assertNull(recycled.itemView.findViewById(2131296899).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    @Test
    public void sectionsFindFirstUppercaseNameOnly() {
        MapBoxPoiListAdapter adapter = (MapBoxPoiListAdapter) list.getAdapter();
        // Sections count letters from A = 0, so section 18 is S and gives Schildkröten's position.
        assertEquals(rows().indexOf("Schildkröten"), adapter.getPositionForSection(18));
        // Section 25 (Z) falls back to 0, because the only Z name, "zwergziegen", starts in
        // lowercase.
        assertEquals(0, adapter.getPositionForSection(25));
    }
}
