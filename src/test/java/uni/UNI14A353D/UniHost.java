package uni.UNI14A353D;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dcloud.android.widget.TabView;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Plays the uni-app host's part for the tests and the example: the hook at application start, the
 * registered modules on a page activity with no action bar, JS calls, permission answers, the
 * device's fix, and Android's part for time, broadcasts and started services.
 */
public class UniHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final Activity activity;
    public final List<UniAppHookProxy> hooks = new ArrayList<>();
    public final Map<String, UniModule> modules = new LinkedHashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public UniHost() throws Exception {
        DeviceGeocoder.found = Collections.emptyList();
        JSONArray plugins;
        try (InputStream in = app.getAssets().open("dcloud_uniplugins.json")) {
            plugins = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("nativePlugins");
        }
        for (int i = 0; i < plugins.size(); i++) {
            String hooksClass = plugins.getJSONObject(i).getString("hooksClass");
            if (hooksClass != null) {
                UniAppHookProxy hook = (UniAppHookProxy) Class.forName(hooksClass).newInstance();
                hook.onCreate(app);
                hooks.add(hook);
            }
        }
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = controller.setup().get();
        for (int i = 0; i < plugins.size(); i++) {
            for (Object entry : plugins.getJSONObject(i).getJSONArray("plugins")) {
                JSONObject plugin = (JSONObject) entry;
                UniModule module = (UniModule) Class.forName(plugin.getString("class")).newInstance();
                module.mUniSDKInstance = new UniSDKInstance(activity);
                modules.put(plugin.getString("name"), module);
            }
        }
    }

    /** Calls a module's @UniJSMethod by name, as JS does, and returns what a sync method returns. */
    public Object call(String module, String method, Object... args) throws Exception {
        UniModule target = modules.get(module);
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(UniJSMethod.class)) {
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    /** Answers the last permission dialog and relays the result to the modules; returns its request code. */
    public int answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        for (UniModule module : modules.values()) {
            module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        return request.requestCode;
    }

    public void setDeviceFix(double latitude, double longitude, String provider) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** The address that reverse geocoding finds from now on. */
    public void setAddress(Address address) {
        DeviceGeocoder.found = Collections.singletonList(address);
    }

    public void pass(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    public void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays Android's part for each started service: creates it once, hands it its intent, and
     * destroys it once it stops itself. Returns the services, one for each intent.
     */
    @SuppressWarnings("unchecked")
    public List<Service> runStartedServices() throws Exception {
        List<Service> ran = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ran.size() + 1);
            ran.add(service.get());
            if (shadowOf(service.get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        return ran;
    }

    /**
     * Lays the page out as the uni-app host does: decor, content, app layout, content view, pages;
     * the last page is shown. A tab-bar page holds its body and a TabView; the views go in the
     * body's last child.
     */
    public void layPage(boolean tabBar, View... views) {
        FrameLayout holder = new FrameLayout(activity);
        for (View view : views) {
            holder.addView(view);
        }
        FrameLayout contentView = new FrameLayout(activity);
        if (tabBar) {
            FrameLayout body = new FrameLayout(activity);
            body.addView(holder);
            LinearLayout page = new LinearLayout(activity);
            page.addView(body);
            page.addView(new TabView(activity));
            contentView.addView(new FrameLayout(activity));
            contentView.addView(page);
        } else {
            contentView.addView(holder);
        }
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(contentView);
        activity.setContentView(layout);
    }

    /** A JS callback: keeps what reaches it, and prints it when it has a name. */
    public static class Callback implements UniJSCallback {
        public final List<Object> results = new ArrayList<>();
        private final String name;

        public Callback(String name) {
            this.name = name;
        }

        @Override
        public void invoke(Object data) {
            invokeAndKeepAlive(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            results.add(data);
            if (name != null) {
                System.out.println(name + " <- " + JSON.toJSONString(data));
            }
        }

        public JSONObject last() {
            return (JSONObject) results.get(results.size() - 1);
        }
    }
}
