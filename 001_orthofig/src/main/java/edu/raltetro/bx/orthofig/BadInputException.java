package edu.raltetro.bx.orthofig;

import java.io.IOException;

/**
 *	<code>BadInputException</code> is an I/O exception thrown for
 *  bad file contents.  <p>
 *
 */
public class BadInputException extends IOException
{
    static final String rcsid =
        "$Revision: 1.2 $$Date: 2011/09/26 14:36:25 $";

    /**
     * Because it extends IOException, any handler for read failures also catches bad file
     * contents.
     */
    public BadInputException() { super(); }

    public BadInputException(String msg) { super(msg); }
}
