/*
 * Stand-in for the TAS SDK's API (the TAS SDK and its libtaz are not available): profiles and the
 * device risk assessment.
 */
package com.talratia.tas;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class tas {
    public static final int TAS_ERR_NOT_FOUND = -4;
    public static final int TAS_ERR_BAD_HANDLE = -5;

    /** Profiles that the stand-in knows. */
    static final String[] PROFILES = { "default", "strict" };

    public static int TasLoadProfile(String name) {
        for (String profile : PROFILES)
            if (profile.equals(name)) {
                Log.i("TAZ", "profile loaded: " + name);
                return 0;
            }
        Log.w("TAZ", "unknown profile: " + name);
        return TAS_ERR_NOT_FOUND;
    }

    private static final Map<Long, Map<String, TAS_DRA_ITEM_INFO>> assessments =
            new HashMap<Long, Map<String, TAS_DRA_ITEM_INFO>>();
    private static Map<String, TAS_DRA_ITEM_INFO> latest = new HashMap<String, TAS_DRA_ITEM_INFO>();
    private static long nextHandle = 1;

    /** Recalculates the risk assessment of the device; blocks until done. */
    public static int TasDraRecalcRiskAssessment(int flags) {
        RiskAssessment.recalculated(atasImpl.context);
        Map<String, TAS_DRA_ITEM_INFO> items = RiskAssessment.assess(atasImpl.context);
        synchronized (tas.class) {
            latest = items;
        }
        return 0;
    }

    public static synchronized int TasDraGetRiskAssessment(TAS_OBJECT_REF ref) {
        if (latest.isEmpty())
            latest = RiskAssessment.assess(atasImpl.context);
        ref.value = nextHandle++;
        assessments.put(ref.value, latest);
        return 0;
    }

    public static synchronized int TasDraGetRiskAssessmentItemByName(long handle, String id, TAS_DRA_ITEM_INFO info) {
        Map<String, TAS_DRA_ITEM_INFO> items = assessments.get(handle);
        if (items == null)
            return TAS_ERR_BAD_HANDLE;
        TAS_DRA_ITEM_INFO item = items.get(id);
        if (item == null)
            return TAS_ERR_NOT_FOUND;
        // The protection update's age is measured at each read, from the last recalculation.
        info.itemValue = id.equals("tasupdate") ? (RiskAssessment.tasUpdate(atasImpl.context) ? 0 : 1) : item.itemValue;
        info.itemDetails = item.itemDetails;
        return 0;
    }

    public static synchronized int TasDraReleaseRiskAssessment(long handle) {
        return assessments.remove(handle) == null ? TAS_ERR_BAD_HANDLE : 0;
    }
}
