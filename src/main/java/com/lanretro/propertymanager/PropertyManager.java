package com.lanretro.propertymanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.content.FileProvider;

import com.lanretro.symlog.SymLog;

import io.sentry.instrumentation.file.SentryFileInputStream;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Loads properties from the sources defined as part of <application></> tag as key value pairs
 * and combines it with properties from PropertyManagerApp's runtime.property file.
 * <p>
 * Loads properties keys listed <application></> tag in
 * AndroidManifest.xml file of app which has included PropertyManagerLibrary.
 * <application>
 *   <meta-data android:name="com.lanretro.somekey" android:value="propfileassets1.properties" />
 * </application>
 * <p>
 * Usage:
 * call PropertyManager.init(context) method.
 * <p>
 * Once properties is initialized, fetch properties using following methods
 * getProperty(PROPERTY_KEY)
 * getProperties()
 */
public class PropertyManager {

    private static final String TAG = "PropertyManager";
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static final String PROPERTY_MANAGER_APP_AUTHORITY = "com.lanretro.propertymanagerapp.FilesProvider";
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static final String PROPERTIES_FILE_NAME = "runtime.properties";

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static Properties properties;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public enum FileType { ASSET, EXTERNAL_URI, INTERNAL, EXTERNAL}


    /**
     * Returns this package's manifest meta-data bundle, which may be null when the application tag
     * has no meta-data entries.
     */
    private static Bundle getApplicationMetaData() throws PackageManager.NameNotFoundException {
        return appContext.getPackageManager()
                .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
    }

    private static boolean isOnMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * Adds properties from the companion app into the given set, overriding matching keys, but
     * only when both packages are signed with the same certificate.
     */
    private static void loadSignedProperties(Properties properties) {
        //Load custom properties only if relevant application's signatures matches.
        int valueSignatureMatch = appContext.getPackageManager().checkSignatures(appContext.getPackageName(), "com.lanretro.propertymanagerapp");
        if (valueSignatureMatch == PackageManager.SIGNATURE_MATCH) {
            String propertiesFilePath = getPropertiesFilePath(appContext.getFilesDir().getAbsolutePath(), appContext.getPackageName());
            File propertiesFile = new File(propertiesFilePath);
            try {

              // Builds a content URI for the companion app's per-package runtime.properties, so
              // the file is read through that app's FileProvider and not by direct path.
              Uri externalUri = FileProvider.getUriForFile(appContext, PROPERTY_MANAGER_APP_AUTHORITY, propertiesFile);
              properties.putAll(loadProperties(externalUri.toString(), FileType.EXTERNAL_URI));
            } catch (SecurityException e) {
              SymLog.e(TAG,
                  "security exception occurred while calling getUriForFile" + e.getMessage());
              // A failed URI lookup leaves the manifest properties unchanged instead of failing
              // init.
              return;
            }
            SymLog.d(TAG, "properties read from PropertyManagerApp:" + properties);
        } else {
            SymLog.d(TAG, "signature do not match " + valueSignatureMatch);
        }
    }

    /**
     * Keys beginning with "com.lanretro.properties" name asset files; a key in later files
     * overrides the same key in earlier ones.
     */
    private static Properties loadManifestProperties() {
        Properties manifestProperties = new Properties();
        try {
            final Bundle metaData = getApplicationMetaData();
            // Bundle key order is not defined, so when two of these files set the same key, which
            // one wins is undefined.
            for (String valueKey : metaData.keySet()) {
                if (valueKey.startsWith("com.lanretro.properties") && !"com.lanretro.properties.app".equals(valueKey)) {
                    manifestProperties.putAll(loadProperties(metaData.getString(valueKey), FileType.ASSET));
                }
            }

            //load "com.lanretro.properties.app" last since this has a higher preference compared to others.
            if (metaData.keySet().contains("com.lanretro.properties.app")) {
                manifestProperties.putAll(loadProperties(metaData.getString("com.lanretro.properties.app"), FileType.ASSET));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app is always able to find its own package, so reaching this branch points to a
            // broken environment and is treated as fatal.
            throw new RuntimeException("self package not found");
        }

        SymLog.d(TAG, "default properties read from manifests:" + manifestProperties);
        return manifestProperties;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static String getPropertiesFilePath(String parentDirectoryPath, String applicationName) {
        return parentDirectoryPath
                + File.separator + "properties"
                + File.separator + applicationName
                + File.separator + PROPERTIES_FILE_NAME;
    }

    /**
     * Call this method using the application context.
     */
    public static void init(@NonNull Context context) {
        // Loading reads asset, provider and file data synchronously, and init must run on the main
        // thread or it throws.
        if (!isOnMainThread()) {
            //Property manager do an initialization as part of init. Run this method from main thread.
            throw new RuntimeException("init not called on main thread");
        }

        //handling re-initialization call from within library
        if (appContext != null) {
            SymLog.d(TAG, "PropertyManager is already initialized");
            return;
        }
        // The application context is held statically, so keeping it avoids holding on to an
        // Activity.
        appContext = context.getApplicationContext();
        Properties newProperties = loadManifestProperties();
        // Signed properties are applied after manifest properties, so companion-app values take
        // priority.
        loadSignedProperties(newProperties);
        // Properties are published only once fully merged, so a reader never sees a partial set.
        properties = newProperties;
        // Writes the merged result to this app's own files directory; a failed write is only
        // logged and init still completes.
        storeProperties(appContext.getFilesDir()+ File.separator+PROPERTIES_FILE_NAME, newProperties);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static Properties loadProperties(String filePath, FileType fileType) {
        Properties newProperties = new Properties();
        InputStream inputStream = null;
        try {
            switch (fileType) {
                case ASSET:
                    inputStream = appContext.getAssets().open(filePath);
                    break;
                case EXTERNAL_URI:
                    inputStream = appContext.getContentResolver().openInputStream(Uri.parse(filePath));
                    break;
                case INTERNAL:
                    inputStream = appContext.openFileInput(filePath);
                    break;
                case EXTERNAL:
                    inputStream = SentryFileInputStream.Factory.create(new FileInputStream(filePath),filePath);
                    break;
                default:
                    break;
            }
            // All four FileType values open a stream, so default is only reached if a new type is
            // added without a case.
            newProperties.load(inputStream);
        } catch (IOException e) {
            throw new RuntimeException("properties file does not exists:" + filePath);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                SymLog.e(TAG, "error  occured while closing file input stream " + filePath);
            }
        }
        return newProperties;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static boolean storeProperties(String filePath, Properties properties) {
        OutputStream outputStream = null;
        try {
            outputStream = SentryFileOutputStream.Factory.create(new FileOutputStream(filePath),filePath);
            properties.store(outputStream, "");
            return true;
        } catch (IOException e) {
            SymLog.e(TAG, "exception occured while writing " + filePath + " file " + e.getMessage());
            return false;
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                SymLog.e(TAG, "exception occured while closing " + filePath + " file " + e.getMessage());
            }
        }
    }

    public PropertyManager(){
    }

    /**
     * Get all the properties that are loaded during initialization as part of PropertyManager.init.
     *
     * @return properties
     */
    @NonNull
    public Properties getProperties() {
        // Checking appContext is enough, because init sets it before properties, and on the main
        // thread.
        if (appContext == null) {
            throw new IllegalStateException("PropertyManager not initialized");
        }
        return properties;
    }

    /**
     * Get property value for a given property key. Value returned would be defined default property
     * or custom property whichever has higher order of preference.
     *
     * @param key property key
     */
    @Nullable
    public String getProperty(@NonNull String key) {
        if (appContext == null) {
            throw new IllegalStateException("PropertyManager not initialized");
        }
        return properties.getProperty(key);
    }

    /**
     * Get user agent property in the following format (no whitespaces)
     * $(useragent.productname)/$(package versionName)/Android/$(Build.VERSION.RELEASE)
     *
     * @return user agent string
     */
    @NonNull
    public String getUserAgent() {
        if (appContext == null) {
            throw new IllegalStateException("PropertyManager not initialized");
        }

        String version;
        try {
            version = appContext.getPackageManager()
                .getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "Unknown";
            SymLog.e(TAG, "Cannot get package name " + e.getMessage());
        }
        // Example: product "Acme", versionName "2.1", release "13" gives "Acme/2.1/Android/13".
        return String.format("%s/%s/Android/%s",
                properties.getProperty("useragent.productname", "Unknown"),
                version,
                Build.VERSION.RELEASE);
    }
}
