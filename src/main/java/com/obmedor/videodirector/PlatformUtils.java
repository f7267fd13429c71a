/*
 * Answers API-level and installed-package questions. The three-argument getInstalledApplications
 * starts from the package names returned by the two-argument one and narrows them with a
 * comma-separated prefix list, so both use the system-app rule of isSystemApplication.
 */
package com.obmedor.videodirector;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PlatformUtils
{
    protected final static String LOG_TAG = "PlatformUtils";

    public static boolean isLollipop()
    {
        // True only on API 21 exactly; isLollipopOrGreater also accepts every later level.
        return Build.VERSION_CODES.LOLLIPOP == android.os.Build.VERSION.SDK_INT;
    }

    public static boolean isLollipopOrGreater()
    {
        return Build.VERSION_CODES.LOLLIPOP <= android.os.Build.VERSION.SDK_INT;
    }

    public static boolean isSystemApplication(ApplicationInfo oApplicationInfo)
    {
        return 0 != ( oApplicationInfo.flags & ApplicationInfo.FLAG_SYSTEM );
    }

    public static ArrayList<String> getInstalledApplications(PackageManager oPackageManager, boolean bIncludeSystemApplications)
    {
        ArrayList<String> oInstalledApplications = new ArrayList<String>();

        List<ApplicationInfo> oApplicationsList;

        try
        {
            oApplicationsList = oPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo oApplicationInfo : oApplicationsList)
            {
                if ( bIncludeSystemApplications || !PlatformUtils.isSystemApplication(oApplicationInfo) )
                {
                    oInstalledApplications.add(oApplicationInfo.packageName);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure is reported and not rethrown. The names collected before it are still
            // returned, which may be an empty list.
            BaseScreen.sendException(e);
        }

        return oInstalledApplications;
    }


    public static ArrayList<String> getInstalledApplications(PackageManager oPackageManager,
                                                             boolean        bIncludeSystemApplications,
                                                             String         strApplicationPackageFilter)
    {
        ArrayList<String> oInstalledApplications = getInstalledApplications(oPackageManager, bIncludeSystemApplications);

        // An empty filter keeps every package; a null filter throws NullPointerException.
        if (!strApplicationPackageFilter.isEmpty())
        {
            // Prefixes are not trimmed, so in 'com.a, com.b' the second prefix is ' com.b' and
            // matches nothing. An empty prefix, as in ',com.a', matches every name, while trailing
            // commas add none because split drops trailing empty strings.
            String[] oApplicationPackagePrefixes = strApplicationPackageFilter.split(",");

            ArrayList<String> oFilteredApplications = new ArrayList<String>();

            for (String strPackageName : oInstalledApplications)
            {
                for (String strApplicationPackagePrefix : oApplicationPackagePrefixes)
                {
                    if (strPackageName.startsWith(strApplicationPackagePrefix))
                    {
                        oFilteredApplications.add(strPackageName);

                        // Stops at the first matching prefix, so a package that matches several,
                        // such as 'com.a.b' against 'com.a,com.a.b', is added once. Input order is
                        // kept.
                        break;
                    }
                }
            }

            oInstalledApplications = oFilteredApplications;
        }

        return oInstalledApplications;
    }
}
