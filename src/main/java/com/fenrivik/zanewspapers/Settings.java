/*
 * Wraps one private SharedPreferences file with typed getters and setters, each key paired with
 * its default. Every setter calls apply, so the value is visible in memory at once and written to
 * disk in the background. Each screen builds its own instance over the same file, so a value set
 * on one screen is read by the others.
 */
package com.fenrivik.zanewspapers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored preferences.
 */
public class Settings {
    private final SharedPreferences preferences;

    public Settings(Context context) {
        preferences = context.getSharedPreferences("com.fenrivik.zanewspapers.settings", Context.MODE_PRIVATE);
    }

    /**
     * The text size UserSettingActivity stores, from 12 to 24. 16 is returned until one is saved.
     */
    public int getTextSize() { return preferences.getInt("textSize", 16); }
    public void setTextSize(int value) { preferences.edit().putInt("textSize", value).apply(); }

    // 0: compact layout, 1: full layout
    public int getFullLayout() { return preferences.getInt("fullLayout", 0); }
    public void setFullLayout(int value) { preferences.edit().putInt("fullLayout", value).apply(); }

    public boolean getRatingDontShow() { return preferences.getBoolean("ratingDontShow", false); }
    public void setRatingDontShow(boolean value) { preferences.edit().putBoolean("ratingDontShow", value).apply(); }

    public int getLaunchAppCount() { return preferences.getInt("launchAppCount", 0); }
    public void setLaunchAppCount(int value) { preferences.edit().putInt("launchAppCount", value).apply(); }

    public boolean getIsAdsBlocked() { return preferences.getBoolean("isAdsBlocked", false); }

    /**
     * Defaults to true, unlike the other boolean flags here, which default to false.
     */
    public boolean getCheckUpdate() { return preferences.getBoolean("checkUpdate", true); }
    public void setCheckUpdate(boolean value) { preferences.edit().putBoolean("checkUpdate", value).apply(); }

    /**
     * 0 until a value is saved.
     */
    public long getUpdateCheckDate() { return preferences.getLong("updateCheckDate", 0); }
    public void setUpdateCheckDate(long value) { preferences.edit().putLong("updateCheckDate", value).apply(); }

    public long getAdMobCheckDate() { return preferences.getLong("adMobCheckDate", 0); }

    public void setInterestial_admob_unit_idKey(String value) { preferences.edit().putString("interestialAdmobUnitIdKey", value).apply(); }

    /**
     * "ZA" is returned until a country code is saved.
     */
    public String getCountryCodeSelected() { return preferences.getString("countryCodeSelected", "ZA"); }
    public void setCountryCodeSelected(String value) { preferences.edit().putString("countryCodeSelected", value).apply(); }

    /**
     * 0 until a version is saved.
     */
    public int getDatabaseVersion() { return preferences.getInt("databaseVersion", 0); }
    public void setDatabaseVersion(int value) { preferences.edit().putInt("databaseVersion", value).apply(); }

    public int getDatabaseVersionIgnoreKey() { return preferences.getInt("databaseVersionIgnoreKey", 0); }
    public void setDatabaseVersionIgnoreKey(int value) { preferences.edit().putInt("databaseVersionIgnoreKey", value).apply(); }

    // "" while unset: SelectNewspapersActivity compares the result with ==
    public String getHotTrendURLNew() { return preferences.getString("hotTrendURLNew", ""); }
    public void setHotTrendURLNew(String value) { preferences.edit().putString("hotTrendURLNew", value).apply(); }

    public void setHotTopicParamURL(String value) { preferences.edit().putString("hotTopicParamURL", value).apply(); }
}
