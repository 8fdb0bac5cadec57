package com.talratia.securebrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.talratia.securebrowser.jni.native_services;
import com.talratia.securebrowser.jni.natives;
import com.talratia.securebrowser.model.LocalStorageDatabase;
import com.talratia.securebrowser.model.local_storage;
import com.talratia.securebrowser.model.model;
import com.talratia.securebrowser.plugins.Plugin;
import com.talratia.securebrowser.plugins.PluginRegistry;
import com.talratia.securebrowser.tools.StepList;
import com.talratia.securebrowser.tools.home_entries;
import com.talratia.tas.LibraryLoaderHelper;
import com.talratia.tas.TAS_CLIENT_INFO;
import com.talratia.tas.atasImpl;
import com.talratia.tas.private_tas_init_values;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.xwalk.core.XWalkPreferences;

/**
 * Application-level globals and singletons.
 * In particular:
 * Skillet is initialized here, and has pretty-much global state.
 */
public class whisk_application extends Application
		implements Application.ActivityLifecycleCallbacks, PluginRegistry
{
	/*
	 * Whether the SDK initialization in startSdk() succeeded.
	 */
	static boolean initialized = false;
	
	//Set when full initialization failed but the minimal native initialization succeeded.
	static boolean minimalInitDone = false;

	/**
	 * The initializer is created with each application instance but kept in a static field, so the
	 * most recently constructed application owns it.
	 */
	public whisk_application()
	{
		tas = new TasInitializer();
	}

	/**
	 * Check whether Houdini is present on the device.  Houdini is a library that translates
	 * ARM code to x86, so it allows some ARM apps to work on x86 devices.
	 *
	 * The check searches for the string 'houdini' in /proc/self/maps.
	 */
	private static boolean isHoudiniPresent()
	{
		BufferedReader reader = null;
		String line;
		boolean foundIt = false;

		try
		{
			// Each line of /proc/self/maps describes one mapped region of this process, so a
			// loaded Houdini library shows up by its file name.
			reader = new BufferedReader(new FileReader(new File("/proc/self/maps")));
			while ((line = reader.readLine()) != null)
				if (line.contains("houdini"))
				{
					foundIt = true;
					break;
				}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (reader != null)
					reader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// An unreadable maps file is logged and reported as false.
		return foundIt;
	}

	/* Application meta-data, loaded once and cached.
	 */
	private Object metaDataLock = new Object();
	private Bundle metaData;

	private Bundle loadMetaData()
	{
		synchronized (this.metaDataLock)
		{
			// metaData stays null when the package lookup fails, so the next call tries the lookup
			// again.
			if (this.metaData == null)
			{
				PackageManager p = this.getPackageManager();
				try
				{
					ApplicationInfo appinfo = p.getApplicationInfo(this.getPackageName(),
							PackageManager.GET_META_DATA);
					this.metaData = appinfo.metaData;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					log.logDebug("cannot get metadata");
				}
			}
		}

		// May be null when the lookup failed or the manifest declares no meta-data.
		return this.metaData;
	}

	/**
	 * Returns the named plugin from the plugin host, or null if the SDK has not been initialized.
	 */
	@Override
	public final Plugin getPlugin(String pluginName)
	{
		// Null until startSdk has set initialized.
		return this.getPluginHost() == null ? null : this.getPluginHost().getPluginByName(pluginName);
	}

	/* Start a different activity class, passing on the extras and data of the given activity.
	 * The target activity has to be declared in the manifest.
	 */
	final void forwardActivity(Activity from, Class<?> to)
	{
		if (from != null)
		{
			Intent intent = new Intent(this, to);
			Intent fromIntent = from.getIntent();
			// putExtras copies only the extras, so the data URI is carried over separately.
			intent.putExtras(fromIntent);
			Uri data = fromIntent.getData();
			if (data != null)
				intent.setData(data);
			from.startActivity(intent);
		}
	}

	/* Cached result of the ABI and Houdini check. True marks the listed ABIs and Houdini as
	 * unsupported: initTas fails with -10, and activity_license shows the platform WebView. */
	private Boolean archUnsupported;

	@SuppressLint("InlinedApi")
	final boolean isSupportedArch()
	{
		// The ABI check runs once; later calls return the cached result without loading the
		// library again.
		if (this.archUnsupported == null)
		{
			LibraryLoaderHelper.LoadNativeLibrary(this, "gnustl_shared");

			String arch = "";
			// Build.SUPPORTED_ABIS exists from API 21 and lists the preferred ABI first; older
			// releases only offer Build.CPU_ABI.
			if (Build.VERSION.SDK_INT >= 21)
				arch = Build.SUPPORTED_ABIS[0];
			else
			{
				arch = Build.CPU_ABI;
			}

			// Because of the short-circuit ||, the maps file is scanned only when the ABI matches
			// none of the listed names.
			this.archUnsupported = arch.equals("armeabi") || arch.equals("x86") ||
					arch.equals("x86_64") || arch.equals("mips") || arch.equals("mips64") ||
					whisk_application.isHoudiniPresent();
		}

		return this.archUnsupported;
	}

	/**
	 * Whether this is the first run of the app, read from the "skillet" preferences in startSdk().
	 */
	public boolean firstRun;


	/**
	 * Whether the user has agreed to the license.
	 */
	public final boolean hasAcceptedLicense()
	{
		// Only the "Ver_2" flag counts; when it is absent, the license is treated as not accepted.
		return this.getSharedPreferences("user_agreed_to_license",
				Context.MODE_PRIVATE).getBoolean("Ver_2", false);
	}

	/**
	 * Loads the native libraries and initializes TAS and the native layer.  Returns whether
	 * the full initialization succeeded.
	 */
	final boolean startSdk()
	{
		boolean started = false;

		//Add libraries to the loader's list
		LibraryLoaderHelper.AddToLibsList( new String[] { "whisk.3.8.1612.15", });

		//Loading native libraries
		LibraryLoaderHelper.LoadNativeLibrary(this, "gnustl_shared");
		LibraryLoaderHelper.LoadNativeLibrary(this, "crypto.1.0.2h");
		LibraryLoaderHelper.LoadNativeLibrary(this, "ssl.1.0.2h");
		LibraryLoaderHelper.LoadNativeLibrary(this, "cares.1.10.0");

		LibraryLoaderHelper.LoadNativeLibrary(this, "taz.4.2.1.7");

		//whisk last
		LibraryLoaderHelper.LoadNativeLibrary(this, "whisk.3.8.1612.15");

		//Clean up the workaround libraries in the Lib Path
		if (!LibraryLoaderHelper.sNativeLibraryHackWasUsed)
		{
			LibraryLoaderHelper.deleteWorkaroundLibrariesAsynchronously(this);
		}

		// The native layer gets the application context before TAS and either native init run.
		native_services.initialize_app_context(this);

		// On failure only the minimal native init is tried; initialized stays false, so
		// getPluginHost keeps returning null and no config listener is registered.
		if (!tas.initTas())
		{
			Log.e("TAZ", "native_libs_lifecycle.init failed");

			if (natives.init_minimal(this))
				minimalInitDone = true;
		}
		else
		{
			StepList listenerRegistry = this.getListenerRegistry();

			//Register the config update listener
			ConfigUpdateListener listener = new ConfigUpdateListener(this);
			listenerRegistry.steps.add(listener);

			SharedPreferences prefs = this.getSharedPreferences("skillet", Context.MODE_PRIVATE);
			this.firstRun = prefs.getBoolean("first_run", true);

			// first_run is cleared at once, so only the first successful start ever reads true;
			// commit() writes synchronously.
			if (this.firstRun)
			{
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("first_run", false);
				edit.commit();
			}

			String currentVersion = this.getGeneralInfo()._version;

			// rapportChecked limits the stored-version comparison to once per process.
			if (!this.rapportChecked)
			{
				/* Store the current version, noting whether a different version had been
				 * stored before.
				 */
				SharedPreferences settings = this.getSharedPreferences("rapport", Context.MODE_PRIVATE);
				String existingVer = settings.getString("ver_str", "");
				if (currentVersion.equals(existingVer))
					this.rapportVersionChanged = false;
				else
				{
					// An empty stored version means none was recorded, which is not a change: ""
					// to "3.8" gives false, "3.7" to "3.8" gives true.
					this.rapportVersionChanged = existingVer.length() > 0;

					SharedPreferences.Editor edit = settings.edit();
					edit.putString("ver_str", currentVersion);
					edit.commit();
				}

				this.rapportChecked = true;
			}

			natives.setSdkOrigin(BrandConfig.getPackageName(this.getOrigin()));

			// The installed event is sent on the first run, or on a later run when the stored
			// version differed.
			if (!this.firstRun)
			{
				if (!this.rapportChecked)
					log.logDebug("over-install flag not established before usage");

				if (this.rapportVersionChanged)
					natives.sendMobileRapportInstalledEvent();
			}
			else
			{
				natives.sendMobileRapportInstalledEvent();
			}

			XWalkPreferences.setValue("support-multiple-windows", true);

			//Signify successful initialization
			initialized = true;
			// initialized is static and set only here, after every step above has succeeded.
			started = true;
		}

		return started;
	}

	private boolean rapportVersionChanged = false, rapportChecked = false;

	private Object pluginLock = new Object();
	private PluginManager pluginHost;

	public final synchronized PluginManager getPluginHost()
	{
		// The manager is created on the first call after initialization and then reused; the
		// method synchronizes on the application instance.
		return !initialized ? null :
				(this.pluginHost == null ? this.pluginHost = new PluginManager(this) :
						this.pluginHost);
	}

	public final class TasInitializer
	{
		int errorCode = 0;
		private boolean tasReady = false;
		private TAS_CLIENT_INFO clientInfo = null;

		/**
		 * Initialize TAS and the native layer once.  Returns whether they are ready.
		 */
		final synchronized boolean initTas()
		{
			if (isSupportedArch())
			{
				Log.e("TAZ", "Device architecture is not supported");
				errorCode = -10;
			}
			else if (!this.tasReady)
			{
				clientInfo = new TAS_CLIENT_INFO();
				clientInfo.setClientId(BrandConfig.getPackageName(getOrigin()));
				clientInfo.setClientKey(BrandConfig.getData(getOrigin()));
				clientInfo.setVendorId(BrandConfig.getBasePackageName(getOrigin()));

				private_tas_init_values privateVals = new private_tas_init_values();
				privateVals.setTag(getOrigin());
				errorCode = atasImpl.TasInitializeImpl(whisk_application.this,
						this.clientInfo,
						0, false, privateVals);

				// Any other code leaves tasReady false, so a later call attempts the full
				// initialization again.
				if (errorCode == 0 || errorCode == -9)
				{
					if (!natives.init(whisk_application.this))
					{
						Log.e("TAZ", "natives.init failed");
						return false;
					}
				}
				else
				{
					Log.e("TAZ", "Error initializing TAS (error code " + errorCode + ")");
					return false;
				}

				// tasReady is set only after both TAS and natives.init succeed; after that, calls
				// return true without reinitializing.
				this.tasReady = true;
			}

			return this.tasReady;
		}
	}

	static TasInitializer tas;

	/**
	 * Origin tag read from the manifest meta-data; "talratia" when it is missing or empty.
	 */
	public final String getOrigin()
	{
		Bundle data = this.loadMetaData();
		String origin = data == null ? null : data.getString("origin");
		// A missing key and an empty value both give "talratia".
		return origin == null || origin.length() == 0 ? "talratia" : origin;
	}


	/** Loading general information of skillet */
	private Object infoLock = new Object();
	private model.general_info generalInfo;

	public final model.general_info getGeneralInfo()
	{
		synchronized (this.infoLock)
		{
			if (this.generalInfo == null)
				this.generalInfo = new model.general_info();
			// natives.getInfo runs on every call and refills the same cached instance.
			natives.getInfo(this.generalInfo);
		}
		return this.generalInfo;
	}


	@Override
	public void finalize()
	{
	}

	/* Lazily created listener registry.
	 */

	private Object listenerLock = new Object();
	private StepList listenerRegistry;

	public final StepList getListenerRegistry()
	{
		synchronized (this.listenerLock)
		{
			if (this.listenerRegistry == null)
				this.listenerRegistry = new StepList();
		}

		return this.listenerRegistry;
	}

	/**
	 * Lazily creates an instance of the given type, using a public no-argument constructor or one
	 * that takes the application.
	 */
	private final class LazyInstance<T>
	{
		Class<T> type;
		T instance;

		public LazyInstance(Class<T> typeArg)
		{
			type = typeArg;
		}

		public final synchronized T getOrCreate()
		{
			if (instance == null)
			{
				try
				{
					// getConstructors returns only public constructors, in no guaranteed order;
					// the first that matches wins, and a one-parameter constructor matches when
					// its parameter type accepts whisk_application or one of its supertypes.
					for (Constructor<?> constructor : type.getConstructors())
					{
						Class<?>[] ps = constructor.getParameterTypes();
						if (ps.length == 0)
						{
							instance = type.cast(constructor.newInstance());
							break;
						}
						else if (ps.length == 1 && ps[0].isAssignableFrom(whisk_application.class))
						{
							instance = type.cast(constructor.newInstance(whisk_application.this));
							break;
						}
					}

					// When nothing matched, or any reflective call failed, the error is printed
					// and null is returned; instance stays null, so the next call tries again.
					if (instance == null)
						throw new InstantiationException();
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
				catch (InstantiationException e)
				{
					e.printStackTrace();
				}
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				catch (InvocationTargetException e)
				{
					e.printStackTrace();
				}
			}

			return instance;
		}
	}

	private Object homeEntriesLock = new Object();
	LazyInstance<home_entries> homeEntriesHolder = new LazyInstance<>(home_entries.class);

	public final home_entries getHomeEntries()
	{
		// home_entries needs a public no-argument constructor or a public one taking this
		// application.
		return this.homeEntriesHolder.getOrCreate();
	}


	private Object storageLock = new Object();
	private local_storage localStorage;

	public final local_storage getLocalStorage()
	{
		synchronized (this.storageLock)
		{
			if (this.localStorage == null)
				this.localStorage = new LocalStorageDatabase(this);
		}

		return this.localStorage;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		//The SDK is started when the first activity is created
		this.registerActivityLifecycleCallbacks(this);
	}


	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
		/*
		 * Start the SDK once the user has agreed to the license.  This runs only for the
		 * first created activity, since the callbacks are unregistered right after.
		 */
		if (this.hasAcceptedLicense())
			this.startSdk();

		// Unregistered even when the license was not accepted, so this process never starts the
		// SDK from here afterwards.
		unregisterActivityLifecycleCallbacks(this);
	}

	@Override public void onActivityStarted(Activity activity)
	{
	}

	@Override public void onActivityResumed(Activity activity)
	{
	}

	@Override public void onActivityPaused(Activity activity)
	{
	}

	@Override public void onActivityStopped(Activity activity)
	{
	}

	@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

	@Override public void onActivityDestroyed(Activity activity)
	{
	}
}
