/*
 * Filters directory entries for configuration updates, and the type of arg depends on the mode.
 * Modes 0 and 1 accept only directories, checked for a marker file that matches the update type.
 * The default mode uses accept as a visitor: it records each directory's process files in the list
 * passed as arg and rejects every entry. As a result listFiles returns nothing and the list holds
 * the result.
 */
package com.zalbevel.emulator;

import app.dialogs.ZalbeVelUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 *
 * Directory filter with three modes:
 *
 *      0: profile or log update directories
 *      1: process or triggers update directories
 *      other: collects the process files of each directory into a list
 *
 */
public final class UpdateFileFilter
    implements FileFilter
{
    public final int type;

    /**************************************************************************/

    public final Object arg;

    /**************************************************************************/
    /**************************************************************************/
    /**************************************************************************/

    @Override
    public final boolean accept(File pathname)
    {
        boolean result;

        switch (this.type)
        {
        case 0:
        {
            // In modes 0 and 1, arg must be an UPDATE_TYPE, or the cast fails.
            SplashConfigUpdater.UPDATE_TYPE type = (SplashConfigUpdater.UPDATE_TYPE)this.arg;
            if (!pathname.isDirectory())
            {
                result = false;
            }
            else
            {
                if (type == SplashConfigUpdater.UPDATE_TYPE.PROFILE)
                {
                    File f = new File(pathname, "_tnx_profile_update.jcf");
                    result = f.exists();
                }
                else if (type == SplashConfigUpdater.UPDATE_TYPE.LOG)
                {
                    File f = new File(pathname, "_tnx_log_update.jcf");
                    result = f.exists();
                }
                else
                {
                    // Mode 0 accepts every directory for update types other than PROFILE and LOG.
                    result = true;
                }
            }
            return result;
        }
        case 1:
        {
            SplashConfigUpdater.UPDATE_TYPE type;
            type = (SplashConfigUpdater.UPDATE_TYPE)this.arg;
            if (!pathname.isDirectory())
            {
                return false;
            }

            if (type == SplashConfigUpdater.UPDATE_TYPE.PROCESS)
            {
                File f = new File(pathname, "_tnx_process_update.jcf");
                result = f.exists();
                return result;
            }

            // Mode 1 differs here: types other than PROCESS and TRIGGERS reject every directory.
            result = false;
            if (type == SplashConfigUpdater.UPDATE_TYPE.TRIGGERS)
            {
                File f = new File(pathname, "_tnx_triggers_update.jcf");
                result = f.exists();
            }

            return result;
        }
        default:
        {
            // The list gains one FileSet per directory, in the order entries are visited.
            List<SplashScreen.FileSet> list = (List<SplashScreen.FileSet>)this.arg;

            SplashScreen.FileSet fileSet;

            int i = SplashScreen.INITIAL_STEP;
            if (pathname.isDirectory())
            {
                // The processes directory is derived from the directory's name, not its full path.
                // listFiles returns null when that directory is missing, so fileList can be null.
                File file = new File(ZalbeVelUtil.getProfileProcessesDir(pathname.getName()));
                fileSet = new SplashScreen.FileSet();
                fileSet.rootFile = pathname;
                fileSet.fileList = file.listFiles(new ModeFileFilter(6));
                list.add(fileSet);
            }

            // Always false, even after adding, so files are gathered only through the list.
            return false;
        }
        }
    }

    /**************************************************************************/
    /**************************************************************************/
    /**************************************************************************/

    public UpdateFileFilter(Object arg, int type)
    {
        this.type = type;
        this.arg = arg;
    }
}
