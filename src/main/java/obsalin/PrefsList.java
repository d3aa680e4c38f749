package obsalin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class PrefsList extends List implements CommandListener {
  private balloon midlet;
  public static final String[] OPTION_NAMES = {
    "Sound", "Music", "Vibrations"
  };
  Command okCommand = new Command ("Ok", Command.EXIT, 1);
  private boolean[] selected = {
    false, false, false
  };
  
  public PrefsList (balloon midlet) {
    super ("Prefs", List.MULTIPLE, OPTION_NAMES, null);
    this.midlet = midlet;
    // option flags: bit 0 sound, bit 1 music, bit 2 vibrations
    if ((midlet.optionFlags & 1) != 0) this.selected[0] = true;
    if ((midlet.optionFlags & 2) != 0) this.selected[1] = true;
    if ((midlet.optionFlags & 4) != 0) this.selected[2] = true;
    this.setSelectedFlags (this.selected);
    this.addCommand (this.okCommand);
    this.setCommandListener (this);
  }
  
  public void commandAction (Command command, Displayable displayable) {
    this.getSelectedFlags (this.selected);
    // The flags are rebuilt from zero so that unchecked options clear their bits.
    midlet.optionFlags = 0;
    if (selected[0]) midlet.optionFlags |= 1;
    if (selected[1]) midlet.optionFlags |= 2;
    if (selected[2]) midlet.optionFlags |= 4;
    
    // Only the third slot is marked for update, so it stores the whole optionFlags byte. The zero
    // episode and level arguments are ignored.
    SettingsStore.saveSettings ((byte) 0, false, (byte) 0, false, (byte) midlet.optionFlags, true);
    midlet.showScreen (1);
  }
}
