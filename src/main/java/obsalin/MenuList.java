package obsalin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * This class implements the main menu of the game.
 */
public class MenuList extends List implements CommandListener {

    /** Reference to midlet. */
    private balloon game;

    /** Menu items. */
    public static final String[] menuItems = {
        "Continue",
        "New game",
	"Preferences",
        "Help",
        "Exit",
    };

    /**
     * The constructor.
     * @param game reference to midlet
     */
    public MenuList(balloon game) {
        super("!BalloonRide", List.IMPLICIT, menuItems, null);
        this.game = game;

        // Byte 2 of the saved settings holds the option flags. Bytes 0 and 1 are read as episode and
        // level under Continue.
        game.optionFlags = (SettingsStore.readSettings())[SettingsStore.RECORD_OPTIONS];
        setCommandListener(this);
    }

    /**
     * The command action.
     * @param c which command
     * @param d where command occurred
     */
    public void commandAction(Command c, Displayable d) {
        // Case numbers are indexes into menuItems, so reordering that array means renumbering
        // these cases.
        switch (getSelectedIndex()) {
            case 0: // Continue:
                byte[] settings = SettingsStore.readSettings();
                game.episode = settings[SettingsStore.RECORD_EPISODE];
                game.level = settings[SettingsStore.RECORD_LEVEL];
                settings = null; // Mark unused

		game.showScreen(2);
            break;

            case 1: // New game:
                // Only the in-memory values are reset. This case writes nothing to the store.
                game.episode = 0;
                game.level = 0;

                game.showScreen(2);
            break;

            case 2: // Preferences:
                game.showScreen(4);
            break;

            case 3: // Help:
                game.showScreen(3);
            break;

            case 4: // Exit:
                game.destroyApp(false);
            break;
        }
    }
} // Class
