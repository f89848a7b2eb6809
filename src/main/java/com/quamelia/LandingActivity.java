/*
 * Shows a sub-screen: the element list of the screen file named by the filename extra, under the
 * title extra. A stored copy is shown at once. Otherwise the file is fetched and shown when the
 * save succeeds. Row taps go to the shared handleEvent.
 */
package com.quamelia;

import android.os.Bundle;
import android.widget.ListView;

import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.entity.ScreenElement;
import com.quamelia.storage.FileHandler;

/** A sub-screen: the elements of the screen file that a landing element names. */
public class LandingActivity extends BasicActivity {

    private String filename;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        listView = findViewById(R.id.listView);
        // filename must be set before hasData runs, because hasData reads it.
        filename = getIntent().getStringExtra("filename");
        setTitle(getIntent().getStringExtra("title"));
        if (hasData()) {
            setupData(filename);
        } else {
            setupInitialData(filename, true);
        }
    }

    @Override
    protected String getBackgroundFileName() {
        return null;
    }

    @Override
    protected boolean hasData() {
        return new FileHandler(this).getScreen(filename) != null;
    }

    @Override
    protected void setupData(String filename) {
        // Reached only after hasData was true or the file was just saved, so getScreen is expected
        // to return a Screen here.
        ScreenAdapter adapter = new ScreenAdapter(this, new FileHandler(this).getScreen(filename).getScreenElements());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> handleEvent(adapter.getItem(position)));
    }
}
