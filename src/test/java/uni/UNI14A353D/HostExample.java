/*
 * Reads a JSON array of steps and plays each one against a UniHost. It prints every step, every
 * synchronous return, and whatever reaches the named callbacks. A step is recognised by the first
 * key it has in a fixed order: call, permission, fix, address, wait, broadcast, services, page,
 * activity. A step with none of these keys does nothing. Each page step rebuilds the list of maps,
 * and that list is printed after every HeatMapModule call, so nothing about maps is printed before
 * a page step.
 */
package uni.UNI14A353D;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;

import io.dcloud.feature.weex_amap.ui.MapLayout;
import io.dcloud.js.map.amap.adapter.DHMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Starts the plug-ins as the uni-app host does and carries out the steps of a JSON file, printing
 * every JS callback and return: mvn -q test -Dtest=HostExample -Dsteps=example/steps.json
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        UniHost host = new UniHost();
        // Names the first hook; throws if the plugin list declares none.
        System.out.println("started: hook " + host.hooks.get(0).getClass().getName() + ".onCreate, modules " + host.modules.keySet());
        List<AMap> maps = new ArrayList<>();
        // The path is relative to the working directory.
        String file = System.getProperty("steps", "example/steps.json");
        JSONArray steps = JSON.parseArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        for (Object item : steps) {
            JSONObject step = (JSONObject) item;
            System.out.println("> " + step);
            if (step.containsKey("call")) {
                // A call is written as "Module.method"; without a dot, name[1] throws.
                String[] name = step.getString("call").split("\\.");
                JSONArray args = step.getJSONArray("args");
                Object[] values = new Object[args == null ? 0 : args.size()];
                for (int i = 0; i < values.length; i++) {
                    Object arg = args.get(i);
                    // An argument written "@name" becomes a named Callback that prints what
                    // reaches it. Every number is passed as a Double, and anything else goes
                    // through as parsed.
                    boolean callback = arg instanceof String && ((String) arg).startsWith("@");
                    values[i] = callback ? new UniHost.Callback(((String) arg).substring(1))
                            : arg instanceof Number ? (Object) ((Number) arg).doubleValue() : arg;
                }
                // Arguments go by position to the first @UniJSMethod with that name.
                Object result = host.call(name[0], name[1], values);
                if (result != null) {
                    System.out.println("return <- " + JSON.toJSONString(result));
                }
                // The loop condition also tests name[0], so maps are printed only after heat-map
                // calls.
                for (int i = 0; name[0].equals("HeatMapModule") && i < maps.size(); i++) {
                    System.out.println("map " + i + " shows " + JSON.toJSONString(maps.get(i).tileOverlays));
                }
            } else if (step.containsKey("permission")) {
                // Only "grant" grants; any other value denies the last dialog.
                int code = host.answerPermissions("grant".equals(step.getString("permission")));
                System.out.println("permission request " + code + " answered");
            } else if (step.containsKey("fix")) {
                JSONObject fix = step.getJSONObject("fix");
                host.setDeviceFix(fix.getDoubleValue("latitude"), fix.getDoubleValue("longitude"), fix.getString("provider"));
            } else if (step.containsKey("address")) {
                JSONObject given = step.getJSONObject("address");
                // The step's keys map onto Address fields: province to admin area, city to
                // locality, district to sub-locality, street to thoroughfare, streetNumber to
                // sub-thoroughfare, describe to feature name.
                Address address = new Address(Locale.CHINA);
                address.setCountryName(given.getString("country"));
                address.setCountryCode(given.getString("countryCode"));
                address.setAdminArea(given.getString("province"));
                address.setLocality(given.getString("city"));
                address.setSubLocality(given.getString("district"));
                address.setThoroughfare(given.getString("street"));
                address.setSubThoroughfare(given.getString("streetNumber"));
                address.setFeatureName(given.getString("describe"));
                host.setAddress(address);
            } else if (step.containsKey("wait")) {
                // Advances main-looper time by this many seconds.
                host.pass(step.getDoubleValue("wait"));
            } else if (step.containsKey("broadcast")) {
                host.broadcast(step.getString("broadcast"));
            } else if (step.containsKey("services")) {
                // An object with action and class starts that service first. Any other value only
                // runs services already started, such as those a broadcast started.
                if (step.get("services") instanceof JSONObject) {
                    JSONObject start = step.getJSONObject("services");
                    host.app.startService(new Intent(start.getString("action")).setClassName(host.app, start.getString("class")));
                }
                for (Service service : host.runStartedServices()) {
                    System.out.println(service.getClass().getName() + " ran: foreground notification "
                            + (shadowOf(service).getLastForegroundNotification() != null)
                            + ", stopped " + shadowOf(service).isStoppedBySelf());
                }
            } else if (step.containsKey("page")) {
                // Entries of "layout" become MapLayouts and anything else a DHMapView. maps keeps
                // their maps in page order, so the printed indexes match mapIndex. A page of
                // "tabbar" uses the tab-bar layout.
                maps.clear();
                JSONArray kinds = step.getJSONArray("maps");
                View[] views = new View[kinds.size()];
                for (int i = 0; i < views.length; i++) {
                    views[i] = "layout".equals(kinds.getString(i)) ? new MapLayout(host.activity) : new DHMapView(host.activity);
                    maps.add(((TextureMapView) (views[i] instanceof MapLayout ? ((MapLayout) views[i]).getChildAt(0) : views[i])).getMap());
                }
                host.layPage("tabbar".equals(step.getString("page")), views);
            } else if (step.containsKey("activity")) {
                // Resolves the named activity through the package manager, then builds and sets it
                // up. It prints whether the activity is exported and whether it finished itself
                // during setup.
                Intent intent = new Intent().setClassName(host.app, step.getString("activity"));
                ActivityInfo info = host.app.getPackageManager().resolveActivity(intent, 0).activityInfo;
                @SuppressWarnings("unchecked")
                Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(info.name), intent).setup().get();
                System.out.println(info.name + " in " + info.packageName + ", exported " + info.exported
                        + ", finished " + activity.isFinishing());
            }
        }
    }
}
