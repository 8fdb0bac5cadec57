package com.talratia.taz.scanner;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.talratia.sensing.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Provides access to Android system services and the current activity.
 */
public final class SystemServices {

  /**
   * The activity lookup in initialize runs at most this many times, sleeping RETRY_DELAY_MS after
   * each failure. In the worst case that blocks the caller for 3 × 1000 = 3000 ms.
   */
  private final static int MAX_RETRIES = 3;
  private final static int RETRY_DELAY_MS = 1000;
  /** Indicates, if this service is initialized. */
  private boolean initialized = false;

  /** The current context. */
  private Context context = null;

  /** The current activity. This is a weak reference, as it might be lost. */
  private WeakReference<Activity> currentActivity = null;

  /** The current application. */
  private Application application = null;

  /** The worker handler, which can be used for running ad hoc tasks. */
  private Handler workerHandler = null;

  private SensorManager sensorManager = null;
  private AudioManager audioManager = null;
  private BatteryManager batteryManager = null;
  private ActivityManager activityManager = null;
  private WifiManager wifiManager = null;
  private NfcManager nfcManager = null;
  private TelephonyManager telephonyManager = null;
  private PowerManager powerManager = null;
  private AlarmManager alarmManager = null;
  private SharedPreferences preferences;
  private WindowManager windowManager = null;

  /**
   * Fetches the current activity using an undocumented API.
   * @return 0 for success, 1 for general failure, and 2 for failing to locate the current activity
   */
  private int refreshActivityByReflection() {
    // The status stays 2 unless an unpaused activity record is found. If several records are
    // unpaused, the last one iterated wins.
    int status = 2; // 0 for success, 1 for general failure, and 2 for failing to locate the current activity
    // Every exception type caught below ends in returning the current status, so a 0 set by an
    // earlier record survives a later failure.
    try {
      Class activityThreadClazz = Class.forName("android.app.ActivityThread");
      if (activityThreadClazz == null) {
        return 1;
      }
      Object activityThread = activityThreadClazz.getMethod("currentActivityThread").invoke(null);
      if (activityThread == null) {
        return 1;
      }
      Field activitiesField = activityThreadClazz.getDeclaredField("mActivities");
      if (activitiesField == null) {
        return 1;
      }
      activitiesField.setAccessible(true);
      Map activities = (Map) activitiesField.get(activityThread);
      for (Object activityRecord : activities.values()) {
        Class activityRecordClazz = activityRecord.getClass();
        if (activityRecordClazz == null) {
          return 1;
        }
        Field pausedField = activityRecordClazz.getDeclaredField("paused");
        if (pausedField == null) {
          return 1;
        }
        pausedField.setAccessible(true);
        // Only records whose paused flag is false are taken as the current activity.
        if (!pausedField.getBoolean(activityRecord)) {
          Field activityField = activityRecordClazz.getDeclaredField("activity");
          if (activityField == null) {
            return 1;
          }
          activityField.setAccessible(true);
          Activity activity = (Activity) activityField.get(activityRecord);
          // The reference is weak so that this holder does not keep a destroyed activity alive.
          currentActivity = new WeakReference<Activity>(activity);
          status = 0;
        }
      }
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }
    return status;
  }

  /**
   * @return The alarm manager.
   */
  @SuppressWarnings("unused")
  private AlarmManager getAlarmManager() {
    return alarmManager;
  }

  /**
   * @return The worker handler, which can be used for running ad hoc tasks.
   */
  public Handler getWorkerHandler() {
    return workerHandler;
  }

 /**
   * Sets the current activity.
   * @param activity The current activity.
   */
  public void setActivity(Activity activity) {
    // This replaces whatever the reflection lookup found. The reference is weak, so the activity
    // can still be collected later.
    currentActivity = new WeakReference<Activity>(activity);
  }

  /**
   * @param context The current context.
   * @return Indicates, if this service is initialized.
   */
  public boolean initialize(Context context) {
    // This runs on the calling thread and can block for up to MAX_RETRIES × RETRY_DELAY_MS when no
    // unpaused activity is found. It returns true in every case, even when the activity or
    // application lookup failed.
    this.context = context;

    int status = 0;
    for (int i = 0; i < MAX_RETRIES; ++i) {
      status = refreshActivityByReflection(); // 0 for success, 1 for general failure, and 2 for failing to locate the current activity
      if (status == 0) {
        break;
      }
      Logger.debug("setActivityUsingReflection FAILED in retry #" + status);
      try {
        Thread.sleep(RETRY_DELAY_MS);
      } catch (InterruptedException e) {
        // This restores the interrupt flag, so each remaining sleep throws at once and the retries
        // stop waiting.
        Thread.currentThread().interrupt();
      }
    }

    // The application lookup does not depend on the activity result. If it fails, application
    // stays null and getApplication returns null.
    try {
      Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
      Method currentApplication = activityThreadClass.getMethod("currentApplication");
      application = (Application) currentApplication.invoke(null);
    } catch (Exception e) {
      Logger.error("Failed to get application context.  " + e.getMessage());
    }

    // getSystemService can return null for a service the platform does not support. The getters
    // below pass that value on unchanged.
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
    powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    // Every call to initialize starts another GeneralWorker thread, and workerHandler posts to the
    // most recent one.
    HandlerThread handlerThread = new HandlerThread("GeneralWorker");
    handlerThread.start();
    workerHandler = new Handler(handlerThread.getLooper());

    this.initialized = true;
    return true;
  }

  /**
   * @return The current context.
   */
  public Context getContext() {
    return context;
  }

  /**
   * @return The sensor manager.
   */
  public SensorManager getSensorManager() {
    return sensorManager;
  }

  /**
   * @return The audio manager.
   */
  public AudioManager getAudioManager() {
    return audioManager;
  }

  /**
   * @return The Battery Manager, which allows to access information about the battery,
   * like charging status and remaining power.
   */
  public BatteryManager getBatteryManager() {
    return batteryManager;
  }

  /**
   * @return The Power Manager, which allows the application controlling power management when needed.
   */
  public PowerManager getPowerManager() {
    return powerManager;
  }

  /**
   * @return The Activity Manager, which interacts with the global system state.
   */
  public ActivityManager getActivityManager() {
    return activityManager;
  }

  /**
   * @return The WiFi Manager, which allows the application to interact with Wi-Fi connectivity.
   */
  public WifiManager getWifiManager() {
    return wifiManager;
  }

  /**
   * @return The NFC Manager, which is used to use NFC hardware.
   */
  public NfcManager getNfcManager() {
    return nfcManager;
  }

  /**
   * @return The Telephony Manager, which provides access to information about the telephony services.
   */
  public TelephonyManager getTelephonyManager() {
    return telephonyManager;
  }

  /**
   * @return The current application as given by the activity thread.
   */
  public Application getApplication() {
    return application;
  }

  /**
   * @return The current root view.
   */
  public View getCurrentView() {
    // Null until setActivity runs or the reflection lookup succeeds. It is also null once the
    // referenced activity has been collected.
    if (currentActivity == null) {
      return null;
    }

    Activity activity = currentActivity.get();
    if (activity == null) {
      return null;
    }

    // android.R.id.content is the frame that holds the activity's content view, not the decor
    // view.
    return activity.findViewById(android.R.id.content);
  }
}
