package com.obmedor.videodirector;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Helper functions to help work with Android accounts on the device.
 */
public class AccountUtils
{
    /**
     * Get a list of all registered email address.
     * 
     * @return - An {@link ArrayList} of strings. These are the names of all accounts on the device that are email
     *         addresses.
     */
    public static ArrayList<String> getEmailAccounts(Context oContext)
    {
        ArrayList<String> oEmails = new ArrayList<String>();

        // Patterns.EMAIL_ADDRESS needs API 8 (Froyo); on older devices the result is an empty
        // list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            for (Account oAccount : AccountManager.get(oContext).getAccounts())
            {
                // Only account names that are full email addresses are kept; any other names are
                // skipped.
                if (null != oAccount && emailPattern.matcher(oAccount.name).matches())
                {
                    oEmails.add(oAccount.name);
                }
            }
        }

        return oEmails;
    }

    /**
     * Get a list of all google email address.
     * 
     * @return - An {@link ArrayList} of strings. These are all of the emails associated with any Google accounts that
     *         have been signed into on the device.
     */
    public static ArrayList<String> getGoogleAccounts(Context oContext)
    {
        ArrayList<String> oEmails = new ArrayList<String>();

        // Same version gate as above, so older devices get an empty list here too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            // Names of "com.google" accounts are added without checking that they look like email
            // addresses.
            for (Account oAccount : AccountManager.get(oContext).getAccountsByType("com.google"))
            {
                if (null != oAccount)
                {
                    oEmails.add(oAccount.name);
                }
            }
        }

        return oEmails;
    }
}
