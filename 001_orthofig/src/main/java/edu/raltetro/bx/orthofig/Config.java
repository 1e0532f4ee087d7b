/*
 * Package-wide constants: a suffix string, a message width of 60 columns and a tab width of 3.
 */
package edu.raltetro.bx.orthofig;

/**
 *      <code>Config</code> stores configurable system constants.  <p>
 *
 */
final class Config
{
    static final String rcsid =
        "$Revision: 1.3 $$Date: 2011/09/26 14:36:25 $";

    static final String selfSuffix = "~";

    static final int messageCols = 60;
    static final int tabSpaces = 3;
	
}
