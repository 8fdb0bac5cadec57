/*
 * Declares the Java side of a JNI interface: every method here is static and native, so its body
 * lives in compiled code bound by name at run time, and a call made before that library is loaded
 * throws UnsatisfiedLinkError. The declarations cover start-up and shutdown, configuration,
 * channels, messages, entry points, user sites and site checkups. native_services calls
 * iterateUserSitesCB once for each stored site record until that call returns false.
 */
package com.talratia.securebrowser.jni;

import android.content.Context;

import com.talratia.securebrowser.model.local_storage;
import com.talratia.securebrowser.model.model;
import com.talratia.securebrowser.site_checkup_manager;
import com.talratia.securebrowser.tools.branding_info;

public class natives {
    public native static boolean init(Context context);

    public native static boolean init_minimal(Context context);

    public native static void shutdown();

    public native static String getConfigStringValue(String section, String key);

    public native static byte[] getConfigBinaryValue(String section, String key);

    public native static void setConfigStringValue(String section, String key, String value);

    /**
     * Takes a branding_info object rather than a section and key, unlike the configuration getters
     * above.
     */
    public native static boolean getConfigurable(branding_info entryPoint);

    /**
     * Channels can be reached either by position, with getChannelCount giving the number of
     * positions, or by id. Both lookups take a caller-supplied channel_data object and return a
     * boolean.
     */
    public native static boolean getChannelByIndex(int index, model.channel_data data);

    public native static boolean getChannelById(String id, model.channel_data data);

    public native static void subscribeToChannel(String id, boolean action);

    public native static int getChannelCount();

    public native static void invalidateChannelsCache();

    public native static void invalidateSecureMessagesCache();

    public native static int getMessageCount();

    public native static int getUnreadMessagesCount();

    /**
     * Like the channel lookup, this takes an index and a caller-supplied model.message object. The
     * other message calls identify a message by its String uid instead.
     */
    public native static boolean getMessageByIndex(int index, model.message message);

    public native static void deleteMessage(String messageUId);

    public native static void markAsRead(String messageUId);

    public native static boolean isNewMessagesPendingForRead();

    public native static void setMessagesReadPending(boolean isRead);

    public native static boolean getInfo(model.general_info info);

    public native static int getNativeService(String service_ptr);

    public native static String getTsbVersionString();

    public native static boolean clearDNSCache();

    public native static void forceBrowserConfUpdates();

    public native static void checkForBrowserConfUpdates();

    public native static void sendMobilePhishingEvent(String phishing_url, String trigeredEntryPoint);

    public native static boolean sendMobileRapportInstalledEvent();

    public native static boolean getUserSite(String name, String url, Object userObject);

    public native static String base64Encode(String plain_text);

    public native static String getJsonKey(String json, String key);

    /**
     * native_services.iterate_user_sites passes each stored site's raw bytes here together with
     * the two location values. A false result ends that loop early and makes iterate_user_sites
     * return true.
     */
    public native static boolean iterateUserSitesCB(byte[] site, int start_page_loc,
                                                    int start_site_loc);

    public native static void setSdkOrigin(String origin);

    public native static void confUpdated();

    public native static int getEntryPointsCount();

    public native static boolean getEntryPoint(int siteId, int entryPointId, model.entry_point entryPoint, boolean b);

    public native static boolean getEntryPointRef(int i, int type, local_storage.epr obj);

    public native static boolean resolveEntryPointRef(byte[] ref, model.entry_point entryPoint);

    /**
     * Returns a plain Object array, so callers must cast each element themselves.
     */
    public native static Object[] getAllEntryPoints(Class<?> clazz, boolean arraylist);

    public native static boolean checkPharming(String url);

    public native static boolean test();

    public native static void asyncTest(Object uiHandler);

    public native static boolean isManagedSite(String url, model.site site);

    /**
     * checkupInit receives the checkup_thread and the URL. checkupRun, checkupAbort and
     * checkupShutdown take no arguments, so whatever they act on has to be held between calls
     * rather than passed in.
     */
    public native static void checkupInit(site_checkup_manager.checkup_thread thread, String url);

    public native static void checkupRun();

    public native static void checkupAbort();

    public native static void checkupShutdown();

    public native static boolean isUsedURL(String value, model.entry_point entry_point);

    public native static String deriveSiteNameFromUrl(String value);
}
