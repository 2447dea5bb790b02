/*
 * Forwards lifecycle and event reports to each DataReport implementation it could load. The class
 * names in implClassNames are loaded by reflection once, when this class initializes; any that
 * fail to load or construct are logged and skipped, so the list may be empty and every call then
 * does nothing. A single lazily created instance passes each call on in list order.
 */
package com.garrezo.minisdk.internal.stats;

import android.app.Activity;
import android.content.Context;

import com.garrezo.minisdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DataReportManager implements DataReport {

    private static final String TAG = "DataReportManager";
    /**
     * Each entry needs a public no-argument constructor and must implement DataReport, or the
     * static block drops it.
     */
    private static final String[] implClassNames = {
            "com.garrezo.minisdk.stats.tea.TeaDataReportImpl"
    };

    private static DataReportManager instance;
    private static List<DataReport> reports = new ArrayList<DataReport>();

    static {
        for (String className : implClassNames) {
            Class<?> clazz = null;
            try {
                clazz = Class.forName(className);
                reports.add((DataReport) clazz.newInstance());
            } catch (Exception e) {
                Logger.e(TAG, className + " not found.");
            }
        }
    }

    private DataReportManager() {
    }

    /**
     * Creates the instance on first call; the recheck inside the lock stops two threads that both
     * saw null from each creating one.
     */
    public static DataReportManager getInstance() {
        if (instance == null) {
            synchronized (DataReportManager.class) {
                if (instance == null) {
                    instance = new DataReportManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initialize(Context context) {
        // Reports are called on the caller's thread in list order, and an exception thrown by one
        // stops the reports after it.
        for (DataReport report : reports) {
            if (report != null) {
                report.initialize(context);
            }
        }
    }

    @Override
    public void onGamePause(Activity activity) {
        for (DataReport report : reports) {
            if (report != null) {
                report.onGamePause(activity);
            }
        }
    }

    @Override
    public void onGameResume(Activity activity) {
        for (DataReport report : reports) {
            if (report != null) {
                report.onGameResume(activity);
            }
        }
    }

    @Override
    public void reportPurchase() {
        for (DataReport report : reports) {
            if (report != null) {
                report.reportPurchase();
            }
        }
    }

    @Override
    public void reportRegister() {
        for (DataReport report : reports) {
            if (report != null) {
                report.reportRegister();
            }
        }
    }
}
