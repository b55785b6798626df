/*
 * Runs one TELL test session on the device, from loading its definition to queuing the units the
 * player executes. load checks any locally stored definition and test descriptor, calls
 * downloadTestDefinition when the test must be fetched, calls startTest to register the exam on
 * the server, and hands the test's resources to the resource manager. build then turns the parsed
 * representation into execution units in a fixed order: calibration, overall instruction, a
 * breather and an instruction video per section, the section items, and finally practice items for
 * certain PINs. testRepresentation is the shared state that load and downloadTestDefinition assign
 * and that build, startTest and a background URL thread read, so load must succeed before build
 * runs. The inherited question counter is raised by build and written into the test descriptor,
 * and TestInstructions remembers which item instructions were already shown.
 */
package com.melvivik.tell.test;

import android.content.res.AssetFileDescriptor;

import app.font.ItemEnableFlags;

import app.item.AudioResponseItem;
import app.item.BreatherItem;
import app.item.CalibInstructionItem;
import app.item.CompleteSentence3WordItem;
import app.item.CompleteSentenceItem;
import app.item.DescribePictureItem;
import app.item.DescribeVideoItem;
import app.item.DrawTextCeldtItem;
import app.item.DrawTextLwItem;
import app.item.FindErrorsItem;
import app.item.InstructionVideoItem;
import app.item.ItemRepresentation;
import app.item.LetterSoundItem;
import app.item.ListenWatchExplainItem;
import app.item.MicCalibrationItem;
import app.item.MoveTextItem;
import app.item.NameObjectItem;
import app.item.PassageRetellItem;
import app.item.PickPictureItem;
import app.item.ReadAlongItem;
import app.item.ReadAloudItem;
import app.item.ReadAndSummarizeItem;
import app.item.ReadTouchMoveItem;
import app.item.ReadTouchMoveItem2;
import app.item.ReadWordsItem;
import app.item.RecognizeLetterItem;
import app.item.SpeakingItem;
import app.item.TestItem;
import app.item.VolumeCalibrationItem;
import app.item.WordLevelClozeItem;
import app.item.WordRecognitionItem;

import app.tell.model.ActiveFrameResource;
import app.tell.model.TellItem;
import app.tell.model.TellResource;
import app.tell.model.TellSection;

import com.dd.plist.NSDate;
import com.dd.plist.NSNumber;

import com.melvivik.tell.TellApplication;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.OutOfDiskSpaceException;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.operations.AssetDownloadUrl;
import com.evsara.mdt.network.operations.DownloadExam;
import com.evsara.mdt.network.operations.StartExam;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.resources.SystemResource;
import com.evsara.mdt.resources.SystemResourceMgr;
import com.evsara.mdt.system.Result;
import com.evsara.mdt.test.ExecutionDetour;
import com.evsara.mdt.test.ExecutionQueue;
import com.evsara.mdt.test.ExecutionUnit;
import com.evsara.mdt.test.Test;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.utils.Stopwatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The TellTest implements the TELL test
 * 
 */
public class TellTest extends Test {

    /**
     * Short descriptions of the practice item groups that build appended, one entry per enabled
     * group. The list is null until build runs, which getAdditionalTestItemsCount reports as zero
     * while getAdditionalTestItems returns the null itself.
     */
    private List<String> additionalTestItems;

    /**
     * Parsed test definition. It stays null until load or downloadTestDefinition builds it from a
     * definition file, and build, startTest, getTestRepresentation and the asset URL thread all
     * dereference it, so they depend on a successful load.
     */
    private app.tell.model.TellTest testRepresentation;
    /**
     * Created once per test object, so the instruction-presented flags carry over across every
     * item of this test until reset is called.
     */
    private TestInstructions testInstructions = new TestInstructions();

    /**
     * Only forwards to the Test constructor; no definition is read here, so testRepresentation
     * stays null until load runs.
     */
    public TellTest(String pin, String testCode, SystemResourceMgr resourceMgr) throws IOException {
        super(pin, testCode, resourceMgr);
    }

    /**
     * Returns the path of a practice asset file in the writable folder, copying it
     * from the application assets when it is missing there or its size differs.
     *
     * @param filename
     *            the filename asset file
     * @return the full path for the specified asset
     */
    private String getExecutablePath(String filename) {
        // The Practice-relative path is used twice: as the asset name opened below and, joined to
        // the writable folder, as the copy target, so the writable folder mirrors the asset layout
        // for every practice file.
        final String practiceFolderPath = FileMgr.appendPathComponentToPath(filename, "Practice");
        String filePath = FileMgr.appendPathComponentToPath(practiceFolderPath, resourceMgr.getWritableFolder());

        // Ensure file is the correct size for the UI
        AssetFileDescriptor fileDescriptor = null;

        try {
            // openFd supplies the declared asset length used for the size check; on Android it
            // only succeeds for assets stored uncompressed in the package. Any failure is reported
            // as a missing asset through IllegalArgumentException, which build does not catch, so
            // a missing practice asset aborts the whole build.
            fileDescriptor = TellApplication.getAppContext().getAssets().openFd(practiceFolderPath);
        } catch (IOException e) {
            throw new IllegalArgumentException("not existing asset Practice file: " + practiceFolderPath);
        }
        // A copy is made when the target is absent or its length differs from the asset's declared
        // length, so a partly written copy is replaced on the next call; a file with matching
        // length is reused without comparing contents.
        if (!FileMgr.fileExists(filePath) || new File(filePath).length() != fileDescriptor.getDeclaredLength()) {
            Logger.log(Logger.debug, "static resources copy {}", filename);
            //Copying to the created file from the InputStream
            File file = null;
            InputStream in = null;
            FileOutputStream osw = null;
            try {
                file = new File(filePath);
                // Step 1.1: build the full path if it does not exist
                if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                    // A failed mkdirs is only logged; the copy is still attempted below and its
                    // own failure is then logged by the write step.
                    Logger.log(Logger.error, "Unable to create folder ({}) to copy assets to", file.getParentFile().getAbsolutePath());
                }

                in = fileDescriptor.createInputStream();
            } catch (IOException e) {
                // Failing to open the asset stream is reported with the same exception type and
                // message as a missing asset, so callers see one error shape for both cases.
                throw new IllegalArgumentException("not existing asset Practice file: " + practiceFolderPath);
            }
            try {

                // Write and copy errors are logged and not rethrown, so the method still returns
                // the target path; a copy left shorter than the asset fails the size check on a
                // later call and is copied again.
                osw = FileMgr.openFileForWriting(file);
                FileMgr.copyFile(in, osw);
            } catch (IOException e) {
                Logger.log(Logger.error, "Unable to copy asset file {} to {}", practiceFolderPath, filePath, e);
            } finally {
                try {
                    // Closing both streams in finally releases them whether the copy succeeded or
                    // threw; exceptions from closing are swallowed so they cannot replace an
                    // earlier outcome.
                    FileMgr.closeFileForWriting(osw);
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    // close failures are ignored
                }
            }
        }
        try {
            // Reached both after a copy and when the existing file was reused, so the asset
            // descriptor is released on either path.
            fileDescriptor.close();
        } catch (IOException e) {
            // we don't care
        }
        // The returned path always points into the writable folder, whether or not this call
        // copied anything.
        return filePath;
    }

    /**
     * Builds the execution queue: calibration and overall instruction videos,
     * a breather and an instruction video per section, one execution unit per
     * section item and the additional practice items for the practice pins.
     * @param executionQueue - the queue the execution units are added to
     */

    @Override
    public void build(ExecutionQueue executionQueue) {

        // The stopwatch spans the whole build, including resource provisioning and the descriptor
        // update, and its runtime is logged at trace level at the end.
        Stopwatch localStopwatch = new Stopwatch();
        localStopwatch.start();

        // Calibration units are queued only when the representation is flagged as calibration and
        // has instruction resources. load clears that flag before build unless ExecutionDetour
        // enables calibration instruction videos, so with those videos disabled this block is
        // skipped entirely.
        if (testRepresentation.getIsCalibration()
                && testRepresentation.getInstResources() != null) {

            // The same fixed number fills both the section name and section sequence arguments of
            // every calibration, overall and section instruction item in build; these values come
            // from this literal and not from the definition.
            final int entityId = 123456;
            int sectionName = entityId;
            int sectionSeq = entityId;

            String testDescription = "Volume_Calibration_Instructional_Video";

            /**
             * Instructions for Volume calibrarion
             */
            TellResource rsrc = (TellResource) testRepresentation.getInstResources().get("CalibrationVideo1");
            // The CalibrationVideo1 key must exist in the instruction resources map because the
            // result is dereferenced without a null check. An interrupted provisioning wait only
            // prints a stack trace and building continues.
            try {
                rsrc.setSystemResource(resourceMgr.provisionResource(rsrc.getRid()));
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }

            // The instruction item is identified by the volume calibration video rid from the
            // representation; unlike the overall and section instruction units, no system resource
            // is attached to this unit here.
            CalibInstructionItem volCalInstructionItem = new CalibInstructionItem(sectionName, sectionSeq,
                    testDescription, testRepresentation.getVolCalibVidRid(), null);
            // Every calibration unit uses section and item number 0 and is tagged with section 0
            // and zero item and question counts, and none of them touches the question counter.
            ExecutionUnit cali1EU = new ExecutionUnit(volCalInstructionItem, 0, 0);
            cali1EU.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(0, 0, 0);
            executionQueue.addToInputQueue(cali1EU);


            /**
             * Volume calibration audio
             */
            String mainText = "FM_volume_VO_alt2.mp3";
            String footText = null;
            String bkgAudio = "Waiting_to_be_cool_Mix_v1.mp3";

            // Volume calibration receives plain file names for its voice-over and background audio
            // instead of provisioned resource ids, with no footer text.
            VolumeCalibrationItem volCalItem = new VolumeCalibrationItem(sectionName, sectionSeq,
                    "Volume_Calibration", mainText, footText, bkgAudio);

            ExecutionUnit cali2EU = new ExecutionUnit(volCalItem, 0, 0);
            cali2EU.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(0, 0, 0);
            executionQueue.addToInputQueue(cali2EU);


            /**
             * Instructions for Mic calibrarion
             */
            String micCalName = "Mic_Calibration_Instructional_Video";
            // The rsrc variable is reused for the microphone instruction video; the
            // CalibrationVideo2 key must also be present, for the same null-dereference reason as
            // the first video.
            rsrc = (TellResource) testRepresentation.getInstResources().get("CalibrationVideo2");
            try {
                rsrc.setSystemResource(resourceMgr.provisionResource(rsrc.getRid()));
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }

            CalibInstructionItem mikCalInstructionItem = new CalibInstructionItem(sectionName, sectionSeq,
                    micCalName, testRepresentation.getMicCalibVidRid(), null);
            ExecutionUnit cali4EU = new ExecutionUnit(mikCalInstructionItem, 0, 0);
            cali4EU.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(0, 0, 0);
            executionQueue.addToInputQueue(cali4EU);


            /**
             * Microphone calibration
             */
            mainText = "FM_mic_VO_alt2.mp3";
            // The second file argument given to MicCalibrationItem names an mp4 file, while the
            // main text is again an mp3 voice-over name.
            bkgAudio = "TELL_Calibration_Microphone.mp4";

            MicCalibrationItem micCalItem = new MicCalibrationItem(sectionName, sectionSeq, "Mic_Calibration", mainText, bkgAudio);

            ExecutionUnit cali5EU = new ExecutionUnit(micCalItem, 0, 0);
            cali5EU.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(0, 0, 0);
            executionQueue.addToInputQueue(cali5EU);

        }

        // The overall instruction video depends only on the test not being a TOC test and having
        // instruction resources, not on the calibration flag, so when calibration units exist they
        // always come before it in the queue.
        if (!testRepresentation.getIsTOC()
                && testRepresentation.getInstResources() != null) {

            final int entityId = 123456;
            int sectionName = entityId;
            int sectionSeq = entityId;
            String videoName = "Overall_Instructional_Video";

            /**
             * overall video
             */

            TellResource rsrc = (TellResource) testRepresentation.getInstResources().get("OverallVideo");
            try {
                rsrc.setSystemResource(resourceMgr.provisionResource(rsrc.getRid()));
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }

            //Video
            InstructionVideoItem overallVideo = new InstructionVideoItem(sectionName, sectionSeq, videoName, testRepresentation.getInstructionRid(), null);
            ExecutionUnit cali3EU = new ExecutionUnit(overallVideo, 0, 0);
            cali3EU.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(0,0,0);
            executionQueue.addToInputQueue(cali3EU);
            // The unit carries the provisioned system resource keyed by its rid; the OverallVideo
            // key must be present in the map because rsrc is dereferenced before and after
            // provisioning.
            cali3EU.addResource_withKey(rsrc.getSystemResource(), rsrc.getRid());

        }

        /**
         * for each section a breather and an instruction video are queued,
         * followed by one execution unit per section item
         */

        for (TellSection section : testRepresentation.getSections()) {

            final int entityId = 123456;
            int sectionName = entityId;
            int sectionSeq = entityId;


            // For non-TOC tests each section starts with a breather, created with 5.0 as its last
            // argument and tagged with the section's sequence number but zero item and question
            // counts.
            if (!testRepresentation.getIsTOC()) {

                // The description embeds the section sequence, e.g. section seq 3 gives
                // Breather_for_TELLSection-3.
                String description = String.format("Breather_for_TELLSection-%d", section.getSeq());

                BreatherItem breatherItem = new BreatherItem(sectionName, sectionSeq, description, null, 5.0);
                ExecutionUnit bEU = new ExecutionUnit(breatherItem, 0, 0);
                bEU.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(section.getSeq(), 0, 0);
                executionQueue.addToInputQueue(bEU);

            }

            if (!testRepresentation.getIsTOC()
                    && testRepresentation.getInstResources() != null) {
                // Section instruction videos are looked up by the section group plus .Inst, e.g.
                // group Reading gives key Reading.Inst; a missing key fails at the dereference in
                // the provisioning call. The video name follows the same pattern, e.g.
                // Reading_Instructional_Video.
                TellResource rsrc = (TellResource) testRepresentation.getInstResources().get(String.format("%s.Inst", section.getGroup()));
                try {
                    rsrc.setSystemResource(resourceMgr.provisionResource(rsrc.getRid()));
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }

                //Video
                String videoName = String.format("%s_Instructional_Video", section.getGroup());

                // The item uses the section's own instruction rid, while the attached system
                // resource comes from the group-keyed instruction resource looked up above.
                InstructionVideoItem sectionInstVideo = new InstructionVideoItem(sectionName, sectionSeq, videoName, section.getInstructionRid(), null);
                ExecutionUnit instrEU = new ExecutionUnit(sectionInstVideo, 0, 0);
                instrEU.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(0, 0, 0);
                executionQueue.addToInputQueue(instrEU);
                instrEU.addResource_withKey(rsrc.getSystemResource(), rsrc.getRid());
            }


            /**
             * for each item add them to an execution unit
             */

            for (TellItem item : (List<TellItem>) section.getItems()) {

                Logger.log(Logger.debug, "I am in item: {}", item.getSeq());

                // The same resource list is provisioned first and attached to the unit afterwards,
                // so every system resource is resolved before the attach loop at the end of this
                // item runs.
                List<TellResource> resources = item.getResources();

                for (TellResource rsrc : resources) {
                    // Resources with a null or empty rid are not provisioned, but the attach loop
                    // below iterates over the whole list and adds them too.
                    if (rsrc.getRid() != null && !rsrc.getRid().equals("")) {
                        Logger.log(Logger.debug, "Provisioning resource: {}", rsrc.getRid());
                        try {
                            rsrc.setSystemResource(resourceMgr.provisionResource(rsrc.getRid()));
                        } catch (InterruptedException e) {
                            Logger.log(Logger.error, "{}", e.getLocalizedMessage());
                        }
                        // Active-frame resources can carry a second, active rid; it is provisioned
                        // separately and only when it is non-null.
                        if (rsrc instanceof ActiveFrameResource && ((ActiveFrameResource) rsrc).getActive_rid() != null) {
                            try {
                                ((ActiveFrameResource) rsrc).setActive_systemResource(resourceMgr.provisionResource(((ActiveFrameResource) rsrc).getActive_rid()));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                for (TellResource res : resources)
                    Logger.log(Logger.trace, "resource in sectionitem rid:{} ", res.getRid());

                // itemType starts at 0, which reaches the switch's default branch and skips the
                // item. A group above 20000 overrides the item type with group/10 by integer
                // division, e.g. group 20634 gives 2063 and so a ReadAloudItem; groups up to 20000
                // use getItemType or 0 when it is null, and a null group falls back to
                // getItemType.
                int itemType = 0;
                if (item.getGroup() != null) {
                    if (item.getGroup() > 20000) {
                        itemType = item.getGroup() / 10;
                        Logger.log(Logger.debug, "Editing value of itemType: {} {}", itemType, item.toString());
                    } else {
                        itemType = item.getItemType() != null ? item.getItemType() : 0;
                        Logger.log(Logger.debug, "Normal itemType: {} {}", itemType, item.toString());
                    }
                } else if (item.getItemType() != null) {
                    itemType = item.getItemType();
                } else {
                    // With neither group nor item type present itemType stays 0, so after this
                    // error the default branch drops the item without queuing a unit.
                    Logger.log(Logger.error, "Could not find group or itemType!! {}", item);
                }

                TestItem testItem = null;
                // Each known code builds its item class and adds its question weight to the
                // inherited counter: most codes add 1, codes 2063, 2073 and 2080 add 2, and the
                // two read-touch-move codes add the item's touch plus move response counts. Codes
                // gated by ItemEnableFlags when their flag is off, and unknown codes, use continue
                // to move to the next item, so no unit is queued and no questions are counted.
                switch (itemType) {
                    case 2050:
                        testItem = new AudioResponseItem(item);
                        ++numOfQuestions;
                        break;
                    case 2051:
                        testItem = new DescribePictureItem(item);
                        ++numOfQuestions;
                        break;
                    case 2056:
                        testItem = new ReadTouchMoveItem2(item);
                        // A second instance is built only to read the response counts, e.g. 3
                        // touch and 2 move responses add 5 questions; code 2061 follows the same
                        // pattern with ReadTouchMoveItem.
                        ReadTouchMoveItem2 readTouchMoveItem2 = new ReadTouchMoveItem2(item);
                        numOfQuestions += readTouchMoveItem2.getTouchResponses() +
                                readTouchMoveItem2.getMoveResponses();
                        break;
                    case 2061:
                        testItem = new ReadTouchMoveItem(item);
                        ReadTouchMoveItem readTouchMoveItem = new ReadTouchMoveItem(item);
                        numOfQuestions += readTouchMoveItem.getTouchResponses() +
                                readTouchMoveItem.getMoveResponses();
                        break;
                    case 2062:
                        testItem = new MoveTextItem(item);
                        ++numOfQuestions;
                        break;
                    case 2063:
                        testItem = new ReadAloudItem(item);
                        numOfQuestions += 2;
                        break;
                    case 2064:
                        // The ReadAlong code is used only while its enable flag is on; the same
                        // flag also gates the read-along practice group at the end of build, and
                        // codes 2093, 3001 and 3050 follow the same flag pattern.
                        if (ItemEnableFlags.ENABLE_ITEM_2064) {
                            testItem = new ReadAlongItem(item);
                            ++numOfQuestions;
                        } else {
                            Logger.log(Logger.warn, "Found disabled itemType: {}", itemType);
                            continue;
                        }
                        break;
                    case 2065:
                        testItem = new ReadWordsItem(item);
                        ++numOfQuestions;
                        break;
                    case 2067:
                        testItem = new CompleteSentenceItem(item);
                        ++numOfQuestions;
                        break;
                    case 2068:
                        testItem = new FindErrorsItem(item);
                        ++numOfQuestions;
                        break;
                    case 2073:
                        testItem = new ReadAndSummarizeItem(item);
                        numOfQuestions += 2;
                        break;
                    case 2074:
                        testItem = new SpeakingItem(item);
                        ++numOfQuestions;
                        break;
                    case 2079:
                        testItem = new PassageRetellItem(item);
                        ++numOfQuestions;
                        break;
                    case 2080:
                        testItem = new ListenWatchExplainItem(item);
                        numOfQuestions += 2;
                        break;
                    case 2084:
                        testItem = new RecognizeLetterItem(item);
                        ++numOfQuestions;
                        break;
                    case 2085:
                        testItem = new LetterSoundItem(item);
                        ++numOfQuestions;
                        break;
                    case 2089:
                        testItem = new PickPictureItem(item);
                        ++numOfQuestions;
                        break;
                    // Codes 2090 and 2091 both map to DrawTextLwItem with one question each, while
                    // 2092 uses DrawTextCeldtItem.
                    case 2090:
                        testItem = new DrawTextLwItem(item);
                        ++numOfQuestions;
                        break;
                    case 2091:
                        testItem = new DrawTextLwItem(item);
                        ++numOfQuestions;
                        break;
                    case 2092:
                        testItem = new DrawTextCeldtItem(item);
                        ++numOfQuestions;
                        break;
                    case 2093:
                        if(ItemEnableFlags.ENABLE_ITEM_2093) {
                            testItem = new WordLevelClozeItem(item);
                            ++numOfQuestions;
                        } else {
                            Logger.log(Logger.warn, "Found disabled itemType: {}", itemType);
                            continue;
                        }
                        break;
                    case 3001:
                        if (ItemEnableFlags.ENABLE_ITEM_3001) {
                            testItem = new WordRecognitionItem(item);
                            ++numOfQuestions;
                        } else {
                            Logger.log(Logger.warn, "Found disabled itemType: {}", itemType);
                            continue;
                        }
                        break;
                    case 3002:
                        testItem = new NameObjectItem(item);
                        ++numOfQuestions;
                        break;
                    case 3050:
                        if (ItemEnableFlags.ENABLE_ITEM_3050) {
                            testItem = new CompleteSentence3WordItem(item);
                            ++numOfQuestions;
                        } else {
                            Logger.log(Logger.warn, "Found disabled itemType: {}", itemType);
                            continue;
                        }
                        break;
                    case 3051:
                        testItem = new DescribeVideoItem(item);
                        ++numOfQuestions;
                        break;
                    // Unknown codes are logged as errors and skipped with continue, so an item
                    // with a code missing from this switch silently leaves the queue shorter.
                    default:
                        Logger.log(Logger.error, "Found unidentified itemType: {}", itemType);
                        continue;
                }


                // Only a case that created an item reaches this line, since every other path
                // continues, so testItem is non-null. The type name is the section description
                // with spaces turned into underscores, e.g. Reading Comprehension becomes
                // Reading_Comprehension.
                testItem.setTypeName(section.getSectionDescription().replace(" ", "_"));
                // Unlike the instruction and breather units, item units carry the real section and
                // item sequence numbers.
                ExecutionUnit ownEU = new ExecutionUnit(testItem, section.getSeq(), item.getSeq());

                // Every resource of the item is attached keyed by its rid, and active-frame
                // resources with an active rid add a second entry keyed by that rid.
                for (TellResource rsrc : resources) {
                    ownEU.addResource_withKey(rsrc.getSystemResource(), rsrc.getRid());
                    if (rsrc instanceof ActiveFrameResource) {
                        ActiveFrameResource arsrc = (ActiveFrameResource) rsrc;
                        if (arsrc.getActive_rid() != null) {
                            ownEU.addResource_withKey(arsrc.getActive_systemResource(),arsrc.getActive_rid());
                        }

                    }
                }

                Logger.log(Logger.debug, "Test Section: {} Num Items: {} number of questions: {}",
                        section.getSeq(), section.getNumItems(), section.getNumQuestions());

                // Section totals come from the section's own declared counts, not from the counter
                // raised above, so they do not depend on the per-code question weights.
                ownEU.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(section.getSeq(), section.getNumItems(), section.getNumQuestions());

                executionQueue.addToInputQueue(ownEU);

            } // end for each item

        } // end for each section in section list

        // The list is recreated on every build call, so repeated builds do not accumulate
        // descriptions.
        additionalTestItems = new ArrayList<>();
        // Two fixed PINs get extra practice groups. Each enabled group takes the next section
        // number after 9: with both flags on, word recognition becomes section 10 and the cloze
        // group section 11, and with word recognition disabled the cloze group becomes section 10.
        if("77490656".equals(getPin()) || "48290061".equals(getPin())) {
            int itemCount = 9;
            if (ItemEnableFlags.ENABLE_ITEM_3001) {
                ++itemCount;

                int numOfItemInSection;
                // This local variable shadows the inherited question counter, so the practice
                // units declare four questions each in their tags without adding to the test's
                // question total.
                int numOfQuestions;
                String item11 = "pick the word you hear";
                numOfItemInSection = 4;
                numOfQuestions = 4;

                // All arguments are literals except the audio path, which getExecutablePath copies
                // from the Practice assets before the unit exists; a missing asset throws
                // IllegalArgumentException out of build. The same section number serves as both
                // section and item number for all four units of the group.
                WordRecognitionItem recognitionItem = new WordRecognitionItem(3001, 101, "Word Recognition", 20,20,20, "cat, bird, pig, dog",getExecutablePath("3001.1.wav"), false);
                ExecutionUnit eu01 = new ExecutionUnit(recognitionItem,itemCount,itemCount);
                eu01.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(itemCount,numOfItemInSection,numOfQuestions);
                executionQueue.addToInputQueue(eu01);

                recognitionItem = new WordRecognitionItem(3001, 102, "Word Recognition", 20,20,20, "Sad, Happy, Mad, Funny",getExecutablePath("3001.2.wav"), false);
                eu01 = new ExecutionUnit(recognitionItem,itemCount,itemCount);
                eu01.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(itemCount,numOfItemInSection,numOfQuestions);
                executionQueue.addToInputQueue(eu01);

                recognitionItem = new WordRecognitionItem(3001, 103, "Word Recognition", 20,20,20, "red, green, yellow, blue",getExecutablePath("3001.3.wav"), false);
                eu01 = new ExecutionUnit(recognitionItem,itemCount,itemCount);
                eu01.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(itemCount,numOfItemInSection,numOfQuestions);
                executionQueue.addToInputQueue(eu01);

                recognitionItem = new WordRecognitionItem(3001, 104, "Word Recognition", 20,20,20, "she, who, we, be",getExecutablePath("3001.4.wav"), false);
                eu01 = new ExecutionUnit(recognitionItem,itemCount,itemCount);
                eu01.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(itemCount,numOfItemInSection,numOfQuestions);
                executionQueue.addToInputQueue(eu01);

                // One description per group is recorded, and only after all four of its units have
                // been queued.
                additionalTestItems.add(item11);
            }
            if (ItemEnableFlags.ENABLE_ITEM_2093) {
                ++itemCount;

                int numOfItemInSection;
                int numOfQuestions;
                String item11 = "write the missing letter";
                numOfItemInSection = 4;
                numOfQuestions = 4;

                // Each cloze item pairs an audio file with a picture, and both are copied from the
                // Practice assets before the item is created.
                WordLevelClozeItem clozeItem = new WordLevelClozeItem(
                        2093,201, "Word Level Cloze", 40,40, 40,
                        getExecutablePath("2093.1.wav"), getExecutablePath("2093_1_Cat.png"));
                ExecutionUnit eu01 = new ExecutionUnit(clozeItem,itemCount,itemCount);
                eu01.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(itemCount,numOfItemInSection,numOfQuestions);
                executionQueue.addToInputQueue(eu01);

                clozeItem = new WordLevelClozeItem(
                        2093,202, "Word Level Cloze", 40,40, 40,
                        getExecutablePath("2093.2.wav"), getExecutablePath("2093_2_Fire.png"));
                eu01 = new ExecutionUnit(clozeItem,itemCount,itemCount);
                eu01.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(itemCount,numOfItemInSection,numOfQuestions);
                executionQueue.addToInputQueue(eu01);

                clozeItem = new WordLevelClozeItem(
                        2093,203, "Word Level Cloze", 40,40, 40,
                        getExecutablePath("2093.3.wav"), getExecutablePath("2093_3_Cow.png"));
                eu01 = new ExecutionUnit(clozeItem,itemCount,itemCount);
                eu01.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(itemCount,numOfItemInSection,numOfQuestions);
                executionQueue.addToInputQueue(eu01);

                clozeItem = new WordLevelClozeItem(
                        2093,204, "Word Level Cloze", 40,40, 40,
                        getExecutablePath("2093.4.wav"), getExecutablePath("2093_4_Door.png"));
                eu01 = new ExecutionUnit(clozeItem,itemCount,itemCount);
                eu01.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(itemCount,numOfItemInSection,numOfQuestions);
                executionQueue.addToInputQueue(eu01);

                additionalTestItems.add(item11);
            }
        }
        // A second pair of PINs numbers its groups after 12, so read-along becomes section 13 and
        // the sentence group 14 with both flags on. A PIN equals at most one of the four literals,
        // so at most one of the two practice blocks runs.
        if("58340858".equals(getPin()) || "88379012".equals(getPin())) {
            int itemCount = 12;
            if (ItemEnableFlags.ENABLE_ITEM_2064) {
                ++itemCount;

                int numOfItemInSection;
                int numOfQuestions;
                String item11 = "listen and read aloud";
                numOfItemInSection = 4;
                numOfQuestions = 4;

                // All four read-along items share the same two prompt audio files and differ only
                // in their video and image files.
                ReadAlongItem readAlongItem = new ReadAlongItem(2064, 301, "Read Along", 60,60, 60,
                        getExecutablePath("2064.P1.wav"), getExecutablePath("2064.P2.wav"),
                        getExecutablePath("2064_1_1.mp4"), getExecutablePath("2064_1.jpg"));
                ExecutionUnit eu01 = new ExecutionUnit(readAlongItem,itemCount,itemCount);
                eu01.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(itemCount,numOfItemInSection,numOfQuestions);
                executionQueue.addToInputQueue(eu01);

                readAlongItem = new ReadAlongItem(2064, 302, "Read Along", 60,60, 60,
                        getExecutablePath("2064.P1.wav"), getExecutablePath("2064.P2.wav"),
                        getExecutablePath("2064_2_1.mp4"), getExecutablePath("2064_2.jpg"));
                eu01 = new ExecutionUnit(readAlongItem,itemCount,itemCount);
                eu01.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(itemCount,numOfItemInSection,numOfQuestions);
                executionQueue.addToInputQueue(eu01);

                readAlongItem = new ReadAlongItem(2064, 303, "Read Along", 60,60, 60,
                        getExecutablePath("2064.P1.wav"), getExecutablePath("2064.P2.wav"),
                        getExecutablePath("2064_3_1.mp4"), getExecutablePath("2064_3.jpg"));
                eu01 = new ExecutionUnit(readAlongItem,itemCount,itemCount);
                eu01.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(itemCount,numOfItemInSection,numOfQuestions);
                executionQueue.addToInputQueue(eu01);

                readAlongItem = new ReadAlongItem(2064, 304, "Read Along", 60,60, 60,
                        getExecutablePath("2064.P1.wav"), getExecutablePath("2064.P2.wav"),
                        getExecutablePath("2064_4_1.mp4"), getExecutablePath("2064_4.jpg"));
                eu01 = new ExecutionUnit(readAlongItem,itemCount,itemCount);
                eu01.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(itemCount,numOfItemInSection,numOfQuestions);
                executionQueue.addToInputQueue(eu01);

                additionalTestItems.add(item11);
            }
            if (ItemEnableFlags.ENABLE_ITEM_3050) {
                ++itemCount;

                int numOfItemInSection;
                int numOfQuestions;
                String item11 = "finish the story";
                numOfItemInSection = 4;
                numOfQuestions = 4;

                // Each format has three __ blanks, matching the three comma-separated answer lists
                // passed after it to the item constructor.
                String answerFormat = "She __ __ the __.";
                String answerUno = "hops, hogs, junk";
                String answerDoh = "by, over, into";
                String answerTreis = "poor, water, wall";
                CompleteSentence3WordItem sentenceItem = new CompleteSentence3WordItem(3050, 401, "Complete Sentence", 60,60, 60,
                        getExecutablePath("3050.P1.wav"), getExecutablePath("3050.P2.wav"),
                        getExecutablePath("3050.P3A.wav"), getExecutablePath("3050_1.mp4"),
                        null, answerFormat, answerUno, answerDoh, answerTreis);
                ExecutionUnit eu01 = new ExecutionUnit(sentenceItem,itemCount,itemCount);
                eu01.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(itemCount,numOfItemInSection,numOfQuestions);
                executionQueue.addToInputQueue(eu01);

                answerFormat = "You __ to __ with __.";
                answerUno = "have, must, will";
                answerDoh = "play, act, show";
                answerTreis = "their, them, they";
                // Items 402 to 404 use the P3B prompt audio while item 401 uses P3A; the other two
                // prompt files are shared by all four.
                sentenceItem = new CompleteSentence3WordItem(3050, 402, "Complete Sentence", 60,60, 60,
                        getExecutablePath("3050.P1.wav"), getExecutablePath("3050.P2.wav"),
                        getExecutablePath("3050.P3B.wav"), getExecutablePath("3050_2.mp4"),
                        null, answerFormat, answerUno, answerDoh, answerTreis);
                eu01 = new ExecutionUnit(sentenceItem,itemCount,itemCount);
                eu01.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(itemCount,numOfItemInSection,numOfQuestions);
                executionQueue.addToInputQueue(eu01);

                answerFormat = "Next he __ __ __.";
                answerUno = "plays, opens, spots";
                answerDoh = "a, of ,the";
                answerTreis = "snow, door, box";
                sentenceItem = new CompleteSentence3WordItem(3050, 403, "Complete Sentence", 60,60, 60,
                        getExecutablePath("3050.P1.wav"), getExecutablePath("3050.P2.wav"),
                        getExecutablePath("3050.P3B.wav"), getExecutablePath("3050_3.mp4"),
                        null, answerFormat, answerUno, answerDoh, answerTreis);
                eu01 = new ExecutionUnit(sentenceItem,itemCount,itemCount);
                eu01.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(itemCount,numOfItemInSection,numOfQuestions);
                executionQueue.addToInputQueue(eu01);

                answerFormat = "Then she __ __ __.";
                answerUno = "looks, can, finds";
                answerDoh = "a, two, some";
                answerTreis = "cat, bee, bird";
                sentenceItem = new CompleteSentence3WordItem(3050, 404, "Complete Sentence", 60,60, 60,
                        getExecutablePath("3050.P1.wav"), getExecutablePath("3050.P2.wav"),
                        getExecutablePath("3050.P3B.wav"), getExecutablePath("3050_4.mp4"),
                        null, answerFormat, answerUno, answerDoh, answerTreis);
                eu01 = new ExecutionUnit(sentenceItem,itemCount,itemCount);
                eu01.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(itemCount,numOfItemInSection,numOfQuestions);
                executionQueue.addToInputQueue(eu01);

                additionalTestItems.add(item11);
            }
        }
        // The logged total counts only section items, because the practice groups used local
        // counters.
        Logger.log(Logger.debug, "Total number of questions in test: {}", numOfQuestions);

        // Dry runs never touch the test descriptor. Otherwise the descriptor is opened for an
        // exclusive transaction, the question count is overwritten with the build total, any
        // stored master call id is copied into the representation for this session, and commit
        // followed by closeTransaction persists and releases it; if opening fails nothing is
        // stored.
        if (!testRepresentation.getIsDryRun()) {
            Logger.log(Logger.debug, "updating test descriptor with the number of questions: {}", numOfQuestions);
            TestDescriptor testDescriptor = TestDescriptor.openForExclusiveTransaction(testPath);
            if (null != testDescriptor) {
                testDescriptor.setNumberOfQuestions(new NSNumber(numOfQuestions));
                String masterCallId = testDescriptor.getMasterCallId();
                if (null != masterCallId) {
                    // If we already have master call id
                    // We just set it so remember it in this session
                    testRepresentation.setMasterCall(testDescriptor.getMasterCallId());
                }
                testDescriptor.commit();
                testDescriptor.closeTransaction();
            }
        }

        localStopwatch.stop();
        Logger.log(Logger.trace, "build phase took: {}", localStopwatch.getRuntimeInString());
    }

    /**
     * Downloads the test definition when the service is reachable and stores it at the test path.
     * Without network access a local test proceeds with the locally stored test definition.
     *
     * @return the outcome; on failure the error is filled into the given result
     */
    @Override
    public boolean downloadTestDefinition(com.evsara.mdt.system.Result mdtError) {

        // A download needs the exam service to be reachable and the network not disabled by
        // ExecutionDetour; otherwise the else branch either fails a non-local test or lets a local
        // one proceed with its stored definition.
        if (Reachability.getInstance().isServiceReachable(DownloadExam.getActiveServiceUrl()) && !ExecutionDetour.isNetworkDisabled()) {

            try {
                if (getPin() != null) {
                    // The current definition is backed up before downloading so a local test can
                    // restore it when the download or parse fails.
                    backupTestDefinitionFile(getTestDefinitionFilepath());
                }

                DownloadExam downloadExamAPI = new DownloadExam();
                downloadExamAPI.setUrl(getTestID(), getAccessCode());
                // One fixed test id is redirected to a different fixed id, but only in the
                // download URL; getTestID keeps returning the original value.
                if (getTestID().equals("11111111")) {
                    downloadExamAPI.setUrl("63994852", getAccessCode());
                }
                Logger.log(Logger.info, "network present, downloading test definition for testId:{} with url:{}",
                        getTestID(), downloadExamAPI.getUrl());
                // Downloading into a uniquely named temp file leaves the stored definition
                // untouched until the new file parses and yields a PIN.
                final String tmpTestDefinitionFilePath = File.createTempFile(UUID.randomUUID().toString(), "").getPath();
                ServiceResponse response = downloadExamAPI.execute(tmpTestDefinitionFilePath);
                Logger.log(Logger.info, "test_definition_download_time_sec={}", downloadExamAPI.getStopwatch().getRuntimeInSeconds());

                boolean succes = false;
                if (response.isSuccess()) {
                    Logger.log(Logger.info, "received test definition file from {}, saved it to {}",
                            downloadExamAPI.getUrl(), tmpTestDefinitionFilePath);

                    // The temp file is parsed before anything is moved, and this assignment also
                    // replaces the in-memory representation; a null result means the file could
                    // not be turned into a representation.
                    testRepresentation = TELLTestMgr.buildTestRepresentation(tmpTestDefinitionFilePath);
                    if (testRepresentation != null) {

                        // The representation's identifier is treated as the PIN. When the test is
                        // local and this PIN equals the current one, nothing on disk changes and
                        // only the paths below are refreshed.
                        final String pin = testRepresentation.getIdentifier();
                        Logger.log(Logger.debug, "PIN:{} extracted from test definition file", pin);

                        // If testID and received pin are the same no further action is needed
                        if (isTestLocal && pin.equals(getPin())) {
                            Logger.log(Logger.info, "testID and received PIN match locally stored test settings");
                        } else {

                            // testID and received PIN do not match
                            // Therefore, update the locally stored test settings
                            //
                            // If it was claimed to be a local test, then something is wrong
                            // overwrite this test space
                            if (isTestLocal) {
                                // For a local test under a different PIN, the test-id file is
                                // rewritten with the received PIN when it differs, the old PIN's
                                // test space is deleted, and a new space is created for the
                                // received PIN.
                                Logger.log(Logger.warn,
                                        "test is local, but the received pin:{} is different from existing:{} for testID:{} ... will clean the testID file and pin folder",
                                        pin, getPin(), getTestID());
                                // Write the correct pin into the file refering to this test
                                if (!TestMgr.isTestIdSameAsPin_pin(getTestID(), pin)) {
                                    FileMgr.rmFileIfExists(TestMgr.getTestIdPath(getAccessCode(), getTestID()));
                                    FileMgr.writeStringToFile(pin, new File(TestMgr.getTestIdPath(getAccessCode(), getTestID())));
                                    Logger.log(Logger.info, "created clean testID file at:{}",
                                            TestMgr.getTestIdPath(getAccessCode(), getTestID()));
                                }
                                // Existing pin was wrong - which also means its content is wrong - clean the pin space
                                TestMgr.deleteTestSpace(getAccessCode(), getPin());
                                // Actually create the pin folder
                                TestMgr.createTestSpace(getAccessCode(), pin);
                                Logger.log(Logger.info, "created pin folder for pin:{}", pin);
                            } else {
                                // If it is not a local test, then there is nothing to remove
                                Logger.log(Logger.info, "test is not local");
                                // Write the correct pin into the file refering to this test (if it does not already exist there)
                                if (!TestMgr.isTestIdSameAsPin_pin(getTestID(), pin)) {
                                    // For a non-local test nothing is deleted; the test-id file is
                                    // written only when isTestIdSameAsPin_pin reports a mismatch,
                                    // and a failure to create the PIN folder is only logged.
                                    FileMgr.writeStringToFile(pin, new File(TestMgr.getTestIdPath(getAccessCode(), getTestID())));
                                    Logger.log(Logger.info, "created clean testID file at:{}",
                                            TestMgr.getTestIdPath(getAccessCode(), getTestID()));
                                }
                                // Actually create the pin folder
                                if (TestMgr.createTestFolder(getAccessCode(), pin)) {
                                    Logger.log(Logger.info, "created pin folder for pin:{}", pin);
                                } else {
                                    Logger.log(Logger.warn, "could not create folder for pin:{}", pin);
                                }

                            }
                        }

                        // In any case, set the pin and testPath and testDefinitionFilePath accordingly
                        setPIN(pin);
                        // setPIN runs first, so getPin now returns the received PIN and the test
                        // path and definition path are derived for it; reversing the order would
                        // point both paths at the old PIN.
                        setTestPath(TestMgr.getTestPath(getAccessCode(), getPin()));
                        setTestDefinitionFilepath(TestMgr.getTestDefinitionPath(getAccessCode(), getPin()));
                        Logger.log(Logger.info, "setting test path to {}", getTestPath());
                        Logger.log(Logger.trace, "removing old test definition file (if exists) from {}", getTestDefinitionFilepath());
                        // Any stale definition at the final path is removed before the temp file
                        // is moved there.
                        FileMgr.rmFileIfExists(getTestDefinitionFilepath());

                        Logger.log(Logger.trace, "moving tmp test definition file:{} to:{}", tmpTestDefinitionFilePath,
                                getTestDefinitionFilepath());
                        FileMgr.mvFile(tmpTestDefinitionFilePath, getTestDefinitionFilepath());
                        Logger.log(Logger.info, "establishing test definition file in {}", getTestDefinitionFilepath());
                        succes = true;
                    } else {
                        Logger.log(Logger.error, "could not retrieve pin from the test definition");
                        // When parsing fails the current definition is backed up again, and the
                        // shared failure handling below then discards the temp file.
                        if (getPin() != null) {
                            backupTestDefinitionFile(getTestDefinitionFilepath());
                        }
                    }
                } else {
                    // On a service error the PIN is set to the test id before TestMgr handles the
                    // response. Responses not marked try-again end the method with the translated
                    // error; try-again responses fall through to the failure handling below.
                    setPIN(getTestID());

                    TestMgr.getInstance().handleNetworkServiceError(response, getPin());
                    if (!response.getIsTryAgain()) {
                        Logger.log(Logger.info, "interpreted as Network Service Error, will report this error to the user:{}", response.getError());
                        return com.evsara.mdt.system.Error.translate2MDTError(response.getError(),
                                response.getServiceError(), mdtError);
                    }
                }

                // For a non-local test a failed download is fatal and returns the translated
                // service error. For a local test the backed-up definition is restored and the
                // method continues to return true, so the local copy is used.
                if (!succes) {
                    FileMgr.rmFileIfExists(tmpTestDefinitionFilePath);
                    if (!isTestLocal) {
                        Logger.log(Logger.error, "test is Not local and download failed, error:{}", response.getError());
                        Logger.log(Logger.info, "removing test definition file:{}", getTestDefinitionFilepath());
                        FileMgr.rmFileIfExists(tmpTestDefinitionFilePath);
                        return com.evsara.mdt.system.Error.translate2MDTError(response.getError(),
                                response.getServiceError(), mdtError);
                    } else {
                        Logger.log(Logger.warn, "error in getting test definition for pin " +
                                        "%@, test is local ... restoring backed up test definition", getPin());
                        FileMgr.rmFileIfExists(tmpTestDefinitionFilePath);
                        restoreBackupTestDefinitionFile(getTestDefinitionFilepath());
                        Logger.log(Logger.info, "backup test definition restored for pin:{}", getPin());
                    }
                }

            } catch (ConnectException ce) {
                Logger.log(Logger.error, "Network is unreachable in Start exam call ", ce);
                // ConnectException and SocketException must be caught before IOException because
                // both are IOException subclasses and Java rejects an unreachable catch clause;
                // each network or disk failure maps to its own error id, and anything else becomes
                // the unknown error.
                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.NoNetworkConnection_ID(), mdtError);
            } catch (SocketException se) {
                Logger.log(Logger.error, "Error in Start exam", se);
                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.NetworkServiceError_ID(), mdtError);
            } catch (OutOfDiskSpaceException disk) {
                Logger.log(Logger.error, "Error in Start exam", disk);
                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.NotEnoughFreeSpaceOnDevice_ID(), mdtError);
            } catch (IOException ie) {
                Logger.log(Logger.error, "Error in Start exam", ie);
                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.UnknownError_ID(), mdtError);
            }
        } else {
            // Without reachability a non-local test fails with an error chosen by cause: network
            // disabled gives the wrong-pin error, internet up but service down gives
            // services-not-reachable, and otherwise no-network-connection. A local test just logs
            // and proceeds.
            if (!isTestLocal) {

                if (ExecutionDetour.isNetworkDisabled()){
                    Logger.log(Logger.error, "No network connectivity, must download test definition for pin {}", getPin());
                    return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.WrongPin_ID(), mdtError);
                } else if (Reachability.getInstance().isInternetReachable()){
                    Logger.log(Logger.error, "Network is available but service is not pingable");
                    return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.ServicesNotReachableError_ID(), mdtError);
                } else {
                    Logger.log(Logger.error, "No network connectivity, must download test definition for pin {}", getPin());
                    return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.NoNetworkConnection_ID(), mdtError);
                }
            }

            Logger.log(Logger.info, "no network access, using the locally stored test definition for pin {}", getPin());
        }
        // True means a usable definition is expected on disk, either freshly downloaded, restored
        // from backup or already stored locally.
        return true;
    }

    /**
     * Returns the list itself, which is null until build has run.
     */
    public List<String> getAdditionalTestItems() {
        return additionalTestItems;
    }

    /**
     * Treats a list not yet created as empty, so the count is 0 before build.
     */
    public int getAdditionalTestItemsCount() {
        return (null == additionalTestItems) ? 0 : additionalTestItems.size();
    }

    /**
     * Returns the tracker of which item instructions have already been presented.
     */
    public TestInstructions getTestInstructions() {
        return testInstructions;
    }

    /**
     * Per-test memory of which item kinds have had their instructions shown. hasBeenPresented is a
     * check-and-set, so the first query for a tracked kind returns false and marks it, and later
     * queries return true until reset.
     */
    public static class TestInstructions {

        private boolean itemAudioResponseHasBeenPresented = false;
        private boolean itemFindErrorsHasBeenPresented = false;

        private boolean itemDescribePicHasBeenPresented = false;
        private boolean itemCompleteSentenceHasBeenPresented = false;
        private boolean itemReadTouchMoveHasBeenPresented = false;
        private boolean itemOrderSentenceHasBeenPresented = false;

        private boolean itemReadAnsSumHasBeenPresented = false;
        private boolean itemPassageRetellHasBeenPresented = false;

        private boolean itemDrawTextHasBeenPresented = false;

        /**
         * @return true when the instructions for the specified item type were already presented;
         * otherwise marks them as presented and returns false
         */
        public boolean hasBeenPresented(ItemRepresentation itemRepresentation) {
            // FIND_ERRORS always reports presented and any kind without a case always reports not
            // presented, and neither changes state. Example: READ_TOUCH_MOVE returns false on the
            // first call and true on the second, and MOVE_TEXT, READ_AND_SUMM, PASSAGE_RETELL and
            // DRAW_TEXT_CELDT behave the same way with their own flags.
            switch (itemRepresentation) {
                case FIND_ERRORS:
                    return true;
                case READ_TOUCH_MOVE:
                    if (itemReadTouchMoveHasBeenPresented) {
                        return true;
                    }
                    itemReadTouchMoveHasBeenPresented = true;
                    return false;
                case MOVE_TEXT:
                    if (itemOrderSentenceHasBeenPresented) {
                        return true;
                    }
                    itemOrderSentenceHasBeenPresented = true;
                    return false;
                case READ_AND_SUMM:
                    if (itemReadAnsSumHasBeenPresented) {
                        return true;
                    }
                    itemReadAnsSumHasBeenPresented = true;
                    return false;
                case PASSAGE_RETELL:
                    if (itemPassageRetellHasBeenPresented) {
                        return true;
                    }
                    itemPassageRetellHasBeenPresented = true;
                    return false;
                case DRAW_TEXT_CELDT:
                    if (itemDrawTextHasBeenPresented) {
                        return true;
                    }
                    itemDrawTextHasBeenPresented = true;
                    return false;
                default:
                    return false;
            }
        }

        /*
         * Reset the state of all types of item instructions
         */
        public void reset() {
            // After reset the next query for each tracked kind returns false again, so its
            // instructions are shown once more.
            itemAudioResponseHasBeenPresented = false;
            itemFindErrorsHasBeenPresented = false;
            itemDescribePicHasBeenPresented = false;
            itemCompleteSentenceHasBeenPresented = false;
            itemReadTouchMoveHasBeenPresented = false;
            itemOrderSentenceHasBeenPresented = false;
            itemReadAnsSumHasBeenPresented = false;
            itemPassageRetellHasBeenPresented = false;
            itemDrawTextHasBeenPresented = false;
        }
    }

    /**
     * Loads the test: for a local test the stored test definition and test descriptor
     * are checked, otherwise the test definition is downloaded and the test is started.
     * Finally the test resources are registered with the resource manager.
     *
     * @return false when the test cannot be loaded
     * @throws IOException
     */
    @Override
    public boolean load(com.evsara.mdt.system.Result mdtError, StringBuilder testPath, boolean isLocalRestoreOnly) throws IOException {

        // A failing base load ends loading before any local check, download or resource work.
        if (!super.load(mdtError, testPath, isLocalRestoreOnly)) {
            return false;
        }

        // Check for local data such as a test representation (e.g. test definition) or session folder
		// The test representation contains all the information about resources
		// needed for this test as well as the items themselves as they are defined in the test definition
        if (isTestLocal) {
            // A local test is first rebuilt from its stored definition so its state can be checked
            // before deciding whether to download again.
            setTestStatus(TestStatus.TestLocal);
            Logger.log(Logger.info, "test {} is local", getPin());

            /**
             * Building the test representation
             */
            testRepresentation = TELLTestMgr.buildTestRepresentation(getTestDefinitionFilepath());

            // test definition file corrupted or not existing
            if (testRepresentation == null) {
                // A definition that cannot be parsed wipes the whole test space, including cached
                // resources, and marks the test non-local so the flow below downloads it again.
                Logger.log(Logger.warn, "test definition file {} corrupted re-downloading test definition", getTestDefinitionFilepath());
                setTestStatus(TestStatus.TestDefinitionCorrupted);
                isTestLocal = false;
                // Now deleting the whole test space and folder (thus wiping outs any kind of cached resources)
                TestMgr.deleteTestSpace(getAccessCode(), getPin());
                // continue as if it were not local ...
            } else {

                List<TellSection> sections = new ArrayList<>(testRepresentation.getSections());
                List<TellResource> resources = new ArrayList<>(testRepresentation.getResources());

                String testResponsesPath = TestMgr.getTestResponsesPath(getAccessCode(), getPin());

                // checking if test done
                if (!testRepresentation.getIsDryRun() &&
                        FileMgr.isDirectory(testResponsesPath)) {
                    // the test is local and it was started
                    Logger.log(Logger.info, "local call id {} exists in sessions {}, need to check if test completed", testRepresentation.getLocalCall(), testResponsesPath);

                    // An existing responses folder for a non-dry-run test means the test was
                    // started before; the read-only descriptor then decides whether it may resume
                    // or must be rejected.
                    TestDescriptor testDescriptor = TestDescriptor.getReadOnlyCopy(getTestPath());

                    if (null != testDescriptor) {
                        Logger.log(Logger.info, "found a non-dry-run test descriptor for pin:{}", getPin());

                        // A descriptor stored under a different access code is rejected; the codes
                        // are compared ignoring case.
                        if (!testDescriptor.getTestCode().equalsIgnoreCase(getAccessCode())) {
                            Logger.log(Logger.error, "found test descriptor for pin:{} , ... but the stored testCode:{} not equal to {}, will return error",
                                    getPin(), testDescriptor.getTestCode(), getAccessCode());
                            return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.WrongTestCode_ID(), mdtError);

                        }

                        // test can only be continued if the call state is not finalized, completed, cancelled or aborted
                        if (testDescriptor.getCallState().equals(TestMgr.getCallStateFinalizedName())) {
                            // States are checked in this order: finalized and completed both give
                            // the id-already-used error, cancelled and aborted give their own
                            // errors, and any remaining state other than active gives the
                            // wrong-state error.
                            Logger.log(Logger.error, "found test descriptor for pin:{} , ... but in {} state, will return error",
                                    getPin(), TestMgr.getCallStateCompletedName());
                            return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.IdAlreadyUsed_ID(), mdtError);
                        } else if (testDescriptor.getCallState().equals(TestMgr.getCallStateCompletedName())) {
                            Logger.log(Logger.error, "found test descriptor for pin:{} , ... but in {} state, will return error",
                                    getPin(), TestMgr.getCallStateCompletedName());
                            return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.IdAlreadyUsed_ID(), mdtError);
                        } else if (testDescriptor.getCallState().equals(TestMgr.getCallStateCancelledName())) {
                            Logger.log(Logger.error, "found test descriptor for pin:{} , ... but in {} state, will return error",
                                    getPin(), TestMgr.getCallStateCancelledName());
                            return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.TestCancelledError_ID(), mdtError);
                        } else if (testDescriptor.getCallState().equals(TestMgr.getCallStateAbortedName())) {
                            Logger.log(Logger.error, "found test descriptor for pin:{} , ... but in {} state, will return error",
                                    getPin(), TestMgr.getCallStateAbortedName());
                            return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.TestAbortedError_ID(), mdtError);
                        } else if (!testDescriptor.getCallState().equals(TestMgr.getCallStateActiveName())) {
                            Logger.log(Logger.error, "found test descriptor for pin:{} , ... but in an incorrect {} state, will return error",
                                    getPin(), testDescriptor.getCallState());
                            return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.TestStartedButInWrongStateError_ID(), mdtError);
                        } else {
                            // test definition is present and loaded
                            // test descriptor present and in correct state
                            // let's check if we really have master call status

                            if (testDescriptor.getMasterCallId() == null
                                    || testDescriptor.getMasterCallId().length() < 2) {
                                // Even an active descriptor needs a master call id of at least two
                                // characters; a missing or shorter id is treated as a test in the
                                // wrong state.
                                Logger.log(Logger.error,
                                        "found test descriptor for pin:{} , " +
                                                "... but not valid master call id:{} ," +
                                                " will return error",
                                        getPin(), testDescriptor.getMasterCallId());

                                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.TestStartedButInWrongStateError_ID(), mdtError);
                            }

                            // at this point we are sure we deal with a running test
                            setExecutionQueueStartIndex(testDescriptor.getExecutionQueueIndex());
                            // Marking the test started makes the later block skip both the
                            // download and startTest, so the representation built from the stored
                            // definition is kept and execution resumes at the stored queue index.
                            setTestStarted(true);
                            Logger.log(Logger.info, "found test descriptor for pin:{}, will start test from unit:{}",
                                    getPin(), getExecutionQueueStartIndex());
                        }
                    } else {
                        // No test descriptor present: the test space is cleaned
                        // so that the test is downloaded again
                        Logger.log(Logger.warn, "not found test descriptor for pin:{} , ... will try to clean and download that test again",
                                getPin());
                        // With responses but no descriptor the test becomes non-local and its
                        // space is deleted so it is downloaded again; a failed delete is only
                        // logged and loading continues.
                        isTestLocal = false;
                        if (!TestMgr.deleteTestSpace(getAccessCode(), getPin())) {
                            Logger.log(Logger.warn, "cleaning failed, could not delete test space for pin:{}",
                                    getPin());
                        }
                    }
                } else {
                    // Covers a local test that was not started or is a dry run; a restore-only
                    // load only logs here.
                    if (isLocalRestoreOnly) {
                        Logger.log(Logger.warn, "just restoring test definition file {} as the flag isLocalRestoreOnly dictates, not doing any additional  ", getTestDefinitionFilepath());
                    }
                }
            }
        }

        // A restore-only load cannot fetch anything, so a test that is not local at this point,
        // for instance after a corrupted definition, fails.
        if (isLocalRestoreOnly && !isTestLocal) {
            Logger.log(Logger.error, "cannot restore a non-local tests of pin:");
            return false;
        }

        // Leftover folders of a non-local test are deleted so the download starts from an empty
        // test space.
        if (!isTestLocal && getPin() != null) {
            if (FileMgr.isDirectory(getTestPath())) {
                Logger.log(Logger.warn, "test is not local but folder {} exists (can be OK if test definition download failed previously)", getTestPath());
                TestMgr.deleteTestSpace(getAccessCode(), getPin());
            }
        }

        if (isLocalRestoreOnly && !isTestLocal()) {
            return false;
        }

        /**
         * If the test has not been started yet, the test definition is downloaded
         * (unless only restoring locally) and the test representation is built
         */

        if (!isTestStarted()) {

            // A restore-only load skips the download and parses the definition already stored at
            // the current path.
            if (!isLocalRestoreOnly) {
                Logger.log(Logger.info, "");
                if (!downloadTestDefinition(mdtError)) {
                    return false;
                }
            }

            /**
             * Building the test representation
             */
            testRepresentation = TELLTestMgr.buildTestRepresentation(getTestDefinitionFilepath());

            if (testRepresentation == null) {
                Logger.log(Logger.error, " test of PIN:{} could NOT be built", getPin());
                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.TestCouldNotBeBuilt_ID(), mdtError);
            }
            // errorCode is a numeric string: "0" lets loading continue and any other value is
            // passed on as the error id, e.g. "5" fills error 5. A non-numeric string would throw
            // NumberFormatException from Integer.parseInt.
            if (Integer.parseInt(testRepresentation.getErrorCode()) != 0) {
                Logger.log(Logger.error, "error encountered in test representation, test definition errorCode:{}", testRepresentation.getErrorCode());
                return com.evsara.mdt.system.Error.fillMDTError(Integer.parseInt(testRepresentation.getErrorCode()), mdtError);
            }

            //forcing away the calibration videos
            if (!ExecutionDetour.isCalibrationInstrVideos()) {

                // Clearing the flag here, before build runs, keeps the calibration units out of
                // the execution queue.
                testRepresentation.setIsCalibration(false);

            }

            // only a test that is neither a dry run nor a calibration is started on the server
            if (testRepresentation.getIsDryRun() || testRepresentation.getIsCalibration()) {
                // Only a test that is neither a dry run nor a calibration is registered on the
                // server; startTest also creates the test descriptor, so dry runs and calibration
                // tests have none written here.
                Logger.log(Logger.debug, "no need to start test, isDryRun:%d , isCalibration %d", testRepresentation.getIsDryRun(), testRepresentation.getIsCalibration());
            } else {
                Logger.log(Logger.info, "starting test");
                if (!startTest(mdtError))
                    return false;
            }
        } else if (!ExecutionDetour.isCalibrationInstrVideos() && testRepresentation != null) {
            // A resumed test skips the block above, so the calibration flag is cleared here as
            // well unless ExecutionDetour enables calibration instruction videos.
            testRepresentation.setIsCalibration(false);
        }
        // The asset download base URL is refreshed on a separate thread, so load returns without
        // waiting for it; the thread reads testRepresentation when it runs, and an IOException
        // there is logged and ignored.
        if (Reachability.getInstance().isInternetEffectivelyReachable()) {
            Thread lookupDownloadUrlThread = new Thread(new java.lang.Runnable() {
                @Override
                public void run() {

                    AssetDownloadUrl.setActiveServiceUrl(testRepresentation.getIdentifier());
                    Logger.log(Logger.info, "set active url for getting the list of asset downloading services to:{}",
                            AssetDownloadUrl.getActiveServiceUrl());
                    try {
                        AssetDownloadUrl.refreshAssetDownloadBaseUrl();
                    } catch (IOException ie) {
                        Logger.log(Logger.error, "AssetDownloadUrl.refreshAssetDownloadBaseUrl IOException:{}", ie.getMessage());
                        Logger.log(Logger.info, "continuing after IOException...");
                        // okay to continue
                    }
                }
            }, "AssetDownloadURL_thread");
            lookupDownloadUrlThread.start();
        }

        // The caller receives the PIN through this StringBuilder, appended after whatever it
        // already holds.
        testPath.append(getPin());

        List<TellSection> sections = new ArrayList<>(testRepresentation.getSections());
        List<TellResource> resources = new ArrayList<>(testRepresentation.getResources());

        /**
         * Create the resource dictionary and add the resources that the
         * resourceMgr does not know yet to its provisional cache
         */
        resourceId2KeyLookup = new HashMap<>();
        // Maps every rid to its key; a duplicate rid keeps the last key seen, and the finished map
        // is handed to the resource manager before the lookups below, which use keys.
        for (TellResource r : testRepresentation.getResources()) {
            resourceId2KeyLookup.put(r.getRid(), r.getKey());
            Logger.log(Logger.trace,"*** r.key: {} r.id: {}", r.getKey(), r.getRid());
        }
        resourceMgr.setTranslatorDictionary(resourceId2KeyLookup);

        ArrayList<SystemResource> testResourcesList = new ArrayList<>();
        int foundCount = 0;
        int missingCount = 0;
        for (TellResource r : testRepresentation.getResources()) {

            // Known resources that are local get checksums and sizes refreshed from the definition
            // and are collected for pinning; known but non-local ones are only counted. Unknown
            // resources get the test's grade band and are added to the provisional cache as new
            // SystemResources built from the definition fields and the manager's folders.
            SystemResource rrr = resourceMgr.getResource(r.getKey());

            if (rrr != null) {
                foundCount++;            // resource is known to RM
                Logger.log(Logger.trace, "resource with rid:{} and key:{} found in RM dictionary", r.getRid(), r.getKey());

                // Update any fields that might have changed (maybe we now do have checksum and size)
                if (resourceMgr.isResourceLocal(r.getKey())) {
                    Logger.log(Logger.trace, "resource with rid:{} and key:{} is local", r.getRid(), r.getKey());
                    rrr.setChecksumClear(r.getClearChecksum());
                    rrr.setChecksumEncrypted(r.getEncChecksum());
                    rrr.setSizeClear(r.getClearBytes());
                    rrr.setSizeEncrypted(r.getEncBytes());
                    testResourcesList.add(rrr);
                }

            } else { // unknown resource
                missingCount++;
                Logger.log(Logger.info, "resource with rid:{} and key:{} NOT in RM dictionary", r.getRid(), r.getKey());
                r.setGradeBand(testRepresentation.getGradeBand());

                SystemResource newResource = new SystemResource(r.getKey(), r.getRid(), r.getIsEncrypted(),
                        r.getClearChecksum(), r.getEncChecksum(),
                        r.getClearBytes(), r.getEncBytes(), r.getExtension(),
                        resourceMgr.getDownloadFolder(),
                        resourceMgr.getWritableFolder(),
                        resourceMgr.getClearResourceFolder(), r.getGradeBand());
                resourceMgr.addToProvisionalCache(newResource);
            }

        }
        Logger.log(Logger.trace, "provisional cache:{}", resourceMgr.getProvisionalCacheKeyFilepathPairs());
        // The two counts sum to the number of resources in the definition, since each resource is
        // counted exactly once.
        Logger.log(Logger.info, "scan completed: {} resources found in RM, {} resources missing", foundCount, missingCount);

        // first unpin all cached resources, then re-pin the local ones of this test
        resourceMgr.unpinAllCachedResources();
        // Called right after unpinAllCachedResources, so afterwards the pinned set consists of
        // this test's local resources collected above.
        resourceMgr.pinResourcesToCache(testResourcesList);


        return true;
    }

    /**
     * Starts a test - sets the test set, master, and local call and date
     * into the test descriptor.  This must only be done once.
     *
     */
    @Override
    public boolean startTest(com.evsara.mdt.system.Result result) {
        // An already started test or a dry run returns true without any server call or descriptor
        // write.
        if (!isTestStarted() && !testRepresentation.getIsDryRun()) {

            try {
                // Connectivity is checked in order: no internet gives the no-network error, both
                // primary and secondary server unreachable gives services-not-reachable, and one
                // reachable server is enough to continue.
                if (!Reachability.getInstance().isInternetEffectivelyReachable()) {
                    Logger.log(Logger.error, "Network is unreachable in Start test call");
                    return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.NoNetworkConnection_ID(), result);
                } else if (!Reachability.getInstance().isPrimaryServerReachable()) {
                    if (!Reachability.getInstance().isSecondaryServerReachable()) {
                        Logger.log(Logger.error, "Service is unreachable in Start test call");
                        return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.ServicesNotReachableError_ID(), result);
                    }
                }

                StartExam startTestExamAPI = new StartExam();
                // The tel server value must be a numeric string because it is parsed with
                // Long.parseLong; the local call id and the device name go into the request URL
                // together with access code and PIN.
                startTestExamAPI.setUrl(getAccessCode(), getPin(), testRepresentation.getLocalCall(), Long.parseLong(testRepresentation.getTelServer()), com.evsara.mdt.system.System.getDeviceName());
                ServiceResponse response = startTestExamAPI.execute();

                if (response.isSuccess()) {
                    // A successful response without a master call is still treated as an error,
                    // and the test is not marked started.
                    final String masterCallId = response.getMastercall() == null ? null : response.getMastercall().toString();

                    if (masterCallId == null) {
                        Logger.log(Logger.error, "error in start test, mastercall is null");
                        return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.IncorrectMasterCall_ID(), result);
                    }

                    testRepresentation.setMasterCall(masterCallId);

                    // if no errors updating the test entry with master call and test date, and setting the call state
                    // depending on whether the call id matches the startExam call id or not
                    final String effectiveCallState;
                    // The call state stored in the descriptor is derived from the active state
                    // name through getEffectiveCallState rather than written directly.
                    effectiveCallState = getEffectiveCallState(TestMgr.getCallStateActiveName());

                    TestDescriptor testDescriptor = new TestDescriptor(getTestPath());
                    testDescriptor = TestDescriptor.openForExclusiveTransaction(getTestPath());

                    // A descriptor that cannot be opened aborts the start with the
                    // could-not-be-built error, before anything is stored or the test is marked
                    // started.
                    if (testDescriptor == null) {
                        Logger.log(Logger.error, "Error creating Test Descriptor in start Test call");
                        return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.TestCouldNotBeBuilt_ID(), result);

                    }

                    testDescriptor.setTestID(getTestID());
                    testDescriptor.setPin(getPin());
                    testDescriptor.setTestCode(getAccessCode());
                    testDescriptor.setMasterCallId(testRepresentation.getMasterCall());
                    testDescriptor.setLocalCallId(testRepresentation.getLocalCall());
                    testDescriptor.setStartDate(new NSDate(new Date()));
                    testDescriptor.setCallState(effectiveCallState);
                    // Because load calls startTest before build, this stores whatever the counter
                    // holds at that point; build later overwrites the count in the descriptor for
                    // non-dry-run tests.
                    testDescriptor.setNumberOfQuestions(new NSNumber(numOfQuestions));

                    // commit persists the fields and closeTransaction releases the exclusive
                    // transaction; only after both is the test marked started.
                    testDescriptor.commit();
                    testDescriptor.closeTransaction();

                    setTestStarted(true);
                    Logger.log(Logger.info, "started test:{} with local call:{} and master call:{} and effective call state:{}",
                            getPin(), testRepresentation.getLocalCall(), testRepresentation.getMasterCall(), effectiveCallState);
                } else {
                    // Service errors go to TestMgr for handling first, then the response is
                    // translated into the result and false-or-error is returned through
                    // translate2MDTError.
                    TestMgr.getInstance().handleNetworkServiceError(response, getPin());
                    Logger.log(Logger.error, "error in start test, error:{}", response.getError());
                    return com.evsara.mdt.system.Error.translate2MDTError(response.getError(), response.getServiceError(), result);
                }
            } catch (ConnectException ce) {
                Logger.log(Logger.error, "Network is unreachable in Start exam call ", ce);
                // ConnectException is caught before IOException because it is a subclass; every
                // other I/O failure maps to the unknown error.
                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.NoNetworkConnection_ID(), result);
            } catch (IOException e) {
                Logger.log(Logger.error, "Error in Start exam", e);
                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.UnknownError_ID(), result);
            }
        }
        // True also covers the no-op cases of an already started test or a dry run.
        return true;
    }

    /**
     * Returns the representation itself, which is null until load or downloadTestDefinition has
     * built it.
     */
    @Override
    public app.tell.model.TellTest getTestRepresentation() {
        return testRepresentation;
    }
}
