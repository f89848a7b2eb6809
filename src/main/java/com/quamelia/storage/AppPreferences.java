/*
 * Typed getters and setters over one private SharedPreferences file named app_preferences. Every
 * instance reads the same store, so screens and FileHandler create one whenever they need it.
 * Writes use apply, which changes the in-memory values at once and saves to disk in the
 * background. Reads return a default when a key was never written: false for flags, "0" for the
 * app version and null for the text values.
 */
package com.quamelia.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppPreferences {

    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public boolean isSetupDone() {
        // FileHandler sets this after saving a home.plist that parses.
        return prefs.getBoolean("setupDone", false);
    }

    public void setSetupDone(boolean setupDone) {
        prefs.edit().putBoolean("setupDone", setupDone).apply();
    }

    public String getAppVersion() {
        // Stays "0" until a parsed screen file carries an appVersion key.
        return prefs.getString("appVersion", "0");
    }

    public void setAppVersion(String appVersion) {
        prefs.edit().putString("appVersion", appVersion).apply();
    }

    public String getUsername() {
        // Null means no one is logged in. isCredentialAvailable needs both username and password
        // to be non-null.
        return prefs.getString("username", null);
    }

    public String getPassword() {
        return prefs.getString("password", null);
    }

    public void updateUsernamePassword(String username, String password) {
        // Both keys go in one edit, so they are stored together.
        prefs.edit().putString("username", username).putString("password", password).apply();
    }

    public void removeLoginCredential() {
        // After this, getUsername and getPassword return null, and member URLs carry no
        // credentials.
        prefs.edit().remove("username").remove("password").apply();
    }

    public String getRegId() {
        return prefs.getString("regId", null);
    }

    public void setRegId(String regId) {
        prefs.edit().putString("regId", regId).apply();
    }

    public boolean isDeviceRegistered() {
        return prefs.getBoolean("deviceRegistered", false);
    }

    public void setDeviceRegistered(boolean registered) {
        prefs.edit().putBoolean("deviceRegistered", registered).apply();
    }

    /** An id for this install, made once and kept. */
    public String getDeviceId() {
        String deviceId = prefs.getString("deviceId", null);
        // The id is made on the first call and kept, so every later call, such as one for a device
        // registration, returns the same random UUID.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    public String getMemberNumber() {
        return prefs.getString("memberNumber", null);
    }

    public void setMemberNumber(String memberNumber) {
        prefs.edit().putString("memberNumber", memberNumber).apply();
    }

    public String getSID() {
        return prefs.getString("SID", null);
    }

    public void setSID(String sid) {
        prefs.edit().putString("SID", sid).apply();
    }
}
