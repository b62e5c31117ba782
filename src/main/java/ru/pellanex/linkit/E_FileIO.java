/*
 * File access for the game: read-only streams from the APK's assets through the context's
 * AssetManager, and read/write streams for files under the external storage root. Callers must
 * close each stream or descriptor they get back. Release clears the references, so it must be the
 * last call.
 */
package ru.pellanex.linkit;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class E_FileIO
{

    InputStream Input;
    Context MainContext;
    AssetManager AssetsManager;
    E_Core Core;
    String ExternalStoragePath;

    public E_FileIO(E_Core TheGame)
    {
      Core=TheGame;
      MainContext = Core.MainContext;
      AssetsManager = MainContext.getAssets();
      // The trailing separator lets ReadFile and WriteFile take a path relative to that root, such
      // as a bare file name.
      ExternalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    public AssetManager GetAssets()
    {
        return AssetsManager;
    }

    public String GetExternalStoragePath()
    {
        return ExternalStoragePath;
    }

    public AssetFileDescriptor GetAssetsFD(String fileName) throws IOException
    {
        return AssetsManager.openFd(fileName);
    }

    public InputStream ReadAsset(String fileName) throws IOException
    {
        return AssetsManager.open(fileName);
    }

    public InputStream ReadFile(String fileName) throws IOException
    {
        return new FileInputStream(ExternalStoragePath + fileName);
    }

    public OutputStream WriteFile(String fileName) throws IOException
    {
        // FileOutputStream creates or truncates the file; a missing parent folder raises an
        // IOException.
        return new FileOutputStream(ExternalStoragePath + fileName);
    }

    public void Release()
    {
        AssetsManager=null;
        ExternalStoragePath=null;
        MainContext=null;
        Input=null;
        Core=null;
    }

}
