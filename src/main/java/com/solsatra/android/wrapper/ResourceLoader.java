package com.solsatra.android.wrapper;

import java.io.InputStream;

/**
 * Reads the game's resources from the class path, named as J2ME's Class.getResourceAsStream
 * names them ("/0" is the resource 0 at the root).
 */
public final class ResourceLoader
{
    public static InputStream getResourceAsStream(String name)
    {
        return ResourceLoader.class.getResourceAsStream(name);
    }
}
