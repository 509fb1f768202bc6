/*
 * Dialog callbacks whose meaning depends on type. For positive clicks of any type, and negative
 * clicks of types 2 and 3, arg1 is the JS loader and arg2 is a string. That string is passed to
 * the page's dialogListener along with the button name ok or cancel, and then the loader's dialog
 * is finished. Negative clicks of any other type expect a result object and a thread instead: the
 * result's button is set to cancel and the thread is interrupted.
 */
package com.zalbevel.emulator;

import app.dialogs.MessageDialog2;

import org.json.JSONObject;

import java.util.Locale;

/**
 *
 * Dialog callbacks that report the pressed button to the JS function 'dialogListener',
 * if that function exists.
 *
 */
public final class JsDialogRunnable
        implements MessageDialog2.PositiveCallback,
                   MessageDialog2.NegativeCallback
{
    /**
     * Selects both the branch taken and the types the callbacks cast arg1 and arg2 to.
     */
    public final int type;

    /**************************************************************************/

    public final Object arg1;
    public final Object arg2;

    /**************************************************************************/
    /**************************************************************************/
    /**************************************************************************/

    public JsDialogRunnable(int type, Object arg1, Object arg2)
    {
        this.type = type;

        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    /**************************************************************************/

    @Override
    public final void onPositive()
    {
        switch (this.type)
        {
        case 0:
        {
            SplashJSLoaderInterface sjsl = (SplashJSLoaderInterface)this.arg1;
            String s = (String)this.arg2;
            // Type 0 skips the JS call for an empty string but still finishes the dialog. The
            // default branch calls it for any string.
            if (s.isEmpty() == false)
            {
                String fmt = "if (typeof dialogListener === 'function') { dialogListener(%s, '%s');} else { tnx.exit(\"warning: could not find function: dialogListener()\");}";
                Locale dd = Locale.getDefault();
                // JSONObject.quote wraps the string in double quotes with escapes, so a value like
                // it's "x" reaches JS as one string literal. The button name is inlined in single
                // quotes. A page without dialogListener calls tnx.exit with a warning instead.
                fmt = String.format(dd, fmt, JSONObject.quote(s), "ok");
                // Passing a null callback to evaluateJavascript discards the script's result.
                sjsl.environment.webView.evaluateJavascript(fmt, null);
            }
            sjsl.finishDialog();
            return;
        }
        default:
        {
            SplashJSLoaderInterface sjsl = (SplashJSLoaderInterface)this.arg1;

            String s = (String)this.arg2;

            String fmt = "if (typeof dialogListener === 'function') { dialogListener(%s, '%s');} else { tnx.exit(\"warning: could not find function: dialogListener()\");}";
            Locale dd = Locale.getDefault();
            fmt = String.format(dd, fmt, JSONObject.quote(s), "ok");
            sjsl.environment.webView.evaluateJavascript(fmt, null);
            sjsl.finishDialog();
            return;
        }
        }
    }

    /**************************************************************************/

    @Override
    public final void onNegative()
    {
        switch (this.type)
        {
        case 2:
        {
            SplashJSLoaderInterface sjsl = (SplashJSLoaderInterface)this.arg1;
            String s = (String)this.arg2;
            String fmt = "if (typeof dialogListener === 'function') { dialogListener(%s, '%s');} else { tnx.exit(\"warning: could not find function: dialogListener()\");}";
            Locale dd = Locale.getDefault();
            fmt = String.format(dd, fmt, JSONObject.quote(s), "cancel");
            sjsl.environment.webView.evaluateJavascript(fmt, null);
            sjsl.finishDialog();
            return;
        }
        case 3:
        {
            SplashJSLoaderInterface sjsl = (SplashJSLoaderInterface)this.arg1;
            String s = (String)this.arg2;
            String fmt = "if (typeof dialogListener === 'function') { dialogListener(%s, '%s');} else { tnx.exit(\"warning: could not find function: dialogListener()\");}";
            Locale dd = Locale.getDefault();
            fmt = String.format(dd, fmt, JSONObject.quote(s), "cancel");
            sjsl.environment.webView.evaluateJavascript(fmt, null);
            sjsl.finishDialog();
            return;
        }
        default:
        {
            SplashJSLoaderInterface.AdvancedDialogResult r;
            r = (SplashJSLoaderInterface.AdvancedDialogResult)this.arg1;
            // arg2 is cast to Thread only in this branch. The button is written before the
            // interrupt is sent.
            Thread thread = (Thread)this.arg2;
            r.button = "cancel";
            thread.interrupt();
        }
        }
    }
}
