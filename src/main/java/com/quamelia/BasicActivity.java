/*
 * Base for the list screens: each subclass names its background file and its screen file and says
 * whether that file is stored. setupInitialData downloads a screen file on a worker thread and
 * saves it. Back on the main thread it either shows the file through setupData or, when nothing is
 * stored, shows a warning toast. handleEvent turns a tapped element into a landing sub-screen or
 * the web screen.
 */
package com.quamelia;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.quamelia.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public abstract class BasicActivity extends AppCompatActivity {

    /**
     * Null means no background, and setupBackground then leaves the view as it is.
     */
    protected abstract String getBackgroundFileName();

    /**
     * setupInitialData calls this after a failed fetch, and warns only when it returns false.
     */
    protected abstract boolean hasData();

    protected abstract void setupData(String filename);

    /** Fetches a screen file from the vendor's server and stores it; then shows it when show is true. */
    protected void setupInitialData(final String filename, final boolean show) {
        // Tests set the quamelia.server system property to their own server, which replaces the
        // default host.
        final String url = System.getProperty("quamelia.server", "https://apps.vendor.example")
                + "/clients/unionalpha/" + filename;
        new Thread(() -> {
            String data = NetUtils.executeGetRequest(url);
            boolean stored = false;
            if (data != null) {
                try {
                    new FileHandler(this).saveFile(filename, data);
                    stored = true;
                } catch (IOException e) {
                    Log.e("BasicActivity", "Could not store " + filename, e);
                }
            }
            // The lambda below may capture only effectively final locals, and stored is
            // reassigned, so a final copy is needed.
            final boolean fetched = stored;
            runOnUiThread(() -> {
                // A fetch that succeeds with show false is a quiet refresh: the file is saved for
                // later and the current list stays. A failed fetch shows the warning only when no
                // stored file can be shown.
                if (fetched && show) {
                    setupData(filename);
                } else if (!fetched && !hasData()) {
                    Toast.makeText(this, "The data could not be loaded. Please check your connection.", Toast.LENGTH_LONG).show();
                }
            });
        }).start();
    }

    protected void setupBackground(View view) {
        String filename = getBackgroundFileName();
        if (filename != null) {
            view.setBackground(Drawable.createFromPath(new File(getFilesDir(), filename).getPath()));
        }
    }

    /**
     * Any other type does nothing, including the empty type a ScreenElement gets when its dict has
     * none.
     */
    protected void handleEvent(ScreenElement element) {
        switch (element.getType()) {
            case "landing":
                startActivity(new Intent(this, LandingActivity.class)
                        .putExtra("filename", element.getTypeExtra())
                        .putExtra("title", element.getTitle()));
                break;
            case "web":
                launchWebViewWithUrl(element.getTypeExtra(), element.getTitle(), false);
                break;
            case "member":
                launchWebViewWithUrl(element.getTypeExtra(), element.getTitle(), true);
                break;
        }
    }

    /** Opens url in the app's web screen; a members' page gets the stored credentials. */
    protected void launchWebViewWithUrl(String url, String title, boolean member) {
        if (member && isCredentialAvailable()) {
            AppPreferences prefs = new AppPreferences(this);
            // The separator keeps an existing query. For a URL ending in ?zone=home this appends
            // &username=member1&password= followed by the 32-character hex MD5 of the password.
            url += (url.contains("?") ? "&" : "?") + "username=" + prefs.getUsername()
                    + "&password=" + StringUtils.getMD5(prefs.getPassword());
        }
        startActivity(new Intent(this, WebViewActivity.class).putExtra("url", url).putExtra("title", title));
    }

    protected boolean isCredentialAvailable() {
        AppPreferences prefs = new AppPreferences(this);
        // Both values must be stored; if only one is, a member page opens without credentials.
        return prefs.getUsername() != null && prefs.getPassword() != null;
    }
}
