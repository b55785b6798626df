package app.storage.async;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.StorageMgr;

import java.io.IOException;

/**
 *         This class is an Async task to change CARSL storage
 */
public class StorageChangeTask extends AsyncTask<Void, Void, Integer> {
  private final Context context;
  private StorageChangeListener listener;
  private final String storage;
  /**
   * Stays null until onPostExecute stores the outcome, and sendStatus reads null as "still
   * changing".
   */
  private Integer result;

  public StorageChangeTask(Context ctx, String storageName, StorageChangeListener listenerObj) {
    this.result = null;
    this.listener = listenerObj;
    this.context = ctx;
    this.storage = storageName;
    Logger.log(Logger.debug, "SDcard create CARSL changing task");
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    StorageChangeListener listenerObj = this.listener;
    if (listenerObj != null) {
      listenerObj.onCARSLChanging(this.storage);
    }
  }

  /**
   * Replays the current state to a listener: the storage name while the task runs, then the final
   * code. The listener must not be null.
   */
  public void sendStatus(StorageChangeListener listenerObj) {
    Integer actualResult = this.result;
    if (actualResult == null) {
      listenerObj.onCARSLChanging(this.storage);
    } else {
      listenerObj.onCARSLChanged(actualResult);
    }
  }

  /**
   * Lets a listener attach while the task runs or after it ends and get the current state at once.
   * Null only detaches.
   */
  public void setCallbacks(StorageChangeListener listenerObj) {
    this.listener = listenerObj;
    if (listenerObj != null) {
      sendStatus(listenerObj);
    }
  }

  /**
   * Changes the CARSL storage to the requested one, falling back to the internal storage where needed.
   *
   * @return int indicating the result of the storage change operation: 2 when the SD card is used,
   * 1 when the internal storage is used, -1 when there is not enough space and -2 when changing to the
   * SD card failed
   */
  @Override
  protected Integer doInBackground(Void... theParamsAreIgnored) {
    Integer result = null;

    Logger.log(Logger.debug, "SDcard *************** CARSL change START");

    StorageMgr storageMgr = StorageMgr.get(this.context);

    /* try to change CARSL to the given storage */

    boolean resultFlag = false;

    if ("SD_CARD".equals(this.storage)) {
      try {
        // The change call and the follow-up check must both confirm the SD card, otherwise the
        // result is -2 and CARSL falls back to internal storage below.
        if (!storageMgr.changeCARSL("SD_CARD") || !StorageMgr.isCARSLSDCard()) {
          result = -2;
        } else {
          // no fallback to the internal storage is needed
          result = 2;
          resultFlag = true;
        }
      } catch (OutOfMemoryError oome) {
        // Running out of memory is reported as -1, the same code as not enough space.
        result = -1;
        Logger.log(Logger.warn, "SDcard CARSL change exception", oome);
      } catch (Throwable ex) {
        result = -2;
        Logger.log(Logger.warn, "SDcard CARSL change exception", ex);
        FirebaseCrashlytics.getInstance().recordException(ex);
      }

      // we have to check if there is enough space on the sd card (if sd card is present)
      // if not enough space - change storage to internal memory
      boolean notEnoughSpace;
      // Runs even after a successful change and overrides the result. For example, free space
      // equal to the safety buffer gives 0, which counts as not enough.
      try {
        notEnoughSpace = storageMgr.isSDCardPresent()
            && StorageMgr.getSDFreeSpace() - AppConfig.getInstance().getSafetySpaceBufferOnDevice() <= 0;
      } catch (Exception e) {
        // A failing space check is treated as enough space.
        notEnoughSpace = false;
      }
      if (notEnoughSpace) {
        result = -1;
        try {
          // no change is needed when CARSL is already on the internal storage
          resultFlag = StorageMgr.isCARSLInternalStorage();
        } catch (Exception e) {
          resultFlag = false;
        }
      }
    }

    // Reached for any storage name other than "SD_CARD", for any SD card failure, and when space
    // ran out while CARSL is not already internal. A failing internal change is ignored.
    if (!resultFlag) {
      try {
        storageMgr.changeCARSL("INTERNAL_STORAGE");
      } catch (IOException e) {
        // nothing to do
      }
      // Keeps -1 or -2 from the SD card attempt, so only requests for other storage names report
      // 1.
      if (result == null) {
        result = 1;
      }
    }

    Logger.log(Logger.debug, "SDcard *************** CARSL change END");

    return result;
  }

  /**
   * Notify the result of the storage change to the listener.
   *
   * @param newStorageResult integer value indicating the result of the storage operation.
   */
  @Override
  protected void onPostExecute(Integer newStorageResult) {
    this.result = newStorageResult;
    StorageChangeListener listenerObj = this.listener;
    if (listenerObj != null) {
      listenerObj.onCARSLChanged(newStorageResult);
    }
  }

  public interface StorageChangeListener {
    void onCARSLChanged(int result);

    void onCARSLChanging(String result);
  }

}
