package edu.raltetro.bx.orthofig;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  <code>SpeciesRow</code> models one line of the Orthofig data file.  <p>
 *
 */
public class SpeciesRow
{
    static final String rcsid =
        "$Revision: 1.2 $$Date: 2011/09/26 14:36:25 $";

    String species;
    Vector genes;

    /** Generate a species from a tokenizer; assumes white-space delimited fields. */
    public SpeciesRow(String species, StringTokenizer st)
    {
        // Consumes every remaining token of st, each becoming one GeneBox, so the species field
        // must already have been read.
        this.species = species;
        genes = new Vector();
        while (st.hasMoreTokens()) {
            genes.addElement(new GeneBox(st.nextToken()));
        }
        genes.trimToSize();
    }
}
