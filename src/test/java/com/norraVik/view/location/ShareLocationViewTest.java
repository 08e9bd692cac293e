package com.norraVik.view.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.norraVik.AppHost;
import com.norraVik.widget.bar.FootBar;
import com.zallarix.iminc.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import imserver.State;

/** Alice shares a place near where she is with bob, then opens it from the chat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareLocationViewTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The phone may tell where it is, and is at a known spot. */
    public static void standAt(AppHost host) {
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Alice, at a known spot, opens the chat with bob and its Location item; the screen has her place. */
    private Activity openShare() throws Exception {
        standAt(host);
        Activity chat = FootBar.openChat(host, host.loginAs("alice", "alice123"), "0&10002");
        Activity share = FootBar.tool(host, chat, "Location");
        ListView places = share.findViewById(R.id.lv_location_selection);
        // the places around her come from the map service (the header row, then one place)
        assertTrue(host.waitFor(() -> places.getCount() == 2, 10000));
        return share;
    }

    /** Alice searches places by name (first a word no place holds), picks one of the results and shares it with bob. */
    @Test
    public void sharesASearchedPlace() throws Exception {
        PoiSearch.knownPlaces.clear();
        PoiSearch.knownPlaces.add(new PoiItem("p1", new LatLonPoint(31.2401, 121.4903), "Riverside Park", "Zhongshan East Road 1"));
        PoiSearch.knownPlaces.add(new PoiItem("p2", new LatLonPoint(31.2351, 121.4752), "Riverside Cafe", "Bund 18"));
        PoiSearch.knownPlaces.add(new PoiItem("p3", new LatLonPoint(31.2203, 121.4601), "People's Square", "Nanjing West Road"));
        Activity share = openShare();
        ListView places = share.findViewById(R.id.lv_location_selection);
        places.performItemClick(places.getChildAt(1), 1, 1); // the place she stands at, then she looks for another
        host.tap(share, R.id.item_first);
        EditText search = share.findViewById(R.id.search_edit);
        search.setText("Zoo");
        View none = share.findViewById(R.id.rl_no_result);
        assertTrue(host.waitFor(none::isShown, 5000));
        search.setText("Riverside");
        ListView results = share.findViewById(R.id.lv_result);
        assertTrue(host.waitFor(() -> !none.isShown() && com.norraVik.view.Screen.texts(results).containsAll(List.of("Riverside Park", "Riverside Cafe")), 5000));
        host.screenshot(share, "location-3-searched");
        host.clickText(results, "Riverside Cafe");
        host.tap(share, R.id.item_second);
        assertTrue(host.waitFor(() -> host.server.state().messages().size() == 1, 10000));
        String body = new String(host.server.state().messages().get(0).raw, StandardCharsets.UTF_8);
        assertTrue(body, body.contains("{\"latitude\":31.2351,\"longitude\":121.4752,"));
    }

    @Test
    public void sharesAPlaceNearbyAndOpensIt() throws Exception {
        Activity share = openShare();
        ListView places = share.findViewById(R.id.lv_location_selection);
        places.performItemClick(places.getChildAt(1), 1, 1);
        host.screenshot(share, "location-1-picked");
        assertTrue(places.getHeight() > 100 && share.findViewById(R.id.map_view).getHeight() > 100); // the panel fills the page
        host.tap(share, R.id.item_second);
        assertTrue(host.waitFor(() -> host.server.state().messages().size() == 1, 10000));
        State.Message m = host.server.state().messages().get(0);
        assertEquals(List.of(10001, 10002), List.of(m.from, m.to));
        String body = new String(m.raw, StandardCharsets.UTF_8);
        assertTrue(body, body.contains("{\"latitude\":31.2304,\"longitude\":121.4737,"));
        Activity back = host.await(share);

        // the place shows in the chat; a tap opens it on the map
        View[] place = new View[1];
        assertTrue(host.waitFor(() -> (place[0] = shown(back.getWindow().getDecorView(), R.id.location_name)) != null, 20000));
        View row = place[0];
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity detail = host.await(back);
        TextView name = detail.findViewById(R.id.tv_detail);
        assertTrue(host.waitFor(() -> "Location".contentEquals(name.getText()), 5000));
        host.screenshot(detail, "location-2-opened");

        // "Go here" with the Amap app on the phone: its menu hands the place to that app
        android.content.pm.PackageInfo amap = new android.content.pm.PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(host.app.getPackageManager()).installPackage(amap);
        host.tap(detail, R.id.rl_go_to_here);
        View menu = shadowOf(host.app).getLatestPopupWindow().getContentView();
        assertEquals(List.of("Open map", "Open Amap map"), com.norraVik.view.Screen.texts(menu));
        host.clickText(menu, "Open Amap map");
        String map = shadowOf(detail).getNextStartedActivity().getDataString();
        assertTrue(map, map.startsWith("androidamap://viewMap?poiname=") && map.contains("&lat=31.2304&lon=121.4737"));
        // the map service found her place and the place she opened: no error on either screen
        assertEquals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), 0, org.robolectric.shadows.ShadowToast.shownToastCount());
    }

    /** The shown view with this id (every chat row holds a hidden place view). */
    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
