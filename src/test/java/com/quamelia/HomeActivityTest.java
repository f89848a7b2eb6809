/*
 * Robolectric tests of the app's screens. Before each test a new VendorServer starts and the
 * quamelia.server property is pointed at it, so downloads and device registration go there; it is
 * stopped after the test. Helpers start screens, click rows and take the next started intent.
 * waitFor pumps the main looper so that worker-thread results are posted back before the
 * assertions. The tests read preferences and stored files through the same AppPreferences and
 * FileHandler the app uses, so they check both what is shown and what is kept.
 */
package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.quamelia.stub.VendorServer;
import com.quamelia.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);
    private VendorServer server;

    @Before
    public void startServer() throws Exception {
        server = new VendorServer();
        System.setProperty("quamelia.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets background work post back to the main thread until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 200 rounds of 25 ms, about 5 seconds, and returns quietly on timeout, so the
        // assertion after it is what fails. Each round idles the paused main looper, which runs
        // the runOnUiThread posts queued by worker threads.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private HomeActivity startHome() throws InterruptedException {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        // Also waits for the landing file news.plist, which the tests expect the home screen to
        // download along with home.plist.
        waitFor(() -> list.getAdapter() != null && new FileHandler(app).getScreen("news.plist") != null);
        return activity;
    }

    private static String title(ListView list, int position) {
        return ((ScreenElement) list.getAdapter().getItem(position)).getTitle();
    }

    private static void click(ListView list, int position) {
        // performItemClick runs the list's OnItemClickListener for that position without needing a
        // row view, so null is passed.
        list.performItemClick(null, position, position);
    }

    private String storedTitle() {
        Screen screen = new FileHandler(app).getScreen("home.plist");
        // Null when home.plist is missing or unreadable. Otherwise the first element's title,
        // which shows which copy of the file is stored.
        return screen == null ? null : screen.getScreenElements().get(0).getTitle();
    }

    private Intent nextStarted() {
        // Removes and returns the oldest activity intent started since the last call, or null when
        // there is none, so each started screen can be checked only once.
        return shadowOf(app).getNextStartedActivity();
    }

    private void storeHome(String settings, String title) throws Exception {
        // Writes a minimal home.plist with the given settings keys and one web element titled
        // title. It goes through saveFile, so it also marks setup as done.
        new FileHandler(app).saveFile("home.plist", "<plist version=\"1.0\"><dict>" + settings
                + "<key>elements</key><array><dict><key>title</key><string>" + title
                + "</string><key>type</key><string>web</string><key>typeExtra</key><string>x</string></dict></array></dict></plist>");
    }

    @Test
    public void firstStartFetchesHomeAndItsLandingFilesAndShowsThem() throws Exception {
        HomeActivity activity = startHome();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Union News", title(list, 0));
        assertEquals("Version: 1", activity.binding.txtVersion.getText().toString());
        assertTrue(new FileHandler(app).getScreen("news.plist") != null);
        // startHome does not wait for the background image, so the image gets its own wait.
        waitFor(() -> activity.binding.bgImage.getDrawable() != null);
        assertTrue(activity.binding.bgImage.getDrawable() != null);
    }

    @Test
    public void laterStartShowsStoredListAtOnceAndRefetchesQuietly() throws Exception {
        storeHome("", "Stored Title");
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        // Checked straight after setup without idling the looper, so this row can only come from
        // the stored file.
        assertEquals("Stored Title", title(activity.binding.listView, 0));
        waitFor(() -> "Union News".equals(storedTitle()));
        assertEquals("Union News", storedTitle());
        // The refetch has replaced the stored file but has not been shown: the list keeps the
        // stored title, as a fetch with show false would.
        assertEquals("Stored Title", title(activity.binding.listView, 0));
    }

    @Test
    public void firstStartWithoutServerSaysDataCouldNotBeLoaded() throws Exception {
        // With the server stopped every fetch fails. Since nothing is stored, the test expects the
        // warning toast from setupInitialData and no list.
        server.stop();
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The data could not be loaded. Please check your connection.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.binding.listView.getAdapter());
        // A malformed URL must give null rather than throw.
        assertNull(NetUtils.executeGetRequest("not a url"));
    }

    @Test
    public void landingAndWebItemsOpenTheirScreens() throws Exception {
        ListView home = startHome().binding.listView;
        // In the served home file, row 1 is a web element and row 0 is a landing element.
        click(home, 1);
        Intent web = nextStarted();
        assertEquals("https://www.example.org/contract", web.getStringExtra("url"));
        // The captured intent is replayed into a real WebViewActivity to check the title, the
        // loaded URL and the JavaScript setting.
        WebViewActivity webScreen = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("Our Contract", webScreen.getTitle().toString());
        // WebViewActivity sets its WebView as the content view, so the WebView is the first child
        // of android.R.id.content.
        WebView webView = (WebView) ((ViewGroup) webScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.example.org/contract", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        click(home, 0);
        // No wait is needed here: startHome has already stored news.plist, so LandingActivity
        // shows it from onCreate.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, nextStarted()).setup().get();
        assertEquals("Union News", landing.getTitle().toString());
        ListView list = landing.findViewById(R.id.listView);
        assertEquals("Bargaining Update", title(list, 0));
        // Screen keeps this static value from whichever parsed file carried loginPage, and later
        // files without that key leave it as it is.
        assertEquals("login=homepage", Screen.getLoginPage());
        click(list, 0);
        web = nextStarted();
        assertEquals("https://www.example.org/news/bargaining", web.getStringExtra("url"));
        assertEquals("Bargaining Update", web.getStringExtra("title"));
    }

    @Test
    public void landingScreenFetchesItsFileWhenNotStored() throws Exception {
        // LandingActivity is started directly, before this test has stored news.plist, so it has
        // to fetch the file itself.
        Intent intent = new Intent(app, LandingActivity.class).putExtra("filename", "news.plist");
        ListView list = Robolectric.buildActivity(LandingActivity.class, intent).setup().get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Member Meetings", title(list, 1));
    }

    @Test
    public void infoAndButtonsOpenTheirPages() throws Exception {
        HomeActivity activity = startHome();
        // Calling onOptionsItemSelected with a fake menu item avoids building the options menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        assertEquals("http://apps.vendor.example/info/mobile_info.html", nextStarted().getStringExtra("url"));
        ViewGroup buttons = activity.findViewById(R.id.buttons);
        String[] urls = {"https://www.unioni.example/index_app.cfm?zone=/vendor/calendar.cfm&usecalsection=main",
                "https://www.facebook.com/exampleunion/", "https://twitter.com/exampleunion/", "https://www.instagram.com/exampleunion/"};
        for (int i = 0; i < urls.length; i++) {
            // Child 0 of the buttons row is the logout button, tested further down, so the link
            // buttons start at index 1.
            buttons.getChildAt(i + 1).performClick();
            assertEquals(urls[i], nextStarted().getStringExtra("url"));
        }
    }

    @Test
    public void privateAppAboveItsVersionPromptsForUpdate() throws Exception {
        server.stop();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With the server stopped only stored data counts. With appType private and appVersion 1
        // stored, the test expects neither a toast nor a started activity.
        storeHome("<key>appType</key><string>private</string><key>appVersion</key><string>1</string>", "Home");
        Robolectric.setupActivity(HomeActivity.class);
        assertNull(ShadowToast.getLatestToast());
        assertNull(nextStarted());

        // This file has no appType key, but Screen's static appType still holds private from the
        // first file. With appVersion 2 the test expects an update toast and an ACTION_VIEW intent
        // for a release file.
        storeHome("<key>appVersion</key><string>2</string>", "Home");
        Robolectric.setupActivity(HomeActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your version of this app is not current"));
        Intent browse = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://apps.vendor.example/clients/unionalpha/app-unionalpha-release2.apk", browse.getDataString());
    }

    private AlertDialog login(String username, String password) {
        // Fails at once if the latest dialog is not the members login dialog. Otherwise it fills
        // both fields and presses the positive button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Members Only Area", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.etUsername)).setText(username);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void membersLogInOnHomepageLogin() throws Exception {
        startHome();
        // This second start runs with the home file already stored, and the test expects it to
        // show the members login dialog.
        Robolectric.setupActivity(HomeActivity.class);
        AlertDialog first = login("member1", "wrong");
        // A wrong password is expected to open a new dialog with a toast, so the wait is for a
        // dialog other than the first.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertEquals("Wrong Credentials. Please try again.", ShadowToast.getTextOfLatestToast());
        AlertDialog second = login("member1", "union2026");
        waitFor(() -> prefs.getUsername() != null);
        assertEquals("union2026", prefs.getPassword());
        Robolectric.setupActivity(HomeActivity.class);
        // With credentials stored, a new start must not open another dialog, so the latest dialog
        // is still the second one.
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());

        prefs.removeLoginCredential();
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        // The server is stopped after the start, so the dialog is already showing but the login
        // request fails. The test expects a different toast for that, and pressing the negative
        // button should finish the activity.
        server.stop();
        AlertDialog third = login("member1", "union2026");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != third);
        assertEquals("Could not authenticate. Please try again.", ShadowToast.getTextOfLatestToast());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs whatever the negative button posted to the main thread before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutRemovesCredentialsAndNextStartAsks() throws Exception {
        prefs.updateUsernamePassword("member1", "union2026");
        ViewGroup buttons = startHome().findViewById(R.id.buttons);
        // The logout button is expected to clear both credentials, so the next start shows the
        // login dialog again.
        buttons.getChildAt(0).performClick();
        assertEquals("Logged Out.", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getUsername());
        Robolectric.setupActivity(HomeActivity.class);
        assertEquals("Members Only Area", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void memberItemCarriesStoredCredentials() throws Exception {
        ListView home = startHome().binding.listView;
        // Row 2 is a member element. With no credentials stored its URL passes through unchanged.
        // Once both are stored, the username and the MD5 of the password are appended after an
        // ampersand, because the URL already has a query.
        click(home, 2);
        assertEquals(server.url() + "/app/members.cfm?zone=home", nextStarted().getStringExtra("url"));
        prefs.updateUsernamePassword("member1", "union2026");
        click(home, 2);
        assertEquals(server.url() + "/app/members.cfm?zone=home&username=member1&password="
                + StringUtils.getMD5("union2026"), nextStarted().getStringExtra("url"));
    }

    @Test
    public void deviceIsRegisteredOnce() throws Exception {
        startHome();
        waitFor(() -> prefs.isDeviceRegistered());
        assertEquals(1, server.registrations.size());
        // The posted form fields are compared with the package name, the served appVersion and the
        // device id and regId kept in AppPreferences.
        assertEquals("com.quamelia", server.registrations.get(0).get("packageName"));
        assertEquals("1", server.registrations.get(0).get("appVersion"));
        assertEquals(prefs.getDeviceId(), server.registrations.get(0).get("deviceId"));
        assertEquals(prefs.getRegId(), server.registrations.get(0).get("regId"));
        Robolectric.setupActivity(HomeActivity.class);
        // This wait is expected to time out: it only gives a second registration time to arrive,
        // and the count must still be 1.
        waitFor(() -> server.registrations.size() > 1);
        assertEquals(1, server.registrations.size());
    }

    @Test
    public void pushMessageShowsInDialog() {
        // Credentials are stored first so that the latest dialog can be the message and not the
        // login prompt.
        prefs.updateUsernamePassword("member1", "union2026");
        Intent intent = new Intent(app, HomeActivity.class).putExtra("title", "Strike vote on Friday");
        var controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message", shadowOf(dialog).getTitle().toString());
        assertEquals("Strike vote on Friday", shadowOf(dialog).getMessage().toString());
        // newIntent delivers a second title to the running activity, which is expected to show it
        // in a new dialog.
        controller.newIntent(new Intent().putExtra("title", "Meeting moved"));
        assertEquals("Meeting moved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void asksForNotificationPermissionUntilGranted() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        // Without the permission, a start is expected to request POST_NOTIFICATIONS. Once the
        // permission is granted, a new start requests nothing.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertNull(shadowOf(Robolectric.setupActivity(HomeActivity.class)).getLastRequestedPermission());
    }
}
