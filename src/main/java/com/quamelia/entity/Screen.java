/*
 * Builds a screen from a parsed property-list dictionary: each entry of its elements array becomes
 * a ScreenElement, in order. Login and app settings in the same dictionary go into static fields
 * shared by every Screen. A new Screen overwrites only the settings its own file carries, so
 * values read from an earlier file stay until a later file replaces them.
 */
package com.quamelia.entity;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

/** A screen file: its elements, and the app's settings when the file carries them (home.plist). */
public class Screen {

    private static String loginPage;
    private static String loginUrl;
    private static String incorrectText = "";
    private static String appType;

    private final List<ScreenElement> screenElements = new ArrayList<>();

    public Screen(NSDictionary root) {
        NSObject elements = root.get("elements");
        // A missing elements entry, or one that is not an array, leaves the list empty. Each array
        // entry must be a dictionary, or the cast throws.
        if (elements instanceof NSArray) {
            for (NSObject element : ((NSArray) elements).getArray()) {
                screenElements.add(new ScreenElement((NSDictionary) element));
            }
        }
        loginPage = value(root, "loginPage", loginPage);
        loginUrl = value(root, "loginUrl", loginUrl);
        incorrectText = value(root, "incorrectText", incorrectText);
        appType = value(root, "appType", appType);
    }

    /**
     * Any plist value becomes text through toString. An absent key returns the fallback, which is
     * how the static fields keep their earlier values.
     */
    static String value(NSDictionary dict, String key, String fallback) {
        NSObject value = dict.get(key);
        return value == null ? fallback : value.toString();
    }

    public List<ScreenElement> getScreenElements() {
        return screenElements;
    }

    public static String getLoginPage() {
        return loginPage;
    }

    public static String getLoginUrl() {
        return loginUrl;
    }

    public static String getIncorrectText() {
        return incorrectText;
    }

    public static String getAppType() {
        return appType;
    }
}
