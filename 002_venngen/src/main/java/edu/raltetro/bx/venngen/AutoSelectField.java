package edu.raltetro.bx.venngen;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

// This class differs from a normal JTextField in that the text
// will be selected whenever focus moves to this field, as long as
// the caret is at the end of the text and nothing is selected yet.
// When focus leaves the field, the caret is moved to the end of
// the text.

public class AutoSelectField extends JTextField
{
  static final String rcsid = "$Revision: 1.1 $$Date: 2009/05/25 04:17:06 $";

  public AutoSelectField (String _text, int _cols)
  {
    super (_text, _cols);

    addFocusListener (new FocusAdapter () 
      {
        // after returning from the FocusEvent handler, arrange to select
        // all the text in this field if we aren't already placing the caret
        // on an existing selection.
        public void focusGained (FocusEvent e)
        {
          // Deferred so the test sees the caret and selection after the event that brought focus
          // has been handled. A click that put the caret inside the text then keeps it instead of
          // selecting everything.
          SwingUtilities.invokeLater 
            (new Runnable () { public void run ()
              {
                if (getCaretPosition() == getText().length() &&
                    getSelectedText() == null)
                  selectAll();
              }
            });
        }

        // Parking the caret at the end is what lets the next focusGained select all. Setting the
        // dot also drops any selection.
        public void focusLost (FocusEvent e)
        {
          // after returning from the FocusEvent handler, move the caret
          // to the end of the field (this also clears the selection)
          SwingUtilities.invokeLater (
            new Runnable () { public void run () { getCaret().setDot (getText().length()); } }
          );
        }
      }
    );
  }
}


// eof
