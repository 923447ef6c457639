/*
 * Writes tagged, timestamped messages to Android logcat, filtered by severity. Each public method
 * forwards to log with its Level. log drops messages below the instance threshold and picks the
 * logcat priority from the level, with ERROR and FATAL both written as errors under the "MyBudget"
 * tag.
 */
package com.zallelia.android.comptadroid.Utils;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    public enum Level {
        /**
         * The severity numbers set the order used by the threshold test; FATAL is highest.
         */
        DEBUG(0), INFO(1), WARNING(2), ERROR(3), FATAL(4);
        private final int severity;
        Level(int severity) {this.severity = severity;}
        public int getSeverity() {
            return severity;
        }
    }

    private Class _class = null;
    private Context _ctx = null;
    /**
     * Fixed at WARNING (2) with no setter, so DEBUG and INFO calls never print.
     */
    private int _severity = Level.WARNING.getSeverity();

    public Logger(Context ctx, Class cls) {
        _ctx = ctx;
        // cls must be non-null, because every message that passes the threshold calls
        // getCanonicalName on it.
        _class = cls;
    }

    private void log(Level level, String s) {
        // A new formatter per call means no formatter state is shared between callers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date date = new Date();
        String strDate = sdf.format(date);
        // Example: warning gives 2 >= 2 and prints, while info gives 1 >= 2 and is dropped.
        if(level.getSeverity() >= _severity) {
            if(level.equals(Level.ERROR) || level.equals(Level.FATAL)) {
                Log.e("MyBudget", "[" + level.toString() + "] " + _class.getCanonicalName() + " " + strDate + ": " + s);
            } else if(level.equals(Level.WARNING)) {
                Log.w("MyBudget", "[" + level.toString() + "] " + _class.getCanonicalName() + " " + strDate + ": " + s);
            } else if(level.equals(Level.INFO)) {
                Log.i("MyBudget", "[" + level.toString() + "] " + _class.getCanonicalName() + " " + strDate + ": " + s);
            } else if(level.equals(Level.DEBUG)) {
                Log.d("MyBudget", "[" + level.toString() + "] " + _class.getCanonicalName() + " " + strDate + ": " + s);
            }
            if(_ctx != null) {

            }
        }
    }

    public void fatal(String s) {
        log(Level.FATAL, s);
    }

    public void error(String s) {
        log(Level.ERROR, s);
    }
    public void warning(String s) {
        log(Level.WARNING, s);
    }
    public void info(String s) {
        log(Level.INFO, s);
    }
    public void debug(String s) {
        log(Level.DEBUG, s);
    }
}
