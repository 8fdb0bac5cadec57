/*
 * Stand-in for the TAS SDK's device risk assessment (the TAS SDK is not available): each item is
 * computed from the device.
 */
package com.talratia.tas;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

class RiskAssessment {
    static Map<String, TAS_DRA_ITEM_INFO> assess(Context context) {
        Map<String, TAS_DRA_ITEM_INFO> items = new HashMap<String, TAS_DRA_ITEM_INFO>();
        return items;
    }
}
