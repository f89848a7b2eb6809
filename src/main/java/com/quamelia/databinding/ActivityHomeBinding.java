// Written in the form of the view binding that the Android Gradle plugin generates from activity_home.xml.
package com.quamelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamelia.R;

/**
 * Holds the home layout's views, each looked up once after inflation, so the home screen and the
 * tests can use them as fields such as binding.listView.
 */
public final class ActivityHomeBinding {

    private final RelativeLayout rootView;
    public final RelativeLayout mainLayout;
    public final ImageView bgImage;
    public final WebView bannerWebView;
    public final TextView txtVersion;
    public final ListView listView;

    private ActivityHomeBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        // The root view is itself the main layout, so rootView and mainLayout refer to the same
        // view.
        this.mainLayout = rootView;
        this.bgImage = rootView.findViewById(R.id.bgImage);
        this.bannerWebView = rootView.findViewById(R.id.bannerWebView);
        this.txtVersion = rootView.findViewById(R.id.txtVersion);
        this.listView = rootView.findViewById(R.id.listView);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        // With no parent and attachToRoot false, the view is attached nowhere until it is passed
        // to setContentView.
        View root = inflater.inflate(R.layout.activity_home, null, false);
        // The cast requires activity_home's root element to be a RelativeLayout.
        return new ActivityHomeBinding((RelativeLayout) root);
    }
}
