package com.dorsavio.smartbatterydriver.settings;

import android.app.Application;
import android.content.Context;

import com.dorsavio.smartbatterydriver.R;

/**
 * The application. It keeps its context for the classes that have none at hand
 * (BatterySharedPreference reads every preference through it) and maps a survey rating to its icon.
 */
public class SmartBatteryApplication extends Application {

    private static Context appContext;

    private static final int[] SURVEY_ICONS = {R.drawable.survey_very_poor, R.drawable.survey_poor,
            R.drawable.survey_average, R.drawable.survey_good, R.drawable.survey_excellent};

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Ratings run from 1 (very poor) to 5 (excellent).
     */
    public static int getSurveyIcon(int ratingId) {
        return SURVEY_ICONS[ratingId - 1];
    }
}
