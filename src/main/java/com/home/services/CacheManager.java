/*
 * Wraps a private SharedPreferences file named "CachePrefs", opened from the application context,
 * to store strings, booleans and arbitrary objects serialized to JSON with Gson. Every write
 * removes the key first, then puts the new value and commits synchronously. Reads return the
 * caller's default when the key is missing or when stored JSON fails to parse. hashInfo is an
 * independent helper that turns text into an MD5 hex string.
 */
package com.home.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.home.Utils.MindoLifeApplication;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheManager {
    public static CacheManager instance;
    private Context appContext;
    private SharedPreferences prefs;


    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private CacheManager() {
        appContext = MindoLifeApplication.getAppContext();
        prefs = appContext.getSharedPreferences("CachePrefs", Context.MODE_PRIVATE);
    }

    /**
     * The class argument tells Gson which type to rebuild; malformed JSON falls back to
     * defaultValue instead of throwing.
     */
    public <T> T getStoredCacheableOrDefault(String key, Class<T> cls, T defaultValue) {
        String jsonString = prefs.getString(key, null);
        if (jsonString == null) {
            return defaultValue;
        }
        try {
            return new Gson().fromJson(jsonString, cls);
        } catch (JsonSyntaxException e) {
            return defaultValue;
        }
    }

    public String getStoredStringOrNull(String key) {
        return getStoredStringOrDefault(key, null);
    }

    public String getStoredStringOrDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getStoredBooleanOrDefault(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Clearing commits on its own, so each edit makes two synchronous commits: one for the removal
     * and one for the new value.
     */
    public <T> void editStoredCacheable(String key, Class<T> cls, T value) {
        clearStoredCache(key);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        String jsonString = new Gson().toJson(value, cls);
        prefsEditor.putString(key, jsonString);
        prefsEditor.commit();
    }

    public void editStoredString(String key, String value) {
        clearStoredCache(key);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    public void editStoredBoolean(String key, boolean value) {
        clearStoredCache(key);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }

    /**
     * Commits even when the key is absent, which writes an empty change set.
     */
    public void clearStoredCache(String key) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefs.contains(key)) {
            prefsEditor.remove(key);
        }
        prefsEditor.commit();
    }

    public boolean isCacheStored(String key) {
        return prefs.contains(key);
    }

    /**
     * Digests the UTF-8 bytes with MD5 and prints them as lowercase hex. Signum 1 keeps the
     * BigInteger non-negative, and %032x zero-pads, so a digest starting with byte 0x0A prints
     * "0a..." and the result is always 32 characters. Returns null if either exception occurs.
     */
    public String hashInfo(String info) {
        MessageDigest md;
        try {
            byte[] bytes = info.getBytes("UTF-8");
            md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(bytes);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
