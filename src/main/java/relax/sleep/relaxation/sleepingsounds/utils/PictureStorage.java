package relax.sleep.relaxation.sleepingsounds.utils;

import android.os.Environment;

import java.io.File;

import relax.sleep.relaxation.sleepingsounds.App;

import unnamed.Logger2;

public class PictureStorage
{
    public static void ensureDirectory(String path)
    {
        File file = new File(path);

        // Only the parent directory is created (path is the file). A failed mkdirs is only logged
        // and never stops the caller.
        if (file.getParentFile() != null && !file.getParentFile().exists())
        {
            Logger2.log("mkdirs is success: " + file.getParentFile().mkdirs());

        }
    }

    public static String getImagePath(String fileName)
    {
        // For example, "rain" gives <external files>/Pictures/sleep_sounds/rain.jpg.
        String path = getPictureDirectory() + fileName + ".jpg";
        ensureDirectory(path);

        return path;
    }

    private static String getPictureDirectory()
    {
        return App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/sleep_sounds/";
    }
}
