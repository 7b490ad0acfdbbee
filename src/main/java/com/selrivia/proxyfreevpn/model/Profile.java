/*
 * Each getter and setter reads or writes one preference key prefixed by the profile name, so
 * several profiles can share one SharedPreferences file without clashing. Nothing is cached in the
 * object, and every read goes back to the preferences.
 */
package com.selrivia.proxyfreevpn.model;

import android.content.SharedPreferences;

/**
 * A VPN profile: the SOCKS proxy and its login, kept in the given preferences under the
 * profile's name.
 */
public class Profile {
    private final SharedPreferences prefs;
    private final String name;

    public Profile(SharedPreferences prefs, String name) {
        this.prefs = prefs;
        this.name = name;
    }

    /**
     * False when never set, which makes SocksVpnService pass empty strings in place of the
     * username and password.
     */
    public boolean isUserpw() {
        return prefs.getBoolean(key("userpw"), false);
    }

    public void setIsUserpw(boolean isUserpw) {
        // apply() writes to disk in the background, but later reads from the same preferences see
        // the value at once.
        prefs.edit().putBoolean(key("userpw"), isUserpw).apply();
    }

    public String getServer() {
        return prefs.getString(key("server"), "");
    }

    public void setServer(String server) {
        prefs.edit().putString(key("server"), server).apply();
    }

    public int getPort() {
        return prefs.getInt(key("port"), 0);
    }

    public void setPort(int port) {
        prefs.edit().putInt(key("port"), port).apply();
    }

    public String getUsername() {
        return prefs.getString(key("username"), "");
    }

    public void setUsername(String username) {
        prefs.edit().putString(key("username"), username).apply();
    }

    public String getPassword() {
        return prefs.getString(key("password"), "");
    }

    public void setPassword(String password) {
        prefs.edit().putString(key("password"), password).apply();
    }

    /**
     * For example, name "main" and field "port" give the key "main.port".
     */
    private String key(String field) {
        return name + "." + field;
    }
}
