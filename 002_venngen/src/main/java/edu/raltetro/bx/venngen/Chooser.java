package edu.raltetro.bx.venngen;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

// This class provides a minimal superclass for modal dialog boxes that
// permit the user to specify some property of an object, e.g. one of 
// the ovals in a Venn diagram.  The most important purpose of this class
// is to keep the GUI style consistent across different windows.

public abstract class Chooser extends JDialog
{
  static final String rcsid = "$Revision: 1.1 $$Date: 2009/05/25 04:17:06 $";

  /**
   * option starts at 0, which equals APPROVED. Every close path below sets option before hiding,
   * so showDialog reads the outcome of the current showing.
   */
  final static int APPROVED = 0, CANCELED = 1;
  final static float TOP = 0.0f, LEFT = 0.0f, CENTER = 0.5f;
  final static int WHEN = JComponent.WHEN_IN_FOCUSED_WINDOW;

  // wpgap1 is the horizontal gap between a label and a widget.
  // wpgap2 is the horizontal gap between a widget and its button.

  final static int wpgap1 = 10, wpgap2 = 5;
  JPanel content;
  int option;

  // this constructs a minimal dialog with OK and Cancel buttons.
  // subclasses should add their own content, then pack the window.

  public Chooser (JFrame parent, String title)
  {
    // true makes the dialog modal, so setVisible(true) in showDialog blocks until it is hidden.
    super (parent, title, true);

    JPanel contentPane = new JPanel ();
    contentPane.setLayout (new BoxLayout (contentPane, BoxLayout.Y_AXIS));
    contentPane.setBorder (BorderFactory.createEmptyBorder (5, 15, 5, 15));
    contentPane.add (Box.createRigidArea (new Dimension (0, 15)));

    content = new JPanel ();
    content.setLayout (new BoxLayout (content, BoxLayout.Y_AXIS));
    contentPane.add (content);
    contentPane.add (Box.createRigidArea (new Dimension (0, 20)));

    JButton okButton = new JButton ("OK");
      okButton.addActionListener (new ActionListener () 
	{ public void actionPerformed (ActionEvent e)
	    { if (validateInput()) 
		{ option = APPROVED; 
		  setVisible (false); 
		}
	    }
        }
      );

    JButton cancelButton = new JButton ("Cancel");
    AbstractAction cancelAction = new AbstractAction ()
      { public void actionPerformed (ActionEvent e)
	  { option = CANCELED; 
	    setVisible (false); 
          }
      };
      cancelButton.addActionListener (cancelAction);
      // WHEN_IN_FOCUSED_WINDOW lets Escape cancel whichever field has focus, not just when the
      // Cancel button has it.
      cancelButton.getInputMap(WHEN).put
        (KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0), "cancel");
      cancelButton.getActionMap().put ("cancel", cancelAction);

    // push buttons right
    contentPane.add (widgetPanel (null, okButton, cancelButton, true)); 

    contentPane.add (Box.createRigidArea (new Dimension (0, 5)));
    Util.adjustChildren (contentPane, LEFT, TOP);

    setContentPane (contentPane);
    // Enter in any field presses OK, which still has to pass validateInput.
    getRootPane().setDefaultButton (okButton);

    // The window's close box is routed to windowClosing so that it counts as Cancel. Hiding by
    // default would leave option unset.
    setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener (new WindowAdapter ()
      {
        public void windowClosing (WindowEvent e) 
          { option = CANCELED; 
	    setVisible (false); 
          }
      }
    );
  }

  // lay out a component next to a label on a line:
  // ( [glue], label, rigid, component, rigid, button, glue )
  // return the line to be placed right away into the
  // window content area
    
  JPanel widgetPanel (String label, JComponent widget)
  {
    return widgetPanel (label, widget, null, wpgap1, wpgap2, false);
  }
    
  JPanel widgetPanel (String label, JComponent widget, JComponent button)
  {
    return widgetPanel (label, widget, button, wpgap1, wpgap2, false);
  }
    
  JPanel widgetPanel (String label, JComponent widget, JComponent button,
    boolean right)
  {
    return widgetPanel (label, widget, button, wpgap1, wpgap2, right);
  }
    
  /**
   * The gap parameters shadow the static defaults. A null label drops the label and its gap, and a
   * null button drops the button and its gap. right adds leading glue, and trailing glue is always
   * added.
   */
  JPanel widgetPanel (String label, JComponent widget, JComponent button,
    int wpgap1, int wpgap2, boolean right)
  {
    JPanel w = new JPanel ();

    w.setLayout (new BoxLayout (w, BoxLayout.X_AXIS));
    if (right) w.add (Box.createHorizontalGlue());

    if (label != null)
    {
      w.add (new JLabel (label));
      w.add (Box.createRigidArea (new Dimension (wpgap1, 0)));
    }

    w.add (widget);

    if (button != null)
    {
      w.add (Box.createRigidArea (new Dimension (wpgap2, 0)));
      w.add (button);
    }

    w.add (Box.createHorizontalGlue());
    return w;
  }

  // Check any fields on this Chooser for syntax errors.  If there are
  // none, then store the values so that another window can later be 
  // laid out with them as defaults.  Do not copy information to an
  // external model item (let the caller do that).  Return true if okay,
  // or false to veto the close action.  If user options are invalid,
  // an error message should be posted here.

  protected abstract boolean validateInput ();

  // This method shows the dialog until the user taps Cancel
  // or validateInput() returns true. It returns true if and 
  // only if the user tapped OK.

  public boolean showDialog ()
  {
    setVisible (true); // this method blocks until dialog is dismissed

    return (option == APPROVED);
  }
}


// eof
