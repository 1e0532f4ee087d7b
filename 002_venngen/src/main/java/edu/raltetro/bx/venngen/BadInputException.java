package edu.raltetro.bx.venngen;

import java.io.IOException;

// This class implements a minimal exception for reporting errors
// in data entered by the user or read from a file.

public class BadInputException extends IOException
{
  static final String rcsid = "$Revision: 1.1 $$Date: 2009/05/25 04:17:06 $";

  /**
   * Extends IOException, so it passes through methods that declare only IOException.
   */
  public BadInputException ()
  {
  }

  public BadInputException (String s)
  {
    super (s);
  }
}


// eof
