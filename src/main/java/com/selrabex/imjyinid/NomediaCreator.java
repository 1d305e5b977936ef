package com.selrabex.imjyinid;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the gallery out of a directory of the app's pictures by a ".nomedia" file in it.
 */
public class NomediaCreator
{
    public static void createNomediaFile(String dir)
    {
        File folder = new File(dir);
        folder.mkdirs();
        File nomedia = new File(folder, ".nomedia");
        try
        {
            nomedia.createNewFile();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
