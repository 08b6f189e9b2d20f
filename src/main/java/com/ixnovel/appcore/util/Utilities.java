/*
 * Static helpers with no shared state: collecting the device's email-shaped account names,
 * building a readable device name from Build fields, comparing two dates by calendar day, and
 * parsing a date string against several day, month and year layouts. The date comparisons read
 * fields through Calendar in the default time zone.
 */
package com.ixnovel.appcore.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class Utilities {

    public static List<String> getAccounts(Context ctx) {
        List<String> list = new ArrayList<>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(ctx).getAccounts();
        for (Account account : accounts) {
            // Only names matching Android's email pattern are kept, each once, in the order
            // AccountManager returns them.
            if (emailPattern.matcher(account.name).matches() && !list.contains(account.name)) {
                list.add(account.name);
            }
        }
        return list;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive: manufacturer "lge" with model "Nexus 5" gives "Lge Nexus
        // 5", while a model already starting with the manufacturer string is used alone.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String s) {
        // Null or empty input gives an empty string; only the first character is ever changed.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Compares year, then month, then day of month, ignoring time of day, so two instants on the
     * same date, such as 23:00 and 01:00, give false.
     */
    public static boolean isFirstDateGreater(Date dt1, Date dt2) {
        boolean ret = false;
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(dt1);
        c2.setTime(dt2);
        if (c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR)) {
            ret = true;
        } else if (c1.get(Calendar.YEAR) < c2.get(Calendar.YEAR)) {
            ret = false;
        } else if (c1.get(Calendar.MONTH) > c2.get(Calendar.MONTH)) {
            ret = true;
        } else if (c1.get(Calendar.MONTH) < c2.get(Calendar.MONTH)) {
            ret = false;
        } else if (c1.get(Calendar.DAY_OF_MONTH) > c2.get(Calendar.DAY_OF_MONTH)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Mirror of isFirstDateGreater, so for the same day both return false.
     */
    public static boolean isFirstDateLesser(Date dt1, Date dt2) {
        boolean ret = false;
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(dt1);
        c2.setTime(dt2);
        if (c1.get(Calendar.YEAR) < c2.get(Calendar.YEAR)) {
            ret = true;
        } else if (c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR)) {
            ret = false;
        } else if (c1.get(Calendar.MONTH) < c2.get(Calendar.MONTH)) {
            ret = true;
        } else if (c1.get(Calendar.MONTH) > c2.get(Calendar.MONTH)) {
            ret = false;
        } else if (c1.get(Calendar.DAY_OF_MONTH) < c2.get(Calendar.DAY_OF_MONTH)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Patterns are tried in order and the first that parses wins, so an ambiguous slash date like
     * 03/04/2020 is read day-first as 3 April; null comes back only when all four fail.
     */
    public static Date getDateFromString(String date) {
        SimpleDateFormat sdf;
        Date valDate;
        try {
            sdf = new SimpleDateFormat("dd-MM-yyyy");
            valDate = sdf.parse(date);
        } catch (Exception ex) {
            try {
                sdf = new SimpleDateFormat("dd/MM/yyyy");
                valDate = sdf.parse(date);
            } catch (Exception ex1) {
                try {
                    sdf = new SimpleDateFormat("MM/dd/yyyy");
                    valDate = sdf.parse(date);
                } catch (Exception ex2) {
                    try {
                        sdf = new SimpleDateFormat("MM-dd-yyyy");
                        valDate = sdf.parse(date);
                    } catch (Exception ex3) {
                        return null;
                    }
                }
            }
        }
        return valDate;
    }
}
