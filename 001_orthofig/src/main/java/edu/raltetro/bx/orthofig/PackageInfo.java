package edu.raltetro.bx.orthofig;

import java.util.StringTokenizer;

/**
 *  Class with information about the package this app is in.
 *  It also includes an <code>about()</code> method that returns about info.
 *  Package contents are set in the JAR's manifest file. <p>
 */
public final class PackageInfo
{
    static final String rcsid =
        "$Revision: 1.2 $$Date: 2011/09/26 14:36:25 $";

    /**
     * All values come from the JAR manifest of this class's package.
     */
    final static Package pkg =
        PackageInfo.class.
        getPackage();

    final static String title = pkg.getImplementationTitle();
    final static String version = pkg.getImplementationVersion();
    final static String org = pkg.getImplementationVendor();

    final static String program;
    final static String cite;

    static {
        // The title is split at '|' into the program name and the citation, so "A | B" gives
        // program "A" and cite "B". A missing field, or a missing title, becomes "".
        StringTokenizer st =
            new StringTokenizer(title == null ? "" : title, "|");
        program =
            st.hasMoreTokens() ? st.nextToken().trim() : "";
        cite =
            st.hasMoreTokens() ? st.nextToken().trim() : "";
    }

    public static String about()
    {
        StringBuffer buf = new StringBuffer();

        final String in = Util.blank(8);

        String lastVerToken = "";
        StringTokenizer st =
            new StringTokenizer(version == null ? "" : version, " $");
        while (st.hasMoreTokens()) {
            lastVerToken = st.nextToken();
        }

        // In the vendor field, the first '|' field is the author and each later field becomes an
        // organization line indented 8 spaces.
        st =
            new StringTokenizer(org == null ? "" : org, "|");
        String author =
            st.hasMoreTokens() ? st.nextToken().trim() : "";

        // show base info
        buf.append(
            "Program Name:  " + program             + IO.EOL +
            "Version:  " +      version             + IO.EOL +
            "Author:  " +       author              + IO.EOL +
            "Organization:"                         + IO.EOL);

        // show organization info
        while (st.hasMoreTokens()) {
            String s = st.nextToken().trim();
            buf.append(
                in + s + IO.EOL);
        }

        // show citation info
        if (!Util.isEmpty(cite)) {
            buf.append(
                "Please Cite:" + IO.EOL +
                in + cite      + IO.EOL);
        }

        // show copyright
        buf.append(
            IO.EOL +
            "Copyright " + lastVerToken + ", all rights reserved." + IO.EOL);

        return buf.toString();
    }
}
