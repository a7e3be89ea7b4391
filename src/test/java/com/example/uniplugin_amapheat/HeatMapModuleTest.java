/*
 * Drives HeatMapModule through UniHost as JS would, then checks the heat-map tile overlays that
 * each page map records. Every test starts from a non-tab page holding a DHMapView map at index 0
 * and a MapLayout map at index 1. The cases cover the default and set styles, choosing a map by
 * mapIndex, a tab-bar page, empty input, and removal.
 */
package com.example.uniplugin_amapheat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.HeatmapTileProvider;
import com.amap.api.maps.model.TileOverlayOptions;

import io.dcloud.feature.weex_amap.ui.MapLayout;
import io.dcloud.js.map.amap.adapter.DHMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import uni.UNI14A353D.UniHost;

@RunWith(RobolectricTestRunner.class)
public class HeatMapModuleTest {
    private static final String MODULE = "HeatMapModule";
    /**
     * Left unclosed so that each use ends it with "}" or appends ",mapIndex:n}".
     */
    private static final String POINTS = "{locations:[{lat:39.9,lng:116.4},{lat:39.91,lng:116.41}]";
    private UniHost host;
    private AMap mapView;
    private AMap mapLayout;

    @Before
    public void startApp() throws Exception {
        host = new UniHost();
        DHMapView view = new DHMapView(host.activity);
        MapLayout layout = new MapLayout(host.activity);
        mapView = view.getMap();
        // A MapLayout's map lives in the TextureMapView that is its first child.
        mapLayout = ((TextureMapView) layout.getChildAt(0)).getMap();
        // Order matters here: the DHMapView becomes map 0 and the MapLayout becomes map 1, which
        // is what mapIndex selects.
        host.layPage(false, view, layout);
    }

    private void call(String method, String json) throws Exception {
        // A null json sends no arguments at all, as for removeHeatMapData; otherwise it sends the
        // one parsed object.
        host.call(MODULE, method, json == null ? new Object[0] : new Object[]{JSON.parseObject(json)});
    }

    private HeatmapTileProvider last(AMap map) {
        // The most recently added overlay; throws if the map has none.
        return map.tileOverlays.get(map.tileOverlays.size() - 1).provider;
    }

    @Test
    public void addDrawsTheLocationsWithTheDefaultStyle() throws Exception {
        call("addHeatMapData", POINTS + "}");
        HeatmapTileProvider heat = last(mapView);
        assertEquals(2, heat.data.size());
        assertEquals(116.41, heat.data.get(1).longitude, 0);
        assertArrayEquals(new int[]{Color.BLUE, Color.GREEN, Color.RED}, heat.gradient.colors);
        assertArrayEquals(new float[]{0.2f, 0.5f, 0.9f}, heat.gradient.startPoints, 0);
        assertEquals(12, heat.radius);
        assertEquals(0.6, heat.transparency, 0);
        // With no mapIndex, only map 0 draws.
        assertTrue(mapLayout.tileOverlays.isEmpty());
    }

    @Test
    public void styleIsUsedByTheNextHeatMapClampedAndKeptOnMismatch() throws Exception {
        // The first style is out of range, so start points -0.2 and 1.3 are clamped to 0 and 1.
        // The second pairs one color with two start points, and afterwards the assertions find the
        // first style's gradient, radius 30 and a transparency of 0.
        call("setHeatMapStyle", "{colors:['#FF0000','#00FF00'],startPoints:[-0.2,1.3],radius:30,opacity:1.5}");
        call("setHeatMapStyle", "{colors:['#0000FF'],startPoints:[0.1,0.2],opacity:-1}");
        call("addHeatMapData", POINTS + "}");
        HeatmapTileProvider heat = last(mapView);
        assertArrayEquals(new int[]{Color.RED, Color.GREEN}, heat.gradient.colors);
        assertArrayEquals(new float[]{0f, 1f}, heat.gradient.startPoints, 0);
        assertEquals(30, heat.radius);
        assertEquals(0, heat.transparency, 0);
    }

    @Test
    public void styleSetBeforeTheFirstHeatMapKeepsTheOtherDefaults() throws Exception {
        call("setHeatMapStyle", "{radius:30}");
        call("addHeatMapData", POINTS + "}");
        // Setting only the radius changes only the radius; transparency stays at the 0.6 default.
        assertEquals(30, last(mapView).radius);
        assertEquals(0.6, last(mapView).transparency, 0);
    }

    @Test
    public void mapIndexPicksTheMapAndATooLargeOneTakesTheLast() throws Exception {
        call("addHeatMapData", POINTS + ",mapIndex:1}");
        assertEquals(1, mapLayout.tileOverlays.size());
        // Index 9 is past the two maps, so the last map (index 1) is used. Its count stays at 1
        // and that overlay holds one location, so the new heat map replaces the earlier one there.
        call("addHeatMapData", "{locations:[{lat:39.92,lng:116.42}],mapIndex:9}");
        assertEquals(1, mapLayout.tileOverlays.size());
        assertEquals(1, last(mapLayout).data.size());
        // The earlier heat map never reached map 0, because index 1 was chosen both times.
        assertTrue(mapView.tileOverlays.isEmpty());
    }

    @Test
    public void tabBarPageIsSearchedThroughItsTabPage() throws Exception {
        DHMapView view = new DHMapView(host.activity);
        // Only this tab-bar page is in the activity, with its map in the body's last child beside
        // the TabView.
        host.layPage(true, view);
        call("addHeatMapData", POINTS + "}");
        assertEquals(1, view.getMap().tileOverlays.size());
    }

    @Test
    public void noMapOrNoLocationsDrawsNothing() throws Exception {
        // With no locations, nothing is drawn.
        call("addHeatMapData", "{mapIndex:0}");
        assertTrue(mapView.tileOverlays.isEmpty());
        // On a page with no map view, nothing is drawn.
        host.layPage(false, new TextView(host.activity));
        call("addHeatMapData", POINTS + "}");
        assertTrue(mapView.tileOverlays.isEmpty());
    }

    @Test
    public void removeTakesOffOnlyTheHeatMap() throws Exception {
        TileOverlayOptions other = new TileOverlayOptions();
        // An overlay from elsewhere, which removal must leave alone.
        mapLayout.addTileOverlay(other);
        call("addHeatMapData", POINTS + "}");
        call("addHeatMapData", POINTS + ",mapIndex:1}");
        // Drawing on map 1 took the earlier heat map off map 0, so only one heat map shows at a
        // time.
        assertTrue(mapView.tileOverlays.isEmpty());
        call("removeHeatMapData", null);
        assertEquals(Collections.singletonList(other), mapLayout.tileOverlays);
    }
}
