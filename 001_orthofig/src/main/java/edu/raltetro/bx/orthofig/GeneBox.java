/*
 * Parses one gene token into a pseudo flag and nested vectors: semicolons split it into sections,
 * and commas split each section into string groups.
 */
package edu.raltetro.bx.orthofig;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 *       <code>GeneBox</code> models a gene and its syntenic region.  <p>
 *
 */
public class GeneBox
{
    static final String rcsid =
        "$Revision: 1.3 $$Date: 2011/09/26 14:36:25 $";

    Vector sections = new Vector();
    boolean pseudo = false;

    public GeneBox(String str)
    {
        // The PSEUDO marker is cut off before splitting, so it never appears inside the first
        // group.
        if (str.startsWith(OrthoFig.PSEUDO)) {
            str = Util.drop(str, OrthoFig.PSEUDO.length());
            pseudo = true;
        }
        // StringTokenizer skips empty tokens, so "a;;b" yields two sections and an empty string
        // yields none.
        StringTokenizer st = new StringTokenizer(str, ";");
        while (st.hasMoreTokens()) {
            sections.addElement(parseGroups(st.nextToken()));
        }
        sections.trimToSize();
    }

    private Vector parseGroups(String str)
    {
        Vector vec = new Vector();
        StringTokenizer st = new StringTokenizer(str,",");
        while (st.hasMoreTokens()) {
            vec.addElement(st.nextToken());
        }
        vec.trimToSize();
        return vec;
    }
}
