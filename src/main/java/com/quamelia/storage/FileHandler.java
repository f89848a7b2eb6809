/*
 * Writes downloaded screen files into the app's private files and reads them back as Screens.
 * Saving a home.plist that parses marks setup as done. Every successful read also copies the
 * file's appVersion into the preferences, so reading has that side effect.
 */
package com.quamelia.storage;

import android.content.Context;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.quamelia.entity.Screen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The screen files, stored in the app's files under the names that the server gives them. */
public class FileHandler {

    private final Context context;

    public FileHandler(Context context) {
        this.context = context;
    }

    public void saveFile(String filename, String data) throws IOException {
        // MODE_PRIVATE replaces any earlier file of the same name instead of appending to it.
        try (FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
        // Parsing right after the write means a home file that is saved but unreadable does not
        // count as setup done.
        if (filename.equals("home.plist") && getScreen(filename) != null) {
            new AppPreferences(context).setSetupDone(true);
        }
    }

    /** The stored file as a Screen, or null when it is not stored. */
    public Screen getScreen(String filename) {
        File file = new File(context.getFilesDir(), filename);
        if (!file.exists()) {
            return null;
        }
        try {
            // The root must be a dictionary. A parse error or any other root type lands in the
            // catch and returns null, just like a missing file.
            NSDictionary root = (NSDictionary) PropertyListParser.parse(file);
            NSObject appVersion = root.get("appVersion");
            if (appVersion != null) {
                new AppPreferences(context).setAppVersion(appVersion.toString());
            }
            return new Screen(root);
        } catch (Exception e) {
            Log.e("FileHandler", "Could not read " + filename, e);
            return null;
        }
    }
}
