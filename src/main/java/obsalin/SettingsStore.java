/*
 * Persists three bytes (episode, level, option flags) as record 1 of one RMS store. initStore
 * creates the store and seeds that record when the store is empty. readSettings and saveSettings
 * open the store without creating it, so before initStore they fall back to defaults or do
 * nothing. All exceptions are swallowed.
 */
package obsalin;

import javax.microedition.rms.RecordStore;

public class SettingsStore {
  private static final String STORE_NAME = "ballon";
  public static final int RECORD_EPISODE = 0;
  public static final int RECORD_LEVEL = 1;
  public static final int RECORD_OPTIONS = 2;

  public static void initStore () {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore (STORE_NAME, true);
      byte[] data = new byte[3];
      if (store.getNumRecords () == 0) {
        data[RECORD_EPISODE] = 0;
        data[RECORD_LEVEL] = 0;
        // Options default to 1, which PrefsList reads as bit 0, sound, switched on.
        data[RECORD_OPTIONS] = 1;
        store.addRecord (data, 0, 3);
      }
      store.closeRecordStore ();
    } catch (Exception e) {
    }
    store = null;
  }

  public static byte[] readSettings () {
    byte[] data = {
      0, 0, 1
    };
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore (STORE_NAME, false);
      // On any failure the local defaults 0, 0, 1 are returned instead.
      store.getRecord (1, data, 0);
      store.closeRecordStore ();
    } catch (Exception e) {
    }
    store = null;
    return data;
  }

  public static void saveSettings (byte episode, boolean updateEpisode, byte level, boolean updateLevel, byte optionFlags, boolean updateOptionFlags) {
    byte[] data = {
      0, 0, 1
    };
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore (STORE_NAME, false);
      // The current record is read first, so slots whose update flag is false keep their stored
      // values.
      store.getRecord (1, data, 0);
      if (updateEpisode) {
        data[RECORD_EPISODE] = episode;
      }
      if (updateLevel) {
        data[RECORD_LEVEL] = level;
      }
      if (updateOptionFlags) {
        data[RECORD_OPTIONS] = optionFlags;
      }
      store.setRecord (1, data, 0, 3);
      store.closeRecordStore ();
    } catch (Exception e) {
    }
    store = null;
    data = null;
  }
}
