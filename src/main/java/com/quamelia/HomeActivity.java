/*
 * Drives the app's home screen: it inflates the view binding, loads a per-customer background
 * image with Glide, pushes the list down, and fills it from the cached "home.plist" screen through
 * ScreenAdapter, with taps handed to handleEvent. Login runs on a plain background thread that
 * reports back through the main-thread handler with codes 1, 2 or 3, and each failure code
 * re-opens the credentials dialog. AppPreferences is re-created wherever it is needed and is the
 * shared store for credentials, SID, member number, registration token and setup flags. The
 * binding must be inflated before loadClientBackground and moveListViewDown run, because both
 * reach into its views. Firebase supplies the messaging token, which is registered through the
 * Retrofit ApiService at most once per token.
 */
package com.quamelia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.databinding.ActivityHomeBinding;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.ApiService;
import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.quamelia.utils.StringUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit.RetrofitError;

public class HomeActivity extends BasicActivity {

    private String url;
    /**
     * Built in setupUI and read by the list click listener, so a row tap maps back to the
     * ScreenElement at that adapter position.
     */
    private ScreenAdapter adapter;
    public String externalRegistrationId;
    /**
     * Version number read by getVersionNumber to build the download path when an update is flagged
     * with "Y".
     */
    public int versionNumberfromDB;
    public String versionfetched = "N";
    ActivityHomeBinding binding;
    /**
     * Request code that tags the POST_NOTIFICATIONS permission request made at the end of
     * onCreate.
     */
    int REQUEST_CODE_NOTIFICATION_PERMISSION = 123;

    /**
     * Supplies no background file name; the home background is loaded from the server by
     * loadClientBackground instead.
     */
    @Override
    protected String getBackgroundFileName() {
        return null;
    }

    private static final String TAG = "HomeActivity";
    private int nbrAttempts;

    /**
     * Created during activity construction on the main thread, so the no-argument Handler is tied
     * to the main looper and the callbacks below may show Toasts and dialogs even though the login
     * thread sends the messages. Codes: 1 means login accepted, 2 means the server page reported
     * wrong credentials, and 3 means no response at all.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                couldNotAuthenticate();
            } else if (msg.what == 2) {
                authenticationFailed();
            } else if (msg.what == 1) {
                authenticationOK();
            }
        }
    };
    
    /**
     * Fetches the member number off the UI thread, and onPostExecute stores it and shows it. An
     * AsyncTask instance can be executed only once, so checkForMemberNumber must not start this
     * field a second time in the same activity instance.
     */
    private AsyncTask<Void, Void, String> memberNumberFetch = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... voids) {
            AppPreferences prefs = new AppPreferences(getApplicationContext());
            String urlStr = "";
            if ("unionalpha".equalsIgnoreCase("UNIONB")) {
                urlStr = "https://www.unionb.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }
            if ("unionalpha".equalsIgnoreCase("UNIONB32")) {
                urlStr = "https://www.unionb32.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }
            if ("unionalpha".equalsIgnoreCase("UNIONB14")) {
                urlStr = "https://www.unionb14.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }
            if ("unionalpha".equalsIgnoreCase("unionc2023")) {
                urlStr = "https://www.unionc.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }
            // Fills the two %s placeholders with the saved username and the StringUtils.getMD5
            // value of the saved password, in that order.
            String url = String.format(urlStr, prefs.getUsername(), StringUtils.getMD5(prefs.getPassword()));
            // A null result is treated as "no response" and is passed on as null. Any string, even
            // an empty one, goes to the parsing below.
            String res = NetUtils.executeGetRequest(url);
            if(res != null) {
            	String memberNumber = "";
	            // The member number follows the last comma of the response
	            if ("unionalpha".equalsIgnoreCase("UNIONB")) {
	                int i = res.lastIndexOf(',');
	                memberNumber = res.substring(i + 1);
	            }
	            // Takes the text between the last comma and the last '|'. For "ok,John,4821|" the
	            // indexes are i=7 and j=12, giving "4821". With no '|', j is -1 and everything
	            // after the last comma is kept. With no comma, i+1 is 0 and the whole response is
	            // used.
	            if ("unionalpha".equalsIgnoreCase("UNIONB32")) {
	                int i = res.lastIndexOf(',');
	                int j = res.lastIndexOf('|');
	                if (j > 0) {
	                    memberNumber = res.substring(i + 1, j);
	                } else {
	                    memberNumber = res.substring(i + 1);
	                }
	            }
	            if ("unionalpha".equalsIgnoreCase("UNIONB14")) {
	                int i = res.lastIndexOf(',');
	                int j = res.lastIndexOf('|');
	                if (j > 0) {
	                    // The replace removes any '|' left inside the slice. For "x,48|21|" the
	                    // indexes are i=1 and j=7, so substring(2,7) is "48|21", which becomes
	                    // "4821".
	                    memberNumber = res.substring(i + 1, j).replace("|", "");
	                } else {
	                    memberNumber = res.substring(i + 1);
	                }
	            }
	            if ("unionalpha".equalsIgnoreCase("unionc2023")) {
	                int i = res.lastIndexOf(',');
	                int j = res.lastIndexOf('|');
	                if (j > 0) {
	                    memberNumber = res.substring(i + 1, j).replace("|", "");
	                } else {
	                    memberNumber = res.substring(i + 1);
	                }
	            }
	            return memberNumber;
			} else {
				return null;
			}
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread, so updateMemberNumber can touch the action bar. A null s from
            // a failed request is stored as the member number as it is.
            updateMemberNumber(s);
        }
    };

    private AsyncTask<Void, Void, String> setOneSignalExternalID = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... voids) {
            return externalRegistrationId;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    };

    /**
     * Downloads a session id for the login flow and saves it to preferences. Every failure path
     * returns null, so onPostExecute leaves the subtitle as it was.
     */
    private AsyncTask<String, Void, String> SIDFetch = new AsyncTask<String, Void, String>() {

        @Override
        protected String doInBackground(String... params) {
            final String TAG = "SIDFetch";

            // Guard clauses
            String urlString = (params != null && params.length > 0) ? params[0] : null;
            // A missing, empty or blank URL ends the task with null before any network work is
            // done.
            if (urlString == null || urlString.trim().isEmpty()) {
                return null;
            }

            // ---- network availability check ----
            try {
                // Gives up early when Android reports no connected active network. If the check
                // itself throws, the request is still attempted.
                ConnectivityManager cm =
                        (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork =
                        (cm != null) ? cm.getActiveNetworkInfo() : null;

                if (activeNetwork == null || !activeNetwork.isConnected()) {
                    Log.w(TAG, "No network connection");
                    return null;
                }
            } catch (Exception netEx) {
                // If connectivity check itself fails, continue and let OkHttp try
            }

            // A new client is built for each call, with a 10-second connect timeout and a
            // 15-second read timeout.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(urlString)
                    .build();

            // The URL carries the user's credentials, so it is kept out of the log
            try (Response response = httpClient.newCall(request).execute()) {

                // HTTP status check
                if (!response.isSuccessful()) {
                    Log.w(TAG, "HTTP " + response.code());
                    return null;
                }

                ResponseBody body = response.body();
                if (body == null) {
                    Log.w(TAG, "Empty body");
                    return null;
                }

                // The whole response body, untrimmed, is taken as the SID. body.string() consumes
                // the stream, so it can be read only once.
                String sid = body.string();

                // Persist SID
                new AppPreferences(getApplicationContext()).setSID(sid);

                return sid;

            } catch (UnknownHostException dnsEx) {
                // DNS failure / no resolver
                Log.e(TAG, "DNS failed", dnsEx);
                return null;

            } catch (SSLException sslEx) {
                // TLS/cert/hostname issue
                Log.e(TAG, "SSL error", sslEx);
                return null;

            } catch (IOException ioEx) {
                // General network I/O (timeouts, connection resets)
                Log.e(TAG, "Network IO error", ioEx);
                return null;

            } catch (Exception e) {
                // Catch anything unexpected
                Log.e(TAG, "Unexpected error", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                // The subtitle changes only for a successfully fetched SID.
                getSupportActionBar().setSubtitle("SID: " + s);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Steps run in order: binding first, because the background loader, the margin change and
		// setupBackground all use its views, then the screen data, then the push extras, login
		// prompts, token registration and notification permission.
		super.onCreate(savedInstanceState);

        binding = ActivityHomeBinding.inflate(getLayoutInflater());
        FirebaseAnalytics.getInstance(this);
        setContentView(binding.getRoot());

        loadClientBackground();
        moveListViewDown();

        AppPreferences prefs = new AppPreferences(this);

        // Once setup is done, the cached home screen is drawn at once and setupInitialData is
        // called with false. On a first run only setupInitialData with true and the background are
        // done here.
        if (prefs.isSetupDone()) {
           setupData("home.plist");
           setupInitialData("home.plist", false);
        } else {
           setupInitialData("home.plist", true);
           setupBackground(binding.mainLayout);
        }

        // A launch from a push notification carries the message under the "title" extra, and it is
        // shown in a dialog. onNewIntent does the same for intents delivered to an instance that
        // is already running.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("title")) {
                String message = getIntent().getExtras().getString("title");
                Log.d(this.getClass().getName(), "Push message: " + message);
                promptAlert(message);
            }
        }

        String customerCode = "unionalpha".toLowerCase();
        // This is a loose substring test on the lower-cased customer code; checkForMemberNumber
        // then narrows it to an exact list of codes.
        if (customerCode.contains("unionb")) {
            checkForMemberNumber();
        }

        if ("unionalpha".equalsIgnoreCase("uniond618")
                || "unionalpha".equalsIgnoreCase("unione")
                || "unionalpha".equalsIgnoreCase("unionf531")
                || "unionalpha".equalsIgnoreCase("testsite016")) {
            if (!isCredentialAvailable()) {
                promptForCredentials();
            }
        }

        String loginText = Screen.getLoginPage();
        
        // Besides the fixed customer list above, the screen data can require a login by setting
        // its login page to "login=homepage".
        if(loginText != null && loginText.equals("login=homepage")){
        	if(!isCredentialAvailable()){
        		promptForCredentials();
        	}
        }

        // The token arrives asynchronously. sendRegistrationIdToBackend runs only for a
        // successful, non-null result, and failures are only printed.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        sendRegistrationIdToBackend(task.getResult());
                    } else {
                        Exception e = task.getException();
                        if (e != null) e.printStackTrace();
                    }
                });

        // POST_NOTIFICATIONS is a runtime permission only from Android 13. The request is made
        // only when no rationale is due, which covers the first ask and a permanent denial. After
        // a single denial, no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION_PERMISSION);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("title")) {
                String message = intent.getExtras().getString("title");
                Log.d(this.getClass().getName(), "Push message: " + message);
                promptAlert(message);
            }
        }
    }


    @Override
    protected boolean hasData() {
        return new AppPreferences(this).isSetupDone();
    }

    /**
     * Reads "home.plist" through FileHandler and binds its elements to the list. The adapter is
     * created before the client-specific filtering below and is attached after it.
     */
    private void setupUI() {
        FileHandler fileHandler = new FileHandler(this);
        Screen screen = fileHandler.getScreen("home.plist");

        // Show the Home screen
        adapter = new ScreenAdapter(this, screen.getScreenElements());
        if ("unionalpha".equalsIgnoreCase("unionc2023")) {
            List<ScreenElement> items = screen.getScreenElements();
            int i = 0;
            int ii = 0;
            for (ScreenElement item : items) {
                if (item.getTitle().equalsIgnoreCase("54th Regular Convention")) {
                    String membernumber = new AppPreferences(this).getMemberNumber();
                    if (membernumber != null && !membernumber.isEmpty()) {
                        if (!membernumber.equalsIgnoreCase("2026 Convention Delegates")) {
                            items.remove(ii);
                        } else {
                            ii = 0;
                        }
                    } else {
                        items.remove(i);
                        ii = i;
                    }
                }
                i++;
            }
        }
        // Row taps are resolved through the adapter field and passed to handleEvent, which picks
        // the action for the element.
        binding.listView.setAdapter(adapter);

        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScreenElement element = adapter.getItem(position);

                handleEvent(element);
            }
        });

        // Only one customer code shows the banner web view. For every other code its visibility is
        // not changed here.
        if ("unionalpha".equalsIgnoreCase("uniong")) {
            binding.bannerWebView.loadUrl("http://apps.vendor.example/clients/uniong/banner2.gif");
            binding.bannerWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setupData(String filename) {
        // The background is set for every file, but the list is rebuilt only for the home file.
        // filename must not be null because equals is called on it.
        setupBackground(binding.mainLayout);

        if (filename.equals("home.plist")) {
            setupUI();
        }

        // Pre-loads every page reachable through landing elements, starting from this file.
        cachePage(filename);

        // display the app version
        String appType = Screen.getAppType();
        // The version label is shown only when the screen data defines an app type. The "private"
        // type also triggers the update check first.
        if (appType != null) {
            if (appType.equals("private")) {
                checkForAppUpdate(new AppPreferences(this).getAppVersion());
            }
            try {
                PackageInfo pinfo;
                pinfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                int versionNumber = pinfo.versionCode;
                binding.txtVersion.setText("Version: " + versionNumber);
                binding.txtVersion.setTextColor(getResources().getColor(R.color.list_view_text_color));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Names of page files already visited by cachePage during this activity's lifetime. It stops
     * repeat work and endless recursion when pages link to each other.
     */
    private Set<String> pages;

    private void cachePage(String filename) {
        if (pages == null) {
            pages = new HashSet<>();
        }

        // add returns false for a name already in the set. For example, if home links to landing
        // page A and A links back to home, the second visit to home stops here.
        if (pages.add(filename)) {
            FileHandler fileHandler = new FileHandler(this);
            Screen screen = fileHandler.getScreen(filename);
            if (screen == null) {
                // A page that is not cached yet is handed to setupInitialData instead of being
                // scanned for links.
                setupInitialData(filename, false);
            } else {
                List<ScreenElement> elements = screen.getScreenElements();
                for (ScreenElement element : elements) {
                    // Only "landing" elements lead to other pages, and their typeExtra holds the
                    // target file name that is followed recursively.
                    if (element.getType().equals("landing")) {
                        cachePage(element.getTypeExtra());
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The info item opens a fixed info page in the in-app web view. Every item is still passed
        // to the superclass afterwards.
        if (id == R.id.action_info) {
            showInfoScreen();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showInfoScreen() {
        final String url = "http://apps.vendor.example/info/mobile_info.html";
        launchWebViewWithUrl(url, "Info", false);
    }

    private void checkForMemberNumber() {
        AppPreferences prefs = new AppPreferences(this);
        // The member number is looked up only for this exact list of customer codes and only when
        // a username is saved. A stored number is shown directly, and otherwise the one-shot fetch
        // task is started.
        if ("unionalpha".equalsIgnoreCase("UNIONB") || "unionalpha".equalsIgnoreCase("UNIONB32")
        		|| "unionalpha".equalsIgnoreCase("UNIONB14") || "unionalpha".equalsIgnoreCase("unionc2023")) {
            if (prefs.getUsername() != null && !prefs.getUsername().isEmpty()) {
                String memberNumber = prefs.getMemberNumber();
                if (memberNumber == null || memberNumber.isEmpty()) {
                    memberNumberFetch.execute((Void) null);
                } else {
                    getSupportActionBar().setSubtitle("Member#: " + prefs.getMemberNumber());
                }
            }
        }
    }

    /**
     * Shows a dialog that cannot be dismissed. OK starts the login check and Cancel closes the
     * activity, so the user cannot stay on the home screen without trying to log in.
     */
    private void promptForCredentials() {
    	final AppPreferences preferences = new AppPreferences(HomeActivity.this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Members Only Area");
        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View layout = inflater.inflate( R.layout.dialog_credentials, null );
        builder.setView(layout);

        final EditText etUsername = layout.findViewById(R.id.etUsername);
        final EditText etPassword = layout.findViewById(R.id.etPassword);


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // authenticate with the entered credentials
                String deviceID = preferences.getRegId();
                // The username is percent-encoded with Uri.encode, but in the password only spaces
                // are replaced. For example, "a b" becomes "a%20b", and that altered text is what
                // gets hashed and later saved.
                String username = Uri.encode(etUsername.getText().toString());
                String password = etPassword.getText().toString().replaceAll(" ", "%20");
                checkForAuthentication(username, password, deviceID);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Runs the login request on a new thread so that network I/O stays off the UI thread, and
     * posts the outcome code to the handler for UI handling.
     */
    private void checkForAuthentication(final String username, final String password, final String deviceID) {

        AppPreferences preferences = new AppPreferences(HomeActivity.this);
	    new Thread()
	    {
	        public void run()
	        {
	            super.run();
            
	            String loginUrl = Screen.getLoginUrl();
	            String encryptedPsw;
	            // For one customer code the password is sent as entered, and for all others it is
	            // replaced by its StringUtils.getMD5 value. trim() is then applied to whichever
	            // value is used.
	            if (("unionalpha".equalsIgnoreCase("unionf531"))){
	            	encryptedPsw = password;
	            }else{
	            	encryptedPsw = StringUtils.getMD5(password);
	            }
	            // The screen-provided login URL is expected to end with a query string already,
	            // because the parameters are appended starting with '&'.
	            String urlStr = loginUrl + "&action=applogin&username=" + username.trim() + "&password=" + encryptedPsw.trim() + "&deviceID=" + deviceID;
	
	            // The login URL carries the credentials, so it is kept out of the log
	            Log.i(TAG, "Sending login request");
	
	            // For this customer the SID task is started, and the login URL is swapped for the
	            // screen login URL followed by the SID last saved in preferences.
	            if ("unionalpha".equalsIgnoreCase("unionf531")) {
	                String sid = "https://www.unionf531.example/index_blank.cfm?zone=app/sid.cfm&action=applogin&username=" + username.trim() + "&password=" + password.trim();
	                SIDFetch.execute(sid);
	                if (loginUrl.contains("SID=")) {
	                    urlStr = loginUrl + preferences.getSID();
	                }
	            }
	            
	            String retrievedData = NetUtils.executeGetRequest(urlStr);
	            
	            String incorrectText = Screen.getIncorrectText();
	            
	            // An empty marker from the screen data falls back to a built-in failure marker.
	            // Two customer codes use the plain "Incorrect" form without the bold tag.
	            if (incorrectText.length() < 1){
	            	if (("unionalpha".equalsIgnoreCase("unione")) || ("unionalpha".equalsIgnoreCase("unionh"))){
	            		incorrectText = "Incorrect";
	            	} else {
	            		incorrectText = "<b>Incorrect";
	            	}
	            }
	            	
	
	            if(retrievedData != null) {
	                // A failed login is reported inside the returned page
	                if (retrievedData.contains("errortext") && retrievedData.contains(incorrectText)){
	                    handler.sendEmptyMessage(2);
	                } else {
	                    // save user name and password
	                    AppPreferences preferences = new AppPreferences(getApplicationContext());
	                    preferences.updateUsernamePassword(username, password);
	                    handler.sendEmptyMessage(1);
	                }
	            } else {
	                // A null response from NetUtils leads to code 3, which shows "Could not
	                // authenticate" and prompts again.
	                handler.sendEmptyMessage(3);
	            }
	        }
	    }.start();
    }

    private void authenticationOK() {
    }

    /**
     * Shows the error and re-opens the dialog, so the prompt repeats until a login succeeds or the
     * user cancels and the activity finishes.
     */
    private void authenticationFailed() {
        Toast.makeText(this, "Wrong Credentials. Please try again.", Toast.LENGTH_LONG).show();
        promptForCredentials();
    }

    private void couldNotAuthenticate() {
        Toast.makeText(this, "Could not authenticate. Please try again.", Toast.LENGTH_LONG).show();
        promptForCredentials();
    }

    /**
     * Saves the fetched value and then shows whatever preferences return for it in the subtitle.
     */
    private void updateMemberNumber(String memberNumber) {
        AppPreferences prefs = new AppPreferences(getApplicationContext());
        prefs.setMemberNumber(memberNumber);
        getSupportActionBar().setSubtitle("Member#: " + prefs.getMemberNumber());
    }

    private void checkForAppUpdate(String currentVersion) {
        // The stored app version must be a decimal integer string, because parseInt throws
        // NumberFormatException for null or non-numeric text.
        int appVersion = Integer.parseInt(currentVersion);
        int maxVersion = 0;
        PackageInfo pinfo;
        try {
            pinfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            maxVersion = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Opens the download page only when both numbers are positive and the installed
        // versionCode is lower. For example, installed 41 and stored 42 give a file name ending in
        // release42.apk. A NameNotFoundException leaves maxVersion at 0, so no prompt appears.
        if (maxVersion > 0 && appVersion > 0 && maxVersion < appVersion) {
            Log.i(TAG, "Need to Update App");
            String updatePath = "https://apps.vendor.example/clients/%s/app-%s-release%d.apk";
            // The customer code fills both %s slots and the stored version fills %d.
            String latestAppVersion = String.format(updatePath, "unionalpha", "unionalpha", appVersion);
            Toast.makeText(HomeActivity.this, "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.", Toast.LENGTH_LONG).show();
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(latestAppVersion));
            startActivity(browse);
        }
    }

    /**
     * Only the flag value "Y" starts the download. The version comes from versionNumberfromDB, not
     * from the argument.
     */
    private void getVersionNumber(String versionupdate){

    	            int appVersion = versionNumberfromDB;
    	            if ("Y".equals(versionupdate)){    	            	
    	                String updatePath = "https://apps.vendor.example/clients/%s/app-%s-release%d.apk";
    	                String latestAppVersion = String.format(updatePath, "unionalpha", "unionalpha", appVersion);
    	
    	                    Toast.makeText(HomeActivity.this, "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.", Toast.LENGTH_LONG).show();
    	                    Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(latestAppVersion));
    	                    startActivity( browse );
    	            }
        }

    /**
     * The dialog can only be closed with OK, and its null listener simply dismisses it.
     */
    private void promptAlert(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Message")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    private void sendRegistrationIdToBackend(String regId) {
        Log.i(TAG, "Token: " + regId);
        AppPreferences prefs = new AppPreferences(this);
        // The registered flag is checked first, so getRegId is read only once the device has been
        // registered. An unchanged token skips the network call.
        if (prefs.isDeviceRegistered() && prefs.getRegId().equals(regId)) {
            Log.i(TAG, "Device already registered");
            return;
        }
        Log.i(TAG, "Need to register device");
        ApiService service = ApiServiceAdapter.getInstanceWithoutClient();
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sends the token, package name, long version code and stored device id. Only a successful
        // call records the token and the registered flag, and failures are ignored, so the next
        // launch tries again.
        service.registerDevice(regId, getPackageName(), String.valueOf(packageInfo.getLongVersionCode()), prefs.getDeviceId(), new retrofit.Callback<retrofit.client.Response>() {
            @Override
            public void success(retrofit.client.Response result, retrofit.client.Response response) {
                prefs.setRegId(regId);
                prefs.setDeviceRegistered(true);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void onLogout(View view) {
        // Remove user credentials
        AppPreferences preferences = new AppPreferences(this);
        // Only the saved credentials are cleared. No login prompt is shown here and the subtitle
        // is not changed.
        preferences.removeLoginCredential();
        Toast.makeText(this, "Logged Out.", Toast.LENGTH_LONG).show();
    }

    public void onCalendar(View view) {
    	// This handler and the three after it open fixed pages in the in-app web view with the
    	// given title. Their false flag is passed to launchWebViewWithUrl the same way each time.
    	launchWebViewWithUrl("https://www.unioni.example/index_app.cfm?zone=/vendor/calendar.cfm&usecalsection=main", "Calendar", false);
    }

    public void onFacebook(View view) {
    	launchWebViewWithUrl("https://www.facebook.com/exampleunion/", "Facebook", false);
    }

    public void onTwitter(View view) {
    	launchWebViewWithUrl("https://twitter.com/exampleunion/", "Twitter", false);
    }

    public void onInstgram(View view) {
    	launchWebViewWithUrl("https://www.instagram.com/exampleunion/", "Instagram", false);
    }

    private void loadClientBackground() {
        // The server base comes from the "quamelia.server" system property, falling back to the
        // built-in host. The final address has the form <server>/clients/<customer
        // code>/DefaultBG.png.
        final String baseUrl = System.getProperty("quamelia.server", "https://apps.vendor.example") + "/clients/";
        final String keyname = "/DefaultBG.png";
        final String customerCode = "unionalpha".toLowerCase();

        final String url = String.format("%s%s%s", baseUrl, customerCode, keyname);

        // DiskCacheStrategy.DATA keeps the original downloaded bytes on disk, and dontTransform
        // stops Glide from scaling or cropping the image to fit the view.
        Glide.with(this)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontTransform()
                .into(binding.bgImage);
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. For example, 250 dp at density 2.75
     * gives 687.5 + 0.5, which becomes 688, and at density 1.5 it gives 375.5, which becomes 375.
     */
    private int dp(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void moveListViewDown() {
        // The cast needs the list's parent layout to supply MarginLayoutParams, otherwise it
        // throws ClassCastException. setLayoutParams is called again so that the new margin
        // triggers a layout pass.
        ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) binding.listView.getLayoutParams();

        lp.topMargin = dp(250); // 250dp to px
        binding.listView.setLayoutParams(lp);
    }
}
