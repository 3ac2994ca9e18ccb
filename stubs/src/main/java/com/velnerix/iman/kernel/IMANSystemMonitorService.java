/*
 * Stand-in for the host client's IMANSystemMonitorService: times the client's operations while
 * the preference IMAN_system_monitor is ON. start gives a measurement; stop ends it once and
 * logs its operation id, status, time, metric and text to standard error.
 */
package com.velnerix.iman.kernel;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class IMANSystemMonitorService
{
    private final IMANPreferenceService preferences;
    private final Map<Integer, SystemMonitorInfo> running = new HashMap<Integer, SystemMonitorInfo>();
    private int lastHandle;

    public IMANSystemMonitorService()
    {
        this(null);
    }

    IMANSystemMonitorService(IMANPreferenceService preferences)
    {
        this.preferences = preferences;
    }

    public boolean is_enabled(byte id)
    {
        return preferences != null && "ON".equalsIgnoreCase(preferences.getString(0, "IMAN_system_monitor"));
    }

    public synchronized SystemMonitorInfo start(byte id)
    {
        SystemMonitorInfo info = new SystemMonitorInfo();
        info.handle = ++lastHandle;
        info.started = System.currentTimeMillis();
        running.put(Integer.valueOf(info.handle), info);
        return info;
    }

    /** Ends the measurement of the handle; one that is not running is an error. */
    public synchronized void stop(byte id, int handle, int status, int infoSize, int metricCount, int[] metricTypes,
            SystemMonitorInfo.String32 string32, SystemMonitorInfo.MetricValue[] metricValues) throws IMANException
    {
        SystemMonitorInfo info = running.remove(Integer.valueOf(handle));
        if (info == null)
            throw new IMANException("系统监视: 句柄 " + handle + " 未在计时");
        System.err.println("system monitor " + id + ": status " + status + ", " + (System.currentTimeMillis() - info.started)
                + " ms, metric " + (metricCount > 0 ? metricValues[0].value : 0) + ", "
                + new String(string32.value, 0, infoSize, Charset.defaultCharset()));
    }
}
