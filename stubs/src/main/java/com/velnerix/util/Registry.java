/*
 * Stand-in for the host client's Registry: reads <package>/<name>.properties (UTF-8) from the
 * classpath, overlaid by <name>_user.properties, the customization's own keys.
 */
package com.velnerix.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.ImageIcon;

public class Registry
{
    private static final Map<String, Registry> REGISTRIES = new HashMap<String, Registry>();

    private final Properties properties = new Properties();

    private Registry(String name)
    {
        String path = name.replace('.', '/');
        load(path + ".properties");
        load(path + "_user.properties");
    }

    /** The registry of the object's package: a.b.c.Some reads a/b/c/c.properties. */
    public static Registry getRegistry(Object object)
    {
        String pkg = object.getClass().getPackage().getName();
        return getRegistry(pkg + "." + pkg.substring(pkg.lastIndexOf('.') + 1));
    }

    public static synchronized Registry getRegistry(String name)
    {
        Registry registry = REGISTRIES.get(name);
        if (registry == null)
        {
            registry = new Registry(name);
            REGISTRIES.put(name, registry);
        }
        return registry;
    }

    /** The key's value, or null when the registry has none. */
    public String getString(String key)
    {
        return properties.getProperty(key);
    }

    public String getString(String key, String defaultValue)
    {
        return properties.getProperty(key, defaultValue);
    }

    /** The key's value split on ",", or null when the registry has none. */
    public String[] getStringArray(String key)
    {
        String value = properties.getProperty(key);
        return value == null ? null : value.split(",");
    }

    /** The image whose classpath resource the key names, or null. */
    public ImageIcon getImageIcon(String key)
    {
        String value = properties.getProperty(key);
        URL image = value == null ? null : Registry.class.getClassLoader().getResource(value);
        return image == null ? null : new ImageIcon(image);
    }

    /** The two keys' images side by side on the background, or the one that exists, or null. */
    public ImageIcon getUnionImageIcon(String key, String otherKey, Color background)
    {
        ImageIcon one = getImageIcon(key);
        ImageIcon other = getImageIcon(otherKey);
        if (one == null || other == null)
            return one != null ? one : other;
        BufferedImage union = new BufferedImage(one.getIconWidth() + other.getIconWidth(),
                Math.max(one.getIconHeight(), other.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
        Graphics g = union.getGraphics();
        g.setColor(background);
        g.fillRect(0, 0, union.getWidth(), union.getHeight());
        one.paintIcon(null, g, 0, 0);
        other.paintIcon(null, g, one.getIconWidth(), 0);
        g.dispose();
        return new ImageIcon(union, one.getDescription());
    }

    /** A new object of the class the key names, by its constructor that takes the arguments' types. */
    public Object newInstanceForEx(String key, Object[] arguments) throws Exception
    {
        String className = getString(key);
        if (className == null)
            throw new ClassNotFoundException("no class under " + key);
        for (java.lang.reflect.Constructor<?> constructor : Class.forName(className.trim()).getConstructors())
        {
            Class<?>[] parameters = constructor.getParameterTypes();
            boolean fits = parameters.length == arguments.length;
            for (int i = 0; fits && i < parameters.length; i++)
                fits = arguments[i] == null ? !parameters[i].isPrimitive() : parameters[i].isInstance(arguments[i]);
            if (fits)
                return constructor.newInstance(arguments);
        }
        throw new NoSuchMethodException(className + " takes no such arguments");
    }

    private void load(String resource)
    {
        InputStream in = Registry.class.getClassLoader().getResourceAsStream(resource);
        if (in == null)
            return;
        try
        {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            in.close();
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }
}
