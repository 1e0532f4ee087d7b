package edu.raltetro.bx.venngen;

import javax.swing.Icon;
import javax.swing.JButton;

// A button which explicitly declares that it is not focus-traversable,
// so that clicking it does not take focus away from other widgets.

public class NoFocusButton extends JButton
{
  static final String rcsid = "$Revision: 1.1 $$Date: 2009/05/29 22:17:34 $";

  public NoFocusButton (String text)
  {
    super (text);
  }

  public NoFocusButton (Icon icon)
  {
    super (icon);
  }

  /**
   * Always false, so Tab traversal skips it. The arrow buttons rely on this to leave focus in
   * their text box.
   */
  public boolean isFocusTraversable() 
  {
    return false;
  }
}


// eof
