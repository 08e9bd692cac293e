package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.activity.WebBroswerActivity;
import com.norraVik.widget.CCWebView;
import com.zallarix.iminc.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Enterprise web apps from the App tab open in the browser screen at the address the server signs the user in with. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebAppJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String openedUrl(Activity browser) {
        // the browser screen's page: the system web view inside the X5 one, as it runs on a device without the X5 core
        WebView web = (WebView) ((CCWebView) browser.findViewById(R.id.webbroswer)).getWebView().getView();
        String[] url = new String[1];
        host.waitFor(() -> (url[0] = shadowOf(web).getLastLoadedUrl()) != null, 5000);
        return url[0];
    }

    private static int get(String url, StringBuilder body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int code = c.getResponseCode();
        if (code == 200) {
            try (InputStream in = c.getInputStream()) {
                body.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return code;
    }

    @Test
    public void openWebAppsSignedIn() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        AppTabUser user = new AppTabUser(host);

        Activity approval = user.tapApp(main, "Approval");
        assertTrue(approval instanceof WebBroswerActivity);
        String url = openedUrl(approval);
        assertTrue(url, url.startsWith(host.server.httpBase() + "/oa/page/approval?uid=10001&eid=1001&token="));
        StringBuilder page = new StringBuilder();
        assertEquals(200, get(url, page));
        assertTrue(page.toString(), page.toString().contains("Alice Chen"));
        // the page refuses an address whose token was not given to that user
        assertEquals(404, get(url.replace("uid=10001", "uid=10002"), new StringBuilder()));
        approval.finish();

        Activity leave = user.tapApp(main, "Leave");
        String leaveUrl = openedUrl(leave);
        assertTrue(leaveUrl, leaveUrl.contains("/oa/page/leave?uid=10001"));
        host.screenshot(leave, "web-app-leave");
    }
}
