package obsalin;

import javax.microedition.rms.RecordStore;

/**
 * Settings are held as one 3-byte record with id 1, the id RMS gives the first record added. Store
 * errors are ignored.
 */
public class SettingsStore {
  private static final String STORE_NAME = "ballon";
  public static final int RECORD_SOUND = 0;
  public static final int RECORD_MUSIC = 1;
  public static final int RECORD_VIBRATION = 2;

  public static void initStore () {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore (STORE_NAME, true);
      byte[] data = new byte[3];
      // The default record is added only to an empty store, so existing settings are kept.
      if (store.getNumRecords () == 0) {
        data[0] = 0;
        data[1] = 0;
        data[2] = 1;
        store.addRecord (data, 0, 3);
      }
      store.closeRecordStore ();
    } catch (Exception e) {
    }
    store = null;
  }

  /**
   * The store is opened without creating it. If it is missing or the read fails, the defaults {0,
   * 0, 1} are returned.
   */
  public static byte[] readSettings () {
    byte[] data = {
      0, 0, 1
    };
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore (STORE_NAME, false);
      store.getRecord (1, data, 0);
      store.closeRecordStore ();
    } catch (Exception e) {
    }
    store = null;
    return data;
  }

  /**
   * Reads, changes and writes back. Only the slots whose flag is true are overwritten. If the read
   * fails, setRecord is skipped and nothing is saved.
   */
  public static void saveSettings (byte soundEnabled, boolean updateSound, byte musicEnabled, boolean updateMusic, byte vibrationEnabled, boolean updateVibration) {
    byte[] data = {
      0, 0, 1
    };
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore (STORE_NAME, false);
      store.getRecord (1, data, 0);
      if (updateSound) {
        data[0] = soundEnabled;
      }
      if (updateMusic) {
        data[1] = musicEnabled;
      }
      if (updateVibration) {
        data[2] = vibrationEnabled;
      }
      store.setRecord (1, data, 0, 3);
      store.closeRecordStore ();
    } catch (Exception e) {
    }
    store = null;
    data = null;
  }
}
