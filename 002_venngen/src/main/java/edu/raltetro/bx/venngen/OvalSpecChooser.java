/*
 * Builds a modal form pre-filled from one oval's tag, label, color, area, axis ratio, angle,
 * center and the shared display scale, and checks the edited text when OK is pressed. Parsed
 * results land in this object's package fields only after validateInput succeeds, so a caller
 * should call showDialog and read those fields only when it returns true. Browse and arrow buttons
 * edit only their own text boxes, and nothing here writes back to the oval or the main window.
 */
package edu.raltetro.bx.venngen;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

// This class defines a user interface that collects new information on
// the properties of a given oval.  Note that it neither sets the properties
// of the oval nor redraws the diagram.

public class OvalSpecChooser extends Chooser
{
  static final String rcsid = "$Revision: 1.3 $$Date: 2009/05/29 22:12:51 $";

  private static final int cols = 12;
  private static final Dimension
    vgap1 = new Dimension (0, 10), vgap2 = new Dimension (0, 12),
    vgap3 = new Dimension (0, 30), hgap = new Dimension (20, 0);

  /**
   * Used only to ask for the next unused tag and to look up whether a tag is taken.
   */
  VennMain main;
  VennOval oval;
  /**
   * These fields hold the parsed results; on a failed validation, fields before the failing one
   * may already be overwritten.
   */
  String tag, label;
  Color color;
  double area, aspect, orient, centerX, centerY, scale;
  boolean delete;

  /**
   * Each box keeps its raw text until OK, so partly typed values survive a failed validation.
   */
  private AutoSelectField tagbox, labelbox, colorbox, areabox, aspectbox, 
    orientbox, xbox, ybox, scalebox;
  private JCheckBox deletebox;

  public OvalSpecChooser (JFrame parent, VennMain father, VennOval oval)
  {
    super (parent, "Configure Oval");
    main = father;
    this.oval = oval;

    // ------ define components with some dependencies -------                  

    JPanel w;
    Container c = content;

    // Tag, label and the numeric boxes start from the oval's current values, formatted by Util.
    tagbox = new AutoSelectField (oval.tag, cols);
      w = widgetPanel ("Tag (A-Z, or blank):", tagbox);
      c.add (w);

    c.add (Box.createRigidArea (vgap1));

    labelbox = new AutoSelectField (oval.label, cols);
      w = widgetPanel ("Label:", labelbox);
      c.add (w);

    c.add (Box.createRigidArea (vgap1));

    colorbox = new AutoSelectField (Util.colorTriplet (oval.color), cols);
    JButton colorButton = makeBrowseButton ("Browse", colorbox);
      w = widgetPanel ("Color (e.g. \"0,0,255\"):", colorbox, colorButton);
      c.add (w);

    c.add (Box.createRigidArea (vgap1));

    areabox = new AutoSelectField (Util.format (oval.area), cols);
      w = widgetPanel ("Area (e.g. counts):", areabox);
      c.add (w);

    c.add (Box.createRigidArea (vgap1));

    aspectbox = new AutoSelectField (Util.format (oval.aspect), cols);
      w = widgetPanel ("Axis ratio (>= 1.0):", aspectbox);
      c.add (w);

    c.add (Box.createRigidArea (vgap1));

    orientbox = new AutoSelectField (Util.format (oval.orient), cols);
      w = widgetPanel ("Angle (deg ccw from +x):", orientbox);
      c.add (w);

    c.add (Box.createRigidArea (vgap1));

    // The center comes from getCenterX and getCenterY rather than from stored fields, so it
    // reflects the oval as it is now.
    xbox = new AutoSelectField (Util.format (oval.getCenterX()), cols);
    ybox = new AutoSelectField (Util.format (oval.getCenterY()), cols);

    JPanel i = new JPanel ();
    i.setLayout (new BoxLayout (i, BoxLayout.X_AXIS));
    i.add (new JLabel ("Position ( "));
    i.add (new JLabel (Util.axes));
    i.add (new JLabel (" ):"));

    i.add (Box.createRigidArea (hgap));
    i.add (new JLabel ("X:"));
    i.add (Box.createRigidArea (new Dimension (10, 0)));
    i.add (xbox);
    // The left and up icons get delta -1 and the right and down icons get delta +1, so clicking
    // the down icon adds one to Y.
    i.add (makeArrowButton (Util.leftArrow, xbox, -1));
    i.add (makeArrowButton (Util.rightArrow, xbox, 1));

    i.add (Box.createRigidArea (hgap));
    i.add (new JLabel ("Y:"));
    i.add (Box.createRigidArea (new Dimension (10, 0)));
    i.add (ybox);
    i.add (makeArrowButton (Util.upArrow, ybox, -1));
    i.add (makeArrowButton (Util.downArrow, ybox, 1));

    i.add (Box.createHorizontalGlue ());
    c.add (i);

    c.add (Box.createRigidArea (vgap2));

    deletebox = new JCheckBox (" Delete this oval", false);
      w = widgetPanel ("", deletebox);
      c.add (w);

    c.add (Box.createRigidArea (vgap3));

    c.add (new JLabel ("The display scale affects all ovals, not just this one."));
    c.add (new JLabel ("It scales by area rather than by length."));
    c.add (Box.createRigidArea (vgap1));

    // The scale is read from a static on VennOval, so this value is shared by every oval, not
    // stored per oval.
    scalebox = new AutoSelectField (Util.format (VennOval.scale), cols);
      w = widgetPanel ("Display scale (e.g. counts per pixel):", scalebox);
      c.add (w);

    c.add (Box.createRigidArea (vgap1));

    Util.adjustChildren (c, LEFT, TOP);
    pack ();
    setLocationRelativeTo (parent);

    // A label equal to VennOval.noname starts focus on the label box, otherwise on the axis ratio
    // box.
    if (oval.label.equals (VennOval.noname)) labelbox.requestFocus ();
    else aspectbox.requestFocus ();
  }

  // create a button that permits the user to choose an RGB color
  // by pointing and clicking, instead of editing the numbers directly.
  // the purpose of the delegate text box is that we need to know
  // what it originally contained, so as to offer the same color 
  // as the default option.  return the button

  private JButton makeBrowseButton (String buttonLabel, final JTextField delegate)
  {
    JButton b = new JButton (buttonLabel);
      b.setMargin (VennMain.mini);

    // The dialog opens on the color typed in the box when it parses, otherwise on the oval's
    // stored color; Cancel returns null and leaves the box as it was.
    AbstractAction notifyB = new AbstractAction ()
      {
        public void actionPerformed (ActionEvent e) 
          { Color defaultColor = oval.color;

	    try // is user-specified default color valid?
	    { defaultColor = Util.makeColor 
		(Util.stripChar (' ', delegate.getText()));
            }
	    catch (BadInputException ex) { }

	    Color newColor = JColorChooser.showDialog 
              (OvalSpecChooser.this, "Choose a color", defaultColor);

	    if (newColor != null) // if null, then user clicked Cancel
 	    { delegate.setText (Util.colorTriplet (newColor)); }

	  }
      };

    b.addActionListener (notifyB);

    // allow user to activate button with the keyboard (can add others)
    int code = KeyEvent.VK_ENTER;
    String keyName = "enter";
    // Binding Enter while the button has focus runs this action, so Enter on Browse opens the
    // color dialog.
    b.getInputMap (JComponent.WHEN_FOCUSED).put (KeyStroke.getKeyStroke (code, 0), keyName);
    b.getActionMap().put (keyName, notifyB);

    return b;
  }

  // create an arrow button to modify the value within the supplied
  // text box by delta.  the arrow button does not take focus from the
  // text box; instead the up/down arrow keys in the text box trigger
  // the same action.

  private JButton makeArrowButton (Icon icon, final JTextField delegate, 
    final int delta)
  {
    NoFocusButton b = new NoFocusButton (icon);
      b.setMargin (new Insets (0, 0, 0, 0));

    // Text that does not parse shows an error and stays unchanged; otherwise delta is added, so
    // "2.5" with delta -1 becomes "1.5".
    AbstractAction notifyB = new AbstractAction ()
      { public void actionPerformed (ActionEvent e) 
          { double value = Util.parseFloat (delegate.getText ());

	    if (Double.isNaN (value)) 
	       Util.showError ("Position must be a floating-point number.");
            else delegate.setText (Util.format (value + delta));

	  }
      };

    b.addActionListener (notifyB);

    // The key chosen follows the sign of delta, not the icon: Down always subtracts one and Up
    // adds one, and these bindings go on the text box, so they act while it has focus.
    int code = (delta<0 ? KeyEvent.VK_DOWN : KeyEvent.VK_UP);
    String keyName = (delta<0 ? "down" : "up");
    // allow user to trigger the action with the keyboard from the text box
    delegate.getInputMap (JComponent.WHEN_FOCUSED).put (KeyStroke.getKeyStroke (code, 0), keyName);
    delegate.getActionMap().put (keyName, notifyB);
 
    return b;
  }

  /**
   * Fields are checked top to bottom and the first bad one throws, so only one error is reported
   * per OK press, and returning false keeps the dialog open.
   */
  protected boolean validateInput ()
  {
    try
    {
      tag = tagbox.getText().trim().toUpperCase();
      if (Util.isEmpty (tag)) 
      {
        // A blank tag is filled from main and announced in a message, and validation then goes on.
        tag = main.getNextTag ();

        Util.showMessage ("Setting blank tag to next unused value \"" + tag + "\".",
	   "Default Tag");
      }
      else if (tag.length() > 1 || !Util.isAZ (tag.charAt (0)))
	throw new BadInputException ("Tag must be a single letter in the range A-Z.");
      else if (!tag.equals (oval.tag))
      { if (main.getOval (tag) != null) 
          throw new BadInputException ("Tag \"" + tag + "\" is already in use.");
      }
      
      label = labelbox.getText().trim();
      if (Util.isEmpty (label)) 
        throw new BadInputException ("Missing or empty value for label.");

      // Spaces are removed first, so " 0, 0, 255" parses like "0,0,255"; a bad triplet throws
      // BadInputException from Util.makeColor.
      color = Util.makeColor (Util.stripChar (' ', colorbox.getText().trim()));

      // Util.parseFloat signals unparsable text as NaN, which is why each number is checked with
      // isNaN before its range check.
      area = Util.parseFloat (areabox.getText());
      if (Double.isNaN (area)) 
	throw new BadInputException ("Area must be a floating-point number.");
      // Area and scale must be strictly positive, so zero is rejected, while the axis ratio
      // accepts exactly 1.0.
      if (area <= 0.0) 
	throw new BadInputException ("Area must be > 0.0.");

      aspect = Util.parseFloat (aspectbox.getText());
      if (Double.isNaN (aspect)) 
	throw new BadInputException ("Axis ratio must be a floating-point number.");
      if (aspect < 1.0) 
	throw new BadInputException ("Axis ratio must be >= 1.0.");

      // Angle and center accept any finite or infinite number, since only NaN is rejected.
      orient = Util.parseFloat (orientbox.getText());
      if (Double.isNaN (orient)) 
	throw new BadInputException ("Angle must be a floating-point number.");

      centerX = Util.parseFloat (xbox.getText());
      if (Double.isNaN (centerX)) 
	throw new BadInputException ("X position must be a floating-point number.");

      centerY = Util.parseFloat (ybox.getText());
      if (Double.isNaN (centerY)) 
	throw new BadInputException ("Y position must be a floating-point number.");

      scale = Util.parseFloat (scalebox.getText());
      if (Double.isNaN (scale)) 
	throw new BadInputException ("Display scale must be a floating-point number.");
      if (scale <= 0.0) 
	throw new BadInputException ("Display scale must be > 0.0.");

      delete = deletebox.isSelected();
      return true;
    }
    catch (BadInputException e) 
    {
      Util.showError (e.toString());
      return false;
    }
  }
}


// eof
