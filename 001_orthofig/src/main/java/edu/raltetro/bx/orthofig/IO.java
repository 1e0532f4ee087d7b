/*
 * Resolves names that may be URLs or plain file paths and opens them for reading, choosing
 * decompression from the name's suffix. getStream tries a URL first and falls back to an absolute
 * file, then passes the stream through wrapZipStream. getReader wraps that stream in a
 * BufferedReader, which getNonemptyLine reads past blank and '#' lines. Other helpers resolve
 * names against a seed, test existence, check for files sharing a prefix and delete trees,
 * reporting trouble through Log.
 */
package edu.raltetro.bx.orthofig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.JarInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

/**
 *      <code>IO</code> manages file- and stream-related
 *          input/output tasks like opening files and URLs
 *          with different compression techniques.  <p>
 *
 */
final class IO
{
    static final String rcsid =
        "$Revision: 1.2 $$Date: 2011/09/26 14:36:25 $";

    /**
     * EOLP is the platform separator, while EOL is always a bare newline; the messages built here
     * use EOL.
     */
    static final String EOLP =
        System.getProperty("line.separator");
    static final String EOL = "\n";
    static final String CRLF = "\r\n";
    static final String WS = " \t\n\r\f";
    static final char DQ = '"';

    static String pathlessName(String pathName) {
        if (pathName == null) { return null; }
        // Separators are tried in turn, so any '/' wins over a later backslash: "a/b\c" gives
        // "b\c", while "c:dir" gives "dir".
        int i = pathName.lastIndexOf('/');
        if (i < 0) { i = pathName.lastIndexOf('\\'); }
        if (i < 0) { i = pathName.lastIndexOf(':'); }
        if (i < 0) { return pathName; }
        return Util.drop(pathName,i+1);
    }

    static boolean isUrl(String str)
    {
        try {
            new URL(str);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    static boolean existsURL(URL url)
    {
        try {
            URLConnection urlConn = url.openConnection();
            if (urlConn instanceof HttpURLConnection) {
                // http protocol
                HttpURLConnection huc = (HttpURLConnection) urlConn;
                // HEAD avoids fetching the body; only a status from 200 to 299 counts as existing.
                huc.setRequestMethod("HEAD");   // only want header info
                int response = huc.getResponseCode();
                return (200 <= response && response < 300);
            } else {
                // non-http protocol, like file
                InputStream is = urlConn.getInputStream();
                // Reading one byte makes an unreadable target throw, which is reported as not
                // existing. The stream is closed either way.
                try {
                    is.read();      // test reading something
                } finally {
                    is.close();
                }
                return true;
            }
        } catch (IOException e) {
            // Failures are logged as warnings and reported as false rather than thrown.
            Log.warn("IO.existsURL (\"" + url.toString() + "\"):" +
                           " IOException" + EOL + e);
            return false;
        } catch (SecurityException e) {
            Log.warn("IO.existsURL (\"" + url.toString() + "\"):" +
                           " SecurityException" + EOL + e);
            return false;
        }
    }

    static String getFullUrl(URL context, String file)
    {
        // An empty name yields "", and so does a name that cannot be resolved against context,
        // after an error is shown.
        if (Util.isEmpty(file)) { return ""; }
        try {
            return (new URL(context, file)).toString();
        } catch (MalformedURLException e) {
            Log.showError(
                "\"" + file + "\"" + EOL +
                "is not a well-formed URL.");
        }
        return "";
    }

    static String seekFullName(String seedFile, String curFile,
                                   boolean verifyExist)
    {
        if ((seedFile==null)||(curFile==null)) { return null; }
        try {
            // try using seedFile to resolve url
            URL seedUrl = new URL(seedFile);            // throw if no good
            URL curUrl = new URL(seedUrl, curFile);     // throw if no good
            if (!verifyExist || existsURL(curUrl)) {
                return curUrl.toString();
            }
        } catch (MalformedURLException e) {
            // assume it's a plain file
            try {
                // detect windows-style paths
                //   like "c:\dir\..." stored under unix
                File a;
                // On a backslash-separator system, a curFile starting with a backslash and a seed
                // like "c:\dir\x" are joined as the seed's two-character drive prefix plus
                // curFile.
                if ((curFile.startsWith("\\"))&&
                        (File.separatorChar == '\\')&&
                            (seedFile.indexOf(':') == 1)) {
                    final String pre = Util.take(seedFile,2);
                    a = new File(pre + curFile);
                } else {
                    // Otherwise curFile is taken relative to the seed's parent directory; a seed
                    // with no parent leaves curFile relative to the working directory.
                    a = new File((new File(seedFile)).getParent(),
                                     curFile);
                }
                if (!verifyExist || a.exists()) {
                    return a.getAbsolutePath();
                }
            } catch (SecurityException f) { }
        }
        // Null results from a null argument, from a target that is missing while verifyExist is
        // set, or from a security refusal.
        return null;
    }

    static String getFullName(String ref)
    {
        if (Util.isEmpty(ref)) { return null; }
        // assume url, then plain file
        try {
            // A malformed URL is treated as a file path and made absolute against the working
            // directory.
            return (new URL(ref)).toString();
        } catch (MalformedURLException e) {
            return (new File(ref)).getAbsolutePath();
        }
    }

    static BufferedReader getReader(InputStream istrm, String file)
        throws IOException
    {
        return new BufferedReader(
                       new InputStreamReader(wrapZipStream(istrm,file)));
    }

    static BufferedReader getReader(String file)
        throws IOException
    {
        return new BufferedReader(
                       new InputStreamReader(
                              getStream(file)));
    }

    static InputStream getStream(String file)
        throws IOException
    {
        if (Util.isEmpty(file)) {
            throw new IOException("Missing input file name.");
        }
        InputStream is;
        // URL parsing decides the branch; the outer FileNotFoundException and SecurityException
        // catches see only failures to open a URL, because exceptions thrown inside the file
        // branch's catch pass them by.
        try {
            // see if a url
            is = (new URL(file)).openStream();
        } catch (MalformedURLException e) {
            // treat as absolute filename
            final File theFile = new File(file);
            if (!theFile.isAbsolute()) {
                // A relative name goes to Log.fatalBug, which ends the JVM, so callers must pass
                // absolute paths such as those from getFullName.
                Log.fatalBug("IO.getStream(): Source filename is relative.");
            }
            try {
                is = new FileInputStream(theFile);
            } catch (FileNotFoundException f) {
                throw new FileNotFoundException(
                    "Can't find file \"" + file + "\".");
            } catch (SecurityException g) {
                throw new IOException(
                    "Access denied to file \"" + file + "\".");
            }
        } catch (FileNotFoundException e) {
            // found url, but it didn't resolve to an actual file
            throw new FileNotFoundException(
                "Can't open url \"" + file + "\".");
        } catch (SecurityException e) {
            // security prevented us from making url connection
            throw new IOException(
                "Access denied to url \"" + file + "\".");
        }
        return wrapZipStream(is,file);
    }

    static InputStream wrapZipStream(InputStream istrm, String fileName)
        throws IOException
    {
        // check for compression
        if (fileName == null) { fileName = ""; }
        // Matching trims and ignores case, so "DATA.GZ " is gunzipped; a null name or any other
        // suffix returns the stream unchanged.
        fileName = fileName.trim().toLowerCase();
        return
            (fileName.endsWith(".gz")) ?
                new GZIPInputStream(istrm) :
                ((fileName.endsWith(".zip")) ?
                     new ZipInputStream(istrm) :
                     ((fileName.endsWith(".jar")) ?
                          new JarInputStream(istrm) :
                          istrm));
    }

    static String getNonemptyLine(BufferedReader b)
        throws IOException
    {
        // skip empty lines and comments
        String l;
        do {
            l = b.readLine();
            // Null at end of stream is passed back as is; otherwise the line is returned trimmed,
            // so spaces before '#' still mark a comment.
            if (l == null) { return l; }
            l = l.trim();
            if (l.equals("")) { continue; }
            if (l.startsWith("#")) { continue; }
            break;
        } while (true);
        return l;
    }

    static boolean prefixInUse(String prefix)
        throws IOException
    {
        File fp = new File(prefix);
        File fp_par = fp.getParentFile();
        // A bare prefix with no directory part is looked up in the working directory.
        if (fp_par == null) { fp_par = new File("."); }
        final String fp_kid = fp.getName();
        String[] kidList = fp_par.list(
            new 
                FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        // Matches any name beginning with the prefix's last component, so prefix
                        // "out/run" is in use if "out" holds "run1.txt".
                        return name.startsWith(fp_kid);
                    }
                });
        if (kidList == null) { 
            // A null listing, as from a missing or unreadable directory, becomes an IOException
            // rather than false.
            throw new IOException(
                "Can't retrieve contents of directory \"" + fp_par +
                "\".");
        }
        return (kidList.length > 0);
    }

    /**
     *  Delete this file, or if it is a directory, delete it recursively.
     *  @returns true if successful, false otherwise.
     */
    static boolean delete(File fp)
    {
        if (!fp.exists()) { return true; }
        if (fp.isDirectory()) {
            File[] kids = fp.listFiles();
            // Children are removed depth-first before their directory; the first failure stops the
            // walk, and any deletions already made stay done.
            if (kids == null) { return false; }
            for (int i=0; i<kids.length; i++) {
                if (!IO.delete(kids[i])) {
                    return false;
                }
            }
        }
        if (!fp.delete()) {
            // An error is shown only when this final delete fails; a failed listing returns false
            // without a message.
            Log.showError("Unable to delete \"" + fp + "\".");
            return false;
        }
        return true;
    }
}
