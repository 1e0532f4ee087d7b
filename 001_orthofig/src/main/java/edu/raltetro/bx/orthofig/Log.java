package edu.raltetro.bx.orthofig;

import javax.swing.JFrame;

/**
 *  Handler for all log messages and other output meant for users.
 *  This static class handles putting out warning and error messages.
 *  Typically "log messages" are files which are logs of how stuff ran.
 *  However, this implementation write log messages to System.err,
 *  which is a convenient place when running Java in regular
 *  mode <i>and</i> when running under CGI. <p>
 */
public final class Log
{
    static final String rcsid =
        "$Revision: 1.2 $$Date: 2011/09/26 14:36:25 $";

    /**
     * Defaults to the program name taken from the manifest title.
     */
    static String programName = PackageInfo.program;
    static Object currentInstance = null;
    static JFrame currentGuiFrame = null;

    static void setProgramName(String s)
    {
        // s must be non-null. A mismatch only warns, and the name is still replaced.
        if (!s.equals(PackageInfo.program)) {
            showWarning("Warning:" + IO.EOL +
                "Program name \"" + s + "\" does not match" + IO.EOL +
                "\"" + PackageInfo.program +
                    "\" in package manifest.");
        }
        programName = s;
    }

    static void setCurrentInstance(Object obj)
    {
        currentInstance = obj;
    }

    static void setCurrentGuiFrame(JFrame gui)
    {
        currentGuiFrame = gui;
    }

    /**
     * Decided solely by the thread name: any thread not named "main" counts as having a GUI.
     */
    static boolean haveGui()
    {
        return !Thread.currentThread().getName().equals("main");
    }

    static void showMessage(String title, String msg, String filename)
    {
        showMessage(null, title, msg, filename);
    }

    /**
     * Context, title and file name are dropped; every message goes to err.
     */
    static void showMessage(String context, String title,
                                String msg, String filename)
    {
        // but currently we have no distinction between message and error
        showMessage(msg, filename);
    }

    static void showMessage(String msg, String filename)
    {
        err(msg);
    }

    static void showError(String title, String msg)
    {
        showError(null, title, msg);
    }

    static void showError(String context, String title, String msg)
    {
        // but currently we have no distinction between message and error
        showError(msg);
    }

    static void showError(String msg)
    {
        err(msg);
    }

    static void showWarning(String context, String keyword,
                               String msg, String fileExcerpt)
    {
        showWarning(context, keyword, msg, fileExcerpt, null);
    }

    // typically a read-related (I/O) exception
    static void showWarning(String keyword, String msg,
                               String fileName, String fileExcerpt,
                               Exception e)
    {
        // messagespace right now is about 60 columns
        if (fileExcerpt != null) {
            // The excerpt is appended with tabs replaced, preceded by "[fileName]" when a name is
            // given.
            msg +=
                ", e.g.\n\n" +
                (fileName != null ? "[" + fileName + "]" + IO.EOL : "") +
                Util.replaceTabs(fileExcerpt);
        }
        if (e != null) { msg += "\n\n" + e; }
        showWarning(keyword, "Warning:\n" + msg);
    }

    static void showWarning(String keyword, String msg)
    {
        showWarning(null, keyword, msg);
    }

    static void showWarning(String context, String keyword, String msg)
    {
        // The keyword, and the keygroup when non-null, are appended as trailing lines.
        String s =
            msg +"\n" +
            "\n" +
            "[keyword = " + keyword + "]";
        if (context != null)
              { s += "\n[keygroup = " + context + "]"; }
        showWarning(s);
    }

    static void showWarning(String msg)
    {
        err(msg);
    }

    static void err(String s)
    {
        // Each message is preceded by a blank line and the program name, and is flushed at once.
        System.err.println("\n" + programName + ": " + s);
        System.err.flush();
    }

    static void warn(String s)
    {
        err(s);
    }

    /**
     * Unlike err, this adds no program-name prefix.
     */
    static void msg(String s)
    {
        System.err.println("\n" + s);
        System.err.flush();
    }

    /**
     * Never returns: after printing the notice the program exits.
     */
    static void fatalBug(String s)
    {
        final String noticestart =
            "\n>>> " + Util.toCap(programName) +
            " has detected the following internal error:" + IO.EOL + IO.EOL;
        final String noticeend =
            "\n\nThis is probably due to a bug in " + programName + ";" + IO.EOL +
            "please report it to <support+" + programName.toLowerCase() +
                "@mail.example>." + IO.EOL +
            "It will help if you can include your input files" + IO.EOL +
            "and describe what you were trying to do when the" + IO.EOL +
            "error occurred.  Thanks!" + IO.EOL;
        err(noticestart + s + noticeend);
        exit(1);
    }

    static void exit(int val)
    {
        // Ends the JVM with the given status.
        System.exit(val);
    }
}
