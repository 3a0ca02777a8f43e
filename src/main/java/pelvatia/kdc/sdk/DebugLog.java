/*
 * Gates Android log calls on a static list of enabled debug categories. Callers switch categories
 * on and off with setCategoryEnabled, and each log method writes only when its category or
 * ALL_CATEGORY is in the list. isCategoryEnabled checks only exact membership. All callers share
 * the one list.
 */
package pelvatia.kdc.sdk;

import android.util.Log;

import java.util.ArrayList;

public class DebugLog {
    
    /**
     * Holds no duplicates, because setCategoryEnabled checks before adding.
     */
    public static final ArrayList<KDCConstants.DebugCategory> enabledCategories
            = new ArrayList<KDCConstants.DebugCategory>();

    /**
     * Changing ALL_CATEGORY first clears the list, so enabling it leaves only ALL_CATEGORY, and
     * disabling it turns every category off.
     */
    public static void setCategoryEnabled(KDCConstants.DebugCategory category, boolean enabled) {
        if (category == KDCConstants.DebugCategory.ALL_CATEGORY) {
            enabledCategories.clear();
        }
        
        if (enabled) {
            if (!enabledCategories.contains(category)) {
                enabledCategories.add(category);
            }
        }
        else {
            enabledCategories.remove(category);
        }
    }
    
    /**
     * Exact match only, so unlike isLoggable it returns false for a category covered only by
     * ALL_CATEGORY.
     */
    public static boolean isCategoryEnabled(KDCConstants.DebugCategory category) {
        return enabledCategories.contains(category);
    }
    
    public static boolean isLoggable(KDCConstants.DebugCategory category) {
        return enabledCategories.contains(KDCConstants.DebugCategory.ALL_CATEGORY) || enabledCategories.contains(category);
    }
    
    /**
     * Uses the same test as isLoggable and writes at debug priority.
     */
    public static void logDebug(KDCConstants.DebugCategory category, String tag, String msg){
        if (enabledCategories.contains(KDCConstants.DebugCategory.ALL_CATEGORY) || enabledCategories.contains(category)) {
            Log.d(tag, msg);
        }
    }
    
    public static void logInfo(KDCConstants.DebugCategory category, String tag, String msg){
        if (enabledCategories.contains(KDCConstants.DebugCategory.ALL_CATEGORY) || enabledCategories.contains(category)) {
            Log.i(tag, msg);
        }
    }

    public static void logVerbose(KDCConstants.DebugCategory category, String tag, String msg){
        if (enabledCategories.contains(KDCConstants.DebugCategory.ALL_CATEGORY) || enabledCategories.contains(category)) {
            Log.v(tag, msg);
        }
    }

    public static void logWarning(KDCConstants.DebugCategory category, String tag, String msg){
        if (enabledCategories.contains(KDCConstants.DebugCategory.ALL_CATEGORY) || enabledCategories.contains(category)) {
            Log.w(tag, msg);
        }
    }
    
    public static void logError(KDCConstants.DebugCategory category, String tag, String msg){
        if (enabledCategories.contains(KDCConstants.DebugCategory.ALL_CATEGORY) || enabledCategories.contains(category)) {
            Log.e(tag, msg);
        }
    }
}
