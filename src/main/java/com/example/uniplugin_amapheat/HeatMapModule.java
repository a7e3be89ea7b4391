/*
 * Takes heat-map points and style settings from the uni-app JS side and draws them as a heat-map
 * tile overlay on an AMap map found in the current activity's view tree. addHeatMapData replaces
 * the stored points. addHeatMapToPage then walks fixed child positions from the decor view down to
 * the page container and picks either the tab-bar path or the plain-page path. It recursively
 * collects MapLayout and DHMapView views and takes the one at mapIndex. addHeatMapLayer builds the
 * provider from the shared latLngs, color, startPoints, radius and opacity fields and keeps the
 * overlay so it can be removed later. setHeatMapStyle only changes those fields, so a new style
 * shows on the next addHeatMapData call.
 */
package com.example.uniplugin_amapheat;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Gradient;
import com.amap.api.maps.model.HeatmapTileProvider;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.dcloud.android.widget.TabView;

import io.dcloud.common.adapter.ui.webview.SysWebView;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.weex_amap.ui.MapLayout;
import io.dcloud.js.map.amap.adapter.DHMapView;

import java.util.ArrayList;
import java.util.List;

public class HeatMapModule extends UniModule {

    /**
     * Points of the current heat map; addHeatMapData clears and refills it, and addHeatMapLayer
     * reads it.
     */
    private List<LatLng> latLngs = new ArrayList<>();
    /**
     * Parallel to startPoints: color[i] is the gradient color that begins at startPoints[i]; null
     * until configHeatMapStyle first runs, which is how both public methods detect first use.
     */
    private int[] color;
    private float[] startPoints;
    private int radius;
    private double opacity;
    /**
     * One builder is reused across calls; addHeatMapLayer sets data, gradient, radius and
     * transparency on it again before each build.
     */
    HeatmapTileProvider.Builder heatMapBuilder = new HeatmapTileProvider.Builder();

    /**
     * Appends to latLngs without clearing; an entry missing "lat" or "lng" reads as 0 through
     * fastjson's getDoubleValue, and a null array adds nothing.
     */
    private void getHeatMapData(JSONArray jsonArray) {
        if(jsonArray != null) {
            for(int index = 0;index<jsonArray.size();index++) {
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                latLngs.add(new LatLng(jsonObject.getDoubleValue("lat"), jsonObject.getDoubleValue("lng")));
            }
        }
    }

    /**
     * Position among the maps found in depth-first page order; lowered to the last map's index
     * when too large, e.g. 3 maps and mapIndex 5 gives 2.
     */
    private int mapIndex;

    /**
     * 添加热力图数据
     */
    @UniJSMethod()
    public void addHeatMapData(JSONObject dataObject) {
        if(dataObject == null) return;
        if(!dataObject.containsKey("locations")) {
            return;
        }
        // Reset on every call so an index from an earlier call does not carry over when "mapIndex"
        // is absent.
        mapIndex = 0;
        if(dataObject.containsKey("mapIndex")) {
            mapIndex = dataObject.getIntValue("mapIndex");
        }

        // Defaults load only while color is still null; setHeatMapStyle loads them first too.
        if(color == null) {
            configHeatMapStyle();
        }

        // Clearing first makes each call replace the previous points rather than add to them.
        latLngs.clear();

        getHeatMapData(dataObject.getJSONArray("locations"));

        addHeatMapToPage();
    }

    /**
     * 删除热力图
     */
    @UniJSMethod()
    public void removeHeatMapData() {
        // Only the heat map overlay is removed; other overlays on the map stay.
        if(heatMapOverlay != null) {
            heatMapOverlay.remove();
            heatMapOverlay = null;
        }
    }

    /**
     * 设置热力图样式
     */
    @UniJSMethod()
    public void setHeatMapStyle(JSONObject style) {
        if(style == null) return;
        // Defaults load before the style, so a style given before the first heat map keeps them
        // for what it does not set.
        if(color == null) {
            configHeatMapStyle();
        }
        // Colors and start points are replaced only together and only when their lengths match and
        // every color parses; otherwise the previous arrays stay.
        if(style.containsKey("colors") && style.containsKey("startPoints")) {
            JSONArray colors = style.getJSONArray("colors");
            JSONArray startPoints = style.getJSONArray("startPoints");
            if(colors != null && startPoints != null && colors.size() == startPoints.size()) {
                // Built into a local array and assigned only after the loop, so a parseColor
                // exception leaves the current gradient untouched.
                int[] color = new int[colors.size()];
                for(int index = 0;index<colors.size();index++) {
                    color[index] = Color.parseColor(colors.getString(index));
                }
                this.color = color;
                this.startPoints = new float[startPoints.size()];

                for (int index = 0; index<startPoints.size(); index++) {
                    // Each start point is clamped into 0..1, e.g. [-0.1, 0.5, 1.3] becomes [0,
                    // 0.5, 1.0]; the given order is kept as is.
                    this.startPoints[index] = startPoints.getFloatValue(index) > 1.0? 1.0f:(startPoints.getFloatValue(index) < 0 ?0 :startPoints.getFloatValue(index));
                }
            }
        }

        if(style.containsKey("radius")) {
            // Radius is taken without any range check.
            radius = style.getIntValue("radius");
        }

        if(style.containsKey("opacity")) {
            double opacity = style.getDoubleValue("opacity");
            // Clamped into 0..1, e.g. 1.4 becomes 1.0 and -0.2 becomes 0; addHeatMapLayer passes
            // it to transparency.
            this.opacity = opacity > 1.0?1.0:(opacity < 0?0:opacity);
        }
    }

    /**
     * 配置热力图样式
     */
    private void configHeatMapStyle() {
        // Default gradient of three stops: blue from 0.2, green from 0.5 and red from 0.9 of the
        // intensity range.
        color = new int[]{
                Color.BLUE,
                Color.GREEN,
                Color.RED
        };
        startPoints = new float[]{
                0.2f, 0.5f, 0.9f
        };

        radius = 12;
        opacity = 0.6;

    }


    /**
     * Chooses where to search for the map. If the container holds a TabView anywhere, the tab-bar
     * path is used. Otherwise, if the content view has a focused child, that child is searched.
     * Otherwise the container itself is searched. Each fixed step casts the child at that position
     * to ViewGroup, so the activity must have this nesting.
     */
    private void addHeatMapToPage() {
        // layout->content->container
        Activity mActivity = ((Activity)mUniSDKInstance.getContext());
        ViewGroup decorView = (ViewGroup)mActivity.getWindow().getDecorView();
        ViewGroup rootView = (ViewGroup)decorView.getChildAt(0);
        ViewGroup layoutView = (ViewGroup) rootView.getChildAt(rootView.getChildCount()-1);
        ViewGroup contentView = (ViewGroup)((ViewGroup)layoutView.getChildAt(0)).getChildAt(0);
        ViewGroup container = (ViewGroup) contentView.getChildAt(contentView.getChildCount() - 1);



        ViewGroup tabbarView = null;
        List<View> mapViews = null;
        TextureMapView targetMapView = null;


        if(getTabView(container).size() > 0) {
            //当前处于tabbar界面
            addHeatMapToTabbarPage();

            return;
        }

        // The focused child is searched in place of the last container when it exists.
        tabbarView = (ViewGroup) contentView.getFocusedChild();

        if(tabbarView != null) {
            //如果当前是tabbar界面，那么就获取焦点的view
            if(getTabView(tabbarView).size() > 0) {
                //当前处于tabbar内部界面
                addHeatMapToTabbarPage();
                return;
            }


            mapViews = getAllMapViews(tabbarView);
            if(mapViews.size() <= 0) {
                return;
            }

            //判断mapIndex是否越界
            if(mapIndex > mapViews.size() - 1) {
                mapIndex = mapViews.size() - 1;
            }


            //是否是原生地图
            if(mapViews.get(mapIndex) instanceof DHMapView) {
                // A DHMapView is used directly as the TextureMapView.
                targetMapView = (TextureMapView) mapViews.get(mapIndex);
            } else if(mapViews.get(mapIndex) instanceof  MapLayout){
                //覆盖物
                MapLayout mapLayout = (MapLayout)mapViews.get(mapIndex);
                // For a MapLayout the map is taken as its first child.
                targetMapView = (TextureMapView) mapLayout.getChildAt(0);
            } else {
                targetMapView = null;
            }

            //没有找到地图
            if(targetMapView == null) {
                return;
            }

            //添加热力图
            addHeatMapLayer(targetMapView.getMap());

        } else {
            // With no focused child, maps are looked for in the last child of the content view.
            mapViews = getAllMapViews(container);

            if(mapViews.size() <= 0) {
                // With no map found, the first web view in the container decides: a title other
                // than "View" ends the call, and if no TabView is under the content view nothing
                // is drawn either.
                List<SysWebView> webViews = searchSysWebView(container);
                if(webViews.size() > 0) {
                    SysWebView webview = webViews.get(0);
                    if(!(webview.getPageTitle().equals("View"))) {
                        return;
                    }
                    //是tabbar
                    if(getTabView(contentView).size() > 0) {
                        addHeatMapToTabbarPage();
                        return;
                    }
                } else {
                    //没有地图
                    return;
                }
            } else {
                //判断mapIndex是否越界
                if(mapIndex > mapViews.size() - 1) {
                    mapIndex = mapViews.size() - 1;
                }

                //是否是原生地图
                if(mapViews.get(mapIndex) instanceof DHMapView) {
                    targetMapView = (TextureMapView) mapViews.get(mapIndex);
                } else if(mapViews.get(mapIndex) instanceof MapLayout) {
                    //覆盖物
                    MapLayout mapLayout = (MapLayout)mapViews.get(mapIndex);
                    targetMapView = (TextureMapView) mapLayout.getChildAt(0);
                } else {
                    targetMapView = null;
                }

                //没有找到地图
                if(targetMapView == null) {
                    return;
                }

                //添加热力图
                addHeatMapLayer(targetMapView.getMap());
            }
        }

    }


    /**
     * Finds the tab page that is showing and searches its maps. It takes the last content child
     * that has a TabView among its direct children, then descends to that page's first child and
     * then to that child's last child.
     */
    private void addHeatMapToTabbarPage() {
        // layout->content->container
        Activity mActivity = ((Activity)mUniSDKInstance.getContext());
        ViewGroup decorView = (ViewGroup)mActivity.getWindow().getDecorView();
        ViewGroup rootView = (ViewGroup)decorView.getChildAt(0);
        ViewGroup layoutView = (ViewGroup) rootView.getChildAt(rootView.getChildCount()-1);
        ViewGroup contentView = (ViewGroup)((ViewGroup)layoutView.getChildAt(0)).getChildAt(0);
        int containerCount = contentView.getChildCount();



        //查找是当前的哪一页，找到真实容器,
        ViewGroup container = null;
        // Scans from the last child down to index 1; index 0 is never checked.
        for (int i = containerCount - 1; i > 0; i--) {
            ViewGroup page = (ViewGroup)contentView.getChildAt(i);
            if(isTabbarPage(page)) {
                //找到真实容器
                container = page;
                break;
            }
        }

        if(container == null) {
            return;
        }



        List<View> mapViews = null;
        TextureMapView targetMapView = null;

        container = (ViewGroup)container.getChildAt(0);

        // getChildAt returns null for index -1, so an empty child yields null here and the check
        // below returns.
        container = (ViewGroup) container.getChildAt(container.getChildCount()-1);

        if(container == null) {
            return;
        }

        mapViews = getAllMapViews(container);
        if(mapViews.size() <= 0) {
            return;
        }

        //判断mapIndex是否越界
        if(mapIndex > mapViews.size() - 1) {
            mapIndex = mapViews.size() - 1;
        }



        //是否是原生地图
        if(mapViews.get(mapIndex) instanceof DHMapView) {
            targetMapView = (TextureMapView) mapViews.get(mapIndex);

        } else if(mapViews.get(mapIndex) instanceof  MapLayout){
            //覆盖物
            MapLayout mapLayout = (MapLayout)mapViews.get(mapIndex);
            targetMapView = (TextureMapView) mapLayout.getChildAt(0);

        } else {
            targetMapView = null;

        }

        //没有找到地图
        if(targetMapView == null) {
            return;
        }

        //添加热力图
        addHeatMapLayer(targetMapView.getMap());
    }

    // Kept for removeHeatMapData.
    private TileOverlay heatMapOverlay;

    /**
     * The previous heat map overlay is removed first, so only one shows.
     */
    private void addHeatMapLayer(AMap aMap) {
        // Removing first keeps a single heat-map overlay on the map even when the target map
        // changed since the last call.
        removeHeatMapData();
        // 构建热力图 HeatmapTileProvider
        heatMapBuilder.data(latLngs)
                .gradient(new Gradient(
                        color, startPoints))
                .radius(radius)
                .transparency(opacity);

        // 初始化热力图覆盖物
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
        // build runs after the four settings above, so the provider uses the current points and
        // style.
        tileOverlayOptions.tileProvider(heatMapBuilder.build());
        // 添加热力图
        heatMapOverlay = aMap.addTileOverlay(tileOverlayOptions);
    }





    /**
     * 递归查找所有的 mapview
     */
    private List<View> getAllMapViews(View parentView) {
        // Depth-first pre-order: a match is listed before its descendants, and its descendants are
        // still searched, so nested matches also appear, after it; this order is what mapIndex
        // counts in.
        List<View> mapViewList = new ArrayList<>();
        if (parentView instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parentView;
            int childCount = parentGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = parentGroup.getChildAt(i);
                if(childView instanceof MapLayout || childView instanceof DHMapView) {
                    mapViewList.add(childView);
                }
                mapViewList.addAll(getAllMapViews(childView));
            }
        }
        return mapViewList;
    }



    /**
     * 递归查找 SysWebView
     */
    private List<SysWebView> searchSysWebView(View parentView) {
        // Same order as getAllMapViews; callers use only the first entry.
        List<SysWebView> sysWebViews = new ArrayList<>();
        if (parentView instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parentView;
            int childCount = parentGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = parentGroup.getChildAt(i);
                if(childView instanceof SysWebView) {
                    sysWebViews.add((SysWebView) childView);
                }
                sysWebViews.addAll(searchSysWebView(childView));
            }
        }
        return sysWebViews;
    }


    //判断是否是处于 tabbar中
    private boolean isTabbarPage(ViewGroup tabbarContainer) {
        // Looks only at direct children, from the last one back, unlike getTabView, which searches
        // the whole subtree.
        boolean isTabbarPage = false;
        int tabbarContainerCount = tabbarContainer.getChildCount();

        for(int i = tabbarContainerCount - 1; i > -1;i--) {
            ViewGroup viewGroup = (ViewGroup)tabbarContainer.getChildAt(i);
            if(viewGroup instanceof TabView) {
                //找到tabbar
                isTabbarPage = true;

                break;
            }
        }
        return isTabbarPage;
    }


    /**
     * Collects every TabView in the subtree in depth-first order; callers only test whether the
     * list is empty.
     */
    private List<TabView> getTabView(View parentView) {
        List<TabView> childTabview = new ArrayList<>();
        if (parentView instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parentView;
            int childCount = parentGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = parentGroup.getChildAt(i);
                if(childView instanceof TabView) {
                    childTabview.add((TabView)childView);
                }
                childTabview.addAll(getTabView(childView));

            }
        }
        return childTabview;
    }

}
