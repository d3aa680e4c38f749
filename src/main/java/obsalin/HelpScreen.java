/*
 * Shows a titled form with one fixed instructions text and a Back command that the form handles
 * itself. On Back it drops its text item reference and asks the owning midlet to switch to screen
 * 1, which builds a new menu list.
 */
package obsalin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class HelpScreen extends Form implements CommandListener {
  private balloon midlet;
  private final Command backCommand = new Command ("Back", Command.BACK, 2);
  private StringItem helpText = new StringItem ("", "Have a balloon flight all around the world! Avoid helicopters, UFOs and airplanes! Collect coins to proceed to the next level. Collect hearts to increase energy. Press UP to fly up, press DOWN to fly down. Press GAME_A to pause.");

  public HelpScreen (balloon midlet) {
    super ("Help:");
    this.midlet = midlet;
    this.addCommand (this.backCommand);
    this.setCommandListener (this);
    this.append (this.helpText);
  }
  
  public void commandAction (Command command, Displayable displayable) {
    if (command == this.backCommand) {
      this.helpText = null;
      // showScreen clears the midlet's reference to this form, so opening help again builds a new
      // form.
      this.midlet.showScreen (1);
    }
  }
}
