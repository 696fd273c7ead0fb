package com.smart.clean.mod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smart.clean.event.CpuTemperatureEvent;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.NumberFileReader;

import org.greenrobot.eventbus.EventBus;

/**
 * Reads the CPU temperature from the device's thermal file and, while started, posts it as a
 * CpuTemperatureEvent every two seconds. The file's path is kept in AppSettings (cpu_temp_path);
 * when none is kept, the first known thermal file that reads is kept.
 */
public class CpuTemperatureMonitor {
    private static final long INTERVAL = 2000;
    private static final String[] THERMAL_FILES = {
            "/sys/class/thermal/thermal_zone0/temp",
            "/sys/devices/virtual/thermal/thermal_zone0/temp",
            "/sys/class/hwmon/hwmon0/temp1_input",
    };

    private static CpuTemperatureMonitor instance;

    private AppSettings settings;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new CpuTemperatureEvent(getCpuTemperature()));
            handler.postDelayed(this, INTERVAL);
        }
    };

    public static synchronized CpuTemperatureMonitor getInstance() {
        if (instance == null) {
            instance = new CpuTemperatureMonitor();
        }
        return instance;
    }

    public boolean isInitialized() {
        return settings != null;
    }

    public void init(Context context) {
        settings = new AppSettings(context.getApplicationContext());
    }

    public void start() {
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    public void stop() {
        handler.removeCallbacks(poll);
    }

    /**
     * The current CPU temperature in degrees Celsius, or 0 before init or without a readable file.
     */
    public float getCpuTemperature() {
        if (settings == null) {
            return 0f;
        }
        String path = settings.getCpuTempPath();
        Double value = path == null ? null : read(path);
        for (int i = 0; path == null && i < THERMAL_FILES.length; i++) {
            value = read(THERMAL_FILES[i]);
            if (value != null) {
                path = THERMAL_FILES[i];
                settings.setCpuTempPath(path);
            }
        }
        if (value == null) {
            return 0f;
        }
        // Thermal zones give millidegrees (45000); some files give whole degrees (45).
        return (float) (value > 1000 ? value / 1000 : value);
    }

    private static Double read(String path) {
        try {
            return NumberFileReader.readDouble(path);
        } catch (Exception e) {
            // NumberFileReader throws FileNotFoundException for a missing file.
            return null;
        }
    }
}
