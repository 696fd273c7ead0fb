/*
 * Runs CpuTemperatureMonitor against a temporary file named as the CPU temperature path in
 * AppSettings, and collects the temperature of each CpuTemperatureEvent posted on the default
 * EventBus into heard. init must come before start, and the test registers on the bus before start
 * so that the first poll is heard. After stop, idling the looper adds no further event. A path to
 * a missing file reads as 0.
 */
package com.smart.clean.mod;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.smart.clean.event.CpuTemperatureEvent;
import com.smart.clean.ui.settings.AppSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CpuTemperatureMonitorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Float> heard = new ArrayList<>();

    @Subscribe
    public void onEvent(CpuTemperatureEvent event) {
        // Values are appended in posting order, so the final assertion checks both the values and
        // their order.
        heard.add(event.temperature);
    }

    @Test
    public void readsMillidegreesOrDegreesAndPostsEachPoll() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = folder.newFile("temp");
        // 47500 is larger than any plausible degree reading; the expected 47.5 shows it is taken
        // as millidegrees (47500 / 1000).
        write(file, "47500");
        new AppSettings(context).setCpuTempPath(file.getPath());
        CpuTemperatureMonitor monitor = CpuTemperatureMonitor.getInstance();
        monitor.init(context);
        EventBus.getDefault().register(this);
        monitor.start();
        // Runs the first poll, which start queued on the main looper.
        ShadowLooper.idleMainLooper();
        // 39 comes out as 39.0, so a small value is kept as whole degrees.
        write(file, "39");
        // Two seconds of looper time are enough for at least one more poll to read the new value.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        monitor.stop();
        // With the monitor stopped, this extra time must add no third entry.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        EventBus.getDefault().unregister(this);
        assertEquals("[47.5, 39.0]", heard.toString());

        new AppSettings(context).setCpuTempPath(new File(folder.getRoot(), "none").getPath());
        // Pointing the path at a file that does not exist makes the reading fall back to 0.
        assertEquals(0f, monitor.getCpuTemperature(), 0f);
    }

    static void write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        // The trailing newline mirrors how such files end, and the reader has to tolerate it.
        writer.write(text + "\n");
        writer.close();
    }
}
