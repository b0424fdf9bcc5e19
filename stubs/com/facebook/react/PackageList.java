// Stand-in for com.facebook.react.PackageList, which React Native's autolinking generates in a real build from the
// app's npm dependencies; written in the form autolinking gives it. It lists the autolinked packages whose classes
// the build holds: the async storage (stubs/com/reactnativecommunity/asyncstorage), whose module OnboardingWrapper reads.
package com.facebook.react;

import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;

import java.util.ArrayList;
import java.util.Arrays;

public class PackageList {

    /** Autolinking keeps the host for packages that take it or its Application; the one listed takes neither. */
    private final ReactNativeHost reactNativeHost;

    public PackageList(ReactNativeHost reactNativeHost) {
        this.reactNativeHost = reactNativeHost;
    }

    public ArrayList<ReactPackage> getPackages() {
        // The list that autolinking generates starts with MainReactPackage; this one holds only
        // AsyncStoragePackage.
        return new ArrayList<>(Arrays.<ReactPackage>asList(
                new AsyncStoragePackage()
        ));
    }
}
