/*
 * One row of a screen. handleEvent switches on its type. The extra is a file name for landing
 * elements and a URL for web and member elements. Each absent key becomes the empty string.
 */
package com.quamelia.entity;

import com.dd.plist.NSDictionary;

public class ScreenElement {

    private final String title;
    private final String type;
    private final String typeExtra;

    public ScreenElement(NSDictionary dict) {
        title = Screen.value(dict, "title", "");
        type = Screen.value(dict, "type", "");
        typeExtra = Screen.value(dict, "typeExtra", "");
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTypeExtra() {
        return typeExtra;
    }
}
