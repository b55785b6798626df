/*
 * Holds process-wide static test switches that the rest of the app reads through getters, and lets
 * special strings entered where a PIN is expected change some of them at runtime.
 * isPinADetourCommand only tells whether an input is one of the command strings, while
 * setADetourCommand recognises the same strings and applies them. A new command therefore has to
 * be added to both methods. Flags that no command touches keep their initial values for the life
 * of the process. A static block fills the dry-run and practice PIN lists when the class loads.
 */
package com.evsara.mdt.test;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.logger.Logger;

import java.util.ArrayList;

public class ExecutionDetour {

    //Streaming mode
    private static boolean isTestStreamable = false;
    //calibration instruction videos
    private static boolean isCalibrationInstrVideos = true;
    private static boolean isDownloadAllResourceBands = false;
    /**
     * Set by "--disable-network--" and cleared by "--enable-network--".
     */
    private static boolean isNetworkDisabled = false;
    /**
     * No command assigns this, so isNetworkUploadDisabled() always returns false in this code.
     */
    private static boolean isNetworkUploadDisabled = false;
    private static boolean isCleanResourceConfigCacheFolders = false;
    private static boolean isAudioTypeAU = true;
    private static boolean isEncryptionForResponses = true;

    //Static tests
    private static boolean isDownloadStaticTests = false;

    /**
     * No setter exists, so getLoopedGroupID() always returns -1 here.
     */
    private static int loopedGroupId = -1;

    private static boolean isRemoveTestContentAfterExecution = false;

    private static boolean isStartTestPage = true;
    private static boolean isNewSectionBarSequence = true;
    /**
     * Switched on and off by the start and stop play-tests-in-a-loop commands in
     * setADetourCommand.
     */
    private static boolean isPlayTestsInALoop = false;
    private static boolean isShowDownloadProgressIndicator = true;

    /**
     * Starts true and is switched by "str-nt-on!" and "str-nt-off", which also update the
     * AppConfig update-check setting.
     */
    private static boolean isDisplayStoreUpdateNotification = true;

    private static boolean isInstructionalDoneButton = false;
    private static boolean isPeriscopeEnabled = false;

    /**
     * QA Dry Run PINs
     */
    private static boolean isQAPracticePINs = false;
    /**
     * Raw ArrayLists built by prepareTestPins; each call replaces them with new lists rather than
     * appending to the old ones.
     */
    private static ArrayList staticDryRunPins = null;
    private static ArrayList staticPracticePins = null;


    private boolean isCalibrationInstrVideos2 = false;


    /**
     * Set by "--download-pins--" and never cleared by any command, so once true it stays true
     * until the process restarts.
     */
    private static boolean isJustDownloadTestContent = false;

    static {
        // Runs once when the class is loaded, so both PIN lists exist before any static method
        // here is called.
        prepareTestPins();
    }

    public static int getLoopedGroupID() {
        return loopedGroupId;
    }

    public static boolean isAudioTypeAU() {
        return isAudioTypeAU;
    }

    public static boolean isCalibrationInstrVideos() {
        return isCalibrationInstrVideos;
    }

    public static boolean isCleanResourceConfigCacheFolders() {
        return isCleanResourceConfigCacheFolders;
    }

    public static boolean isDisplayStoreUpdateNotification() {
        return isDisplayStoreUpdateNotification;
    }

    public static boolean isDownloadAllResourceBands() {
        return isDownloadAllResourceBands;
    }

    public static boolean isDownloadStaticTests() {
        return isDownloadStaticTests;
    }

    public static boolean isEncryptionForResponses() {
        return isEncryptionForResponses;
    }

    public static boolean isInstructionalDoneButton() {
        return isInstructionalDoneButton;
    }

    public static boolean isJustDownloadTestContent() {
        return isJustDownloadTestContent;
    }

    public static boolean isNetworkDisabled() {
        return isNetworkDisabled;
    }

    public static boolean isNetworkUploadDisabled() {
        return isNetworkUploadDisabled;
    }

    public static boolean isNewSectionBarSequence() {
        return isNewSectionBarSequence;
    }

    public static boolean isPeriscopeEnabled() {
        return isPeriscopeEnabled;
    }

    /**
     * Compares pin against each command literal in turn and returns true on the first match. A
     * null pin throws NullPointerException because equals is called on it. Matching is exact and
     * case-sensitive, so "--Enable-Network--" returns false.
     */
    public static boolean isPinADetourCommand(String pin) {
        if (pin.equals("--enable-streaming-mode--")) {
            return true;
        }
        if (pin.equals("--disable-streaming-mode--")) {
            return true;
        }
        if (pin.equals("--disable-network--")) {
            return true;
        }
        if (pin.equals("--enable-network--")) {
            return true;
        }
        if (pin.equals("--download-pins--")) {
            return true;
        }
        if (pin.equals("--disable-calibration-instr-vidoes--")) {
            return true;
        }
        if (pin.equals("--enable-calibration-instr-vidoes--")) {
            return true;
        }

        if (pin.equals("--start-download-static-tests--")) {
            return true;
        }
        if (pin.equals("--stop-download-static-tests--")) {
            return true;
        }

        // setADetourCommand treats this literal the same as "--start-download-static-tests--".
        if (pin.equals("--11-22-33-44--")) {
            return true;
        }
        if (pin.equals("--**-clean-pins-sessions-folders-**--")) {
            return true;
        }
        if (pin.equals("--start-play-tests-in-a-loop--")) {
            return true;
        }
        if (pin.equals("--stop-play-tests-in-a-loop--")) {
            return true;
        }

        // Short-form commands; each literal must match its counterpart in setADetourCommand
        // character for character, or the two methods disagree.
        if (pin.equals("dwn-re-bnd")) {
            return true;
        }

        if (pin.equals("lvl-lg-err")) {
            return true;
        }
        if (pin.equals("lvl-lg-wrn")) {
            return true;
        }
        if (pin.equals("lvl-lg-inf")) {
            return true;
        }
        if (pin.equals("lvl-lg-dbg")) {
            return true;
        }
        if (pin.equals("lvl-lg-vrb")) {
            return true;
        }
        if (pin.equals("clr-ct-drs")) {
            return true;
        }
        if (pin.equals("str-nt-on!")) {
            return true;
        }
        if (pin.equals("str-nt-off")) {
            return true;
        }
        if (pin.equals("lgr-up-lgs")) {
            return true;
        }

        // Anything else, including an empty string, is not a command.
        return false;
    }

    public static boolean isPlayTestsInALoop() {
        return isPlayTestsInALoop;
    }

    public static boolean isQAPracticePINs() {
        return isQAPracticePINs;
    }

    public static boolean isRemoveTestContentAfterExecution() {
        return isRemoveTestContentAfterExecution;
    }

    public static boolean isShowDownloadProgressIndicator() {
        return isShowDownloadProgressIndicator;
    }

    public static boolean isStartTestPage() {
        return isStartTestPage;
    }

    public static boolean isTestStreamable() {
        return isTestStreamable;
    }

    /**
     * Rebuilds both lists from literal eight-digit strings and discards any earlier contents. The
     * dry-run and practice PINs are kept in separate lists.
     */
    public static void prepareTestPins() {
        staticDryRunPins = new ArrayList<String>(54);

        staticDryRunPins.add("62577455");
        staticDryRunPins.add("16821665");
        staticDryRunPins.add("92213788");
        staticDryRunPins.add("84244302");
        staticDryRunPins.add("82576605");

        staticDryRunPins.add("49131369");
        staticDryRunPins.add("81972564");
        staticDryRunPins.add("41448566");
        staticDryRunPins.add("81739730");
        staticDryRunPins.add("56258061");

        staticDryRunPins.add("34921997");
        staticDryRunPins.add("51911397");
        staticDryRunPins.add("90014119");
        staticDryRunPins.add("97651482");
        staticDryRunPins.add("25920629");

        staticDryRunPins.add("17310346");
        staticDryRunPins.add("12989867");
        staticDryRunPins.add("54937902");
        staticDryRunPins.add("99517910");
        staticDryRunPins.add("58485153");

        staticDryRunPins.add("29235981");
        staticDryRunPins.add("19394063");
        staticDryRunPins.add("54933570");
        staticDryRunPins.add("82617397");
        staticDryRunPins.add("87730360");

        staticDryRunPins.add("85864803");
        staticDryRunPins.add("52529768");
        staticDryRunPins.add("81975640");
        staticDryRunPins.add("59879522");
        staticDryRunPins.add("63324169");

        staticDryRunPins.add("46434122");
        staticDryRunPins.add("87483391");
        staticDryRunPins.add("95328501");
        staticDryRunPins.add("40708038");
        staticDryRunPins.add("29120586");

        staticDryRunPins.add("96435725");
        staticDryRunPins.add("80998384");
        staticDryRunPins.add("34424936");
        staticDryRunPins.add("93463776");
        staticDryRunPins.add("53620139");

        staticDryRunPins.add("78698003");
        staticDryRunPins.add("30628537");
        staticDryRunPins.add("93213316");
        staticDryRunPins.add("61140444");
        staticDryRunPins.add("69963913");

        staticDryRunPins.add("10873714");

        staticPracticePins = new ArrayList<String>(7);
        staticPracticePins.add("62894208");
        staticPracticePins.add("42663054");
        staticPracticePins.add("30136323");
        staticPracticePins.add("37255773");
        staticPracticePins.add("23678361");
    }

    /**
     * Applies a command by assigning the matching static flag and returns true, or returns false
     * and changes nothing for unrecognised input. As with isPinADetourCommand, a null pin throws.
     * Commands set fixed values rather than toggling, so sending "--enable-network--" twice leaves
     * isNetworkDisabled false both times.
     */
    public static boolean setADetourCommand(String pin) {
        if (pin.equals("--enable-streaming-mode--")) {
            isTestStreamable = true;
            return true;
        }
        if (pin.equals("--disable-streaming-mode--")) {
            isTestStreamable = false;
            return true;
        }
        if (pin.equals("--download-pins--")) {
            // One-way: no command resets isJustDownloadTestContent to false.
            isJustDownloadTestContent = true;
            return true;
        }
        if (pin.equals("--disable-network--")) {
            isNetworkDisabled = true;
            return true;
        }
        if (pin.equals("--enable-network--")) {
            isNetworkDisabled = false;
            return true;
        }
        if (pin.equals("--disable-calibration-instr-vidoes--")) {
            isCalibrationInstrVideos  = false;
            return true;
        }
        if (pin.equals("--enable-calibration-instr-vidoes--")) {
            isCalibrationInstrVideos  = true;
            return true;
        }

        // Either literal enables static-test downloads; only "--stop-download-static-tests--"
        // turns them off again.
        if (pin.equals("--start-download-static-tests--") ||
                pin.equals("--11-22-33-44--")) {
            isDownloadStaticTests = true;
            return true;
        }
        if (pin.equals("--stop-download-static-tests--")) {
            isDownloadStaticTests = false;
            return true;
        }

        // Recognised, so the method returns true, but this branch assigns no flag.
        if (pin.equals("--**-clean-pins-sessions-folders-**--")) {
            return true;
        }
        if (pin.equals("--start-play-tests-in-a-loop--")) {
            isPlayTestsInALoop = true;
            return true;
        }
        if (pin.equals("--stop-play-tests-in-a-loop--")) {
            isPlayTestsInALoop = false;
            return true;
        }

        // One-way: no command resets isDownloadAllResourceBands to false.
        if (pin.equals("dwn-re-bnd")) {
            isDownloadAllResourceBands = true;
            return true;
        }
        // The log-level commands are accepted here without changing any state in this class.
        if (pin.equals("lvl-lg-err")) {
            return true;
        }
        if (pin.equals("lvl-lg-wrn")) {
            return true;
        }
        if (pin.equals("lvl-lg-inf")) {
            return true;
        }
        if (pin.equals("lvl-lg-dbg")) {
            return true;
        }
        if (pin.equals("lvl-lg-vrb")) {
            return true;
        }
        // Also one-way; isCleanResourceConfigCacheFolders stays true once set.
        if (pin.equals("clr-ct-drs")) {
            isCleanResourceConfigCacheFolders = true;
            return true;
        }
        if (pin.equals("str-nt-on!")) {
            // The local flag and the AppConfig update-check setting are assigned together so that
            // isDisplayStoreUpdateNotification() and the config agree. The command text is then
            // logged at trace level.
            isDisplayStoreUpdateNotification = true;

            AppConfig.getInstance().setCheckForUpdate(true);
            Logger.log(Logger.trace, "str-nt-on!");
            return true;
        }
        if (pin.equals("str-nt-off")) {
            isDisplayStoreUpdateNotification = false;

            // Mirror of the branch above: both the local flag and the config setting become false
            // before the command is logged.
            AppConfig.getInstance().setCheckForUpdate(false);
            Logger.log(Logger.trace, "str-nt-off");
            return true;
        }
        if (pin.equals("lgr-up-lgs")) {
            return true;
        }

        // Unknown strings end up here with every flag left unchanged.
        return false;
    }
}
