/*
 * Stand-in for the host client's SystemMonitorInfo: one measurement of the system monitor
 * (IMANSystemMonitorService.start), with its handle, one metric value and a text.
 */
package com.velnerix.iman.kernel;

public class SystemMonitorInfo
{
    /** A metric value: a 32-bit number. */
    public static class MetricValue
    {
        int value;

        public void numericid32(int value)
        {
            this.value = value;
        }
    }

    /** A text value, as bytes. */
    public static class String32
    {
        byte[] value = new byte[0];

        public void string_value(byte[] value)
        {
            this.value = value;
        }
    }

    int handle;
    long started;
    private final MetricValue[] metricValues = { new MetricValue() };
    private final String32 string32 = new String32();

    public int getHandle()
    {
        return handle;
    }

    public int getInfosize()
    {
        return string32.value.length;
    }

    public int getMetriccount()
    {
        return metricValues.length;
    }

    /** Each metric's type: 0, a number. */
    public int[] getMetrictypes()
    {
        return new int[metricValues.length];
    }

    public String32 getString32()
    {
        return string32;
    }

    public MetricValue[] getMetricvalues()
    {
        return metricValues;
    }
}
