/*
 * Manages grade-band resources for tests. A static initializer reads the configured grade-band
 * levels and precomputes each level's clear size in GiB. A lazily created singleton keeps one
 * BandResourceLoader per level number. Static helpers find a band's definition file, sniff its
 * first bytes to tell whether it is encrypted, and parse it into GradeBandResources, decrypting to
 * a temporary copy first when needed. Instance methods hand out loaders, pin a band before loading
 * it, and pass cancel and reset signals to every loader.
 */
package com.melvivik.tell.test;

import app.tell.model.GradeBandResources;

import app.tell.model.TellResource;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.cryptor.Cryptor;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.resources.SystemResourceMgr;
import com.evsara.mdt.resources.gradebands.GradeBandVariants;
import com.evsara.mdt.resources.gradebands.GradeBandsLevels;
import com.evsara.mdt.system.Result;
import com.evsara.mdt.test.TestMgr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TELLBandResourceMgr {
    private static TELLBandResourceMgr mdtBandResourceMgr;

    /**
     * Grade-band levels read once at class load; the constructor builds its loaders from this same
     * list.
     */
    private static final List<GradeBandVariants.Level> levels;
    /**
     * Counts only levels that have a size, so it can be smaller than levels.size().
     */
    private static final int numLevels;


    static {
        // Runs once when the class is first used, taking the grade bands from GradeBandsLevels for
        // SystemConfig.context as it is at that moment.
        levels = GradeBandsLevels.getInstance(SystemConfig.context).getGradeBands();
        List<Float> list = new ArrayList<>(); //  List is needed to verify size
        for(int i=0; i < levels.size(); i++) {
            GradeBandVariants.Level gradeBandResource = levels.get(i);
            GradeBandVariants.Size size = gradeBandResource.getSize();
            // Levels without a size are skipped, so array positions follow only sized levels.
            // Dividing by 1.0737418E09 (2^30) turns bytes into GiB: 2147483648 clear bytes give
            // 2.0.
            if(size != null)
            list.add(size.getSizeClear() / 1.0737418E09F);
        }


        bandsResourceSizesGB = list.toArray(new Float[0]);
        numLevels = list.size();
    }

    /**
     * Keyed by level number and filled only in the constructor; if two levels share a number, the
     * later one's loader replaces the earlier.
     */
    private final Map<Integer, BandResourceLoader> mdtBandResources = new HashMap<>();
    private boolean isOperationsCancelled = false;

    private SystemResourceMgr resourceMgr;
    private BandResourceDownloadDelegate currentDownloadSettingsController;

    private TELLBandResourceMgr() {

        this.resourceMgr = com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr();

        for(GradeBandVariants.Level grade : levels) {
            mdtBandResources.put(grade.getNumber(), new BandResourceLoader(grade.getNumber()));
        }

        Logger.log(Logger.debug, "Using MDTSystem ResourceMgr");

        Logger.log(Logger.info, "BandResourceMgr Initialization completed");
    }

    public static String getBandDefinitionPath(int bandValue) {
        // The definition file is named after the band number inside the exams bands directory, so
        // band 3 resolves to a file named "3" there.
        return FileMgr.appendPathComponentToPath(Integer.toString(bandValue),com.evsara.mdt.system.System.getInstance().getMDTSFS().getMDTVarExamsBandsDirectory());
    }
    public static String getBandName(int bandValue) {
        GradeBandVariants.Level bandResource = BandResources.getTELLBandResource(bandValue);
        String bandName = bandResource.getId();
        return bandName;
    }

    public static TELLBandResourceMgr getInstance() {
        // The class lock covers both the null check and the construction, so concurrent first
        // callers share a single instance.
        synchronized (TELLBandResourceMgr.class) {
            if (mdtBandResourceMgr == null) {
                mdtBandResourceMgr = new TELLBandResourceMgr();
            }
        }

        return mdtBandResourceMgr;
    }

    public static int getNumberOfBands() {
        return numLevels;
    }


    public static GradeBandResources getTestRepresentationBandResourcesFromFile(int bandValue) throws IOException {
        String pathForMdtBandDefinitionForJson = null, decryptedBandDefinitionFile = null;
        GradeBandResources gradeBandResources = null;
        boolean isExamResourcesEncrypted = false;

        if (isBandValueValid(bandValue) == false) {
            Logger.log(Logger.error, "wrong band specifier:%d", bandValue);
            return null;
        }

        pathForMdtBandDefinitionForJson = getBandDefinitionPath(bandValue);
        Logger.log(Logger.debug, "getting json dictionary from {} file", pathForMdtBandDefinitionForJson);

        /*
         * if mdtBandDefinitionFile is encrypted, a decrypted copy is generated
         * and will be removed at the end of the process
         */
        isExamResourcesEncrypted = isBandDefinitionFileEncrypted(bandValue);
        // An encrypted definition is never parsed in place; it is decrypted to a separate file and
        // parsing switches to that copy.
        if (isExamResourcesEncrypted) {
            Logger.log(Logger.debug, "using encrypted band definition file:{}", pathForMdtBandDefinitionForJson);

            // The decrypted copy is named by band number, so each band reuses one fixed path.
            decryptedBandDefinitionFile = FileStructure.getInstance().getMDTDecryptedFilesDirectory() + "/" +
                  String.format("%d", bandValue);

            // A leftover copy from an earlier run is deleted before decrypting into the same path.
            FileMgr.rmFileIfExists(decryptedBandDefinitionFile);
            Logger.log(Logger.trace, "decrypting band definition to file:{}", decryptedBandDefinitionFile);

            // On decryption failure any partial clear output is deleted and null is returned; the
            // JSON is never read.
            if (Cryptor.decryptDataFromFileToFile(pathForMdtBandDefinitionForJson, decryptedBandDefinitionFile) == false) {
                Logger.log(Logger.warn, "removing clear band definition file {} if exists", decryptedBandDefinitionFile);
                FileMgr.rmFileIfExists(decryptedBandDefinitionFile);
                return null;
            }

            pathForMdtBandDefinitionForJson = decryptedBandDefinitionFile;
        } else {
            Logger.log(Logger.debug, "using clear test definition file:{}", pathForMdtBandDefinitionForJson);
        }

        try {
        String json = TestMgr.getJsonStringFromFile(pathForMdtBandDefinitionForJson);

        JsonDeserializer<GradeBandResources> deserializer = (json1, type, context) -> {
            // Expects
            // {"resources":{"totalClearBytes":n,"totalEncryptedBytes":n,"resource":[...]}}. A
            // missing "resources" object or byte total makes this throw.
            JsonObject jsonObject = json1.getAsJsonObject().get("resources").getAsJsonObject();
            GradeBandResources resources = new GradeBandResources();
            resources.setTotalClearBytes(jsonObject.get("totalClearBytes").getAsLong());
            resources.setTotalEncryptedBytes(jsonObject.get("totalEncryptedBytes").getAsLong());
            JsonElement jsonArray = jsonObject.get("resource");
            List<TellResource> resourceList = new ArrayList<>();

            // A missing "resource" array gives an empty resource list rather than null.
            if (jsonArray != null) {
                for (JsonElement element : jsonArray.getAsJsonArray()) {
                    // Each array element goes back through Gson's default mapping for
                    // TellResource.
                    resourceList.add((TellResource) context.deserialize(element, TellResource.class));
                }
            }

            resources.setResources(resourceList);
            return resources;
        };
        GsonBuilder gson = new GsonBuilder();
        gson.registerTypeAdapter(GradeBandResources.class, deserializer);
        // Only GradeBandResources uses the custom deserializer; every nested type keeps Gson's
        // default handling.
        gradeBandResources = gson.create().fromJson(json, GradeBandResources.class);
        } finally {
        // The decrypted copy exists only while parsing and is deleted once parsing ends.
        if (decryptedBandDefinitionFile != null) {
            Logger.log(Logger.debug, "removing clear file {} if exists", decryptedBandDefinitionFile);
            FileMgr.rmFileIfExists(decryptedBandDefinitionFile);
        }
        }

        // Reached only after parsing succeeds; a parse exception skips this log but the finally
        // block still deletes the clear copy.
        Logger.log(Logger.info, "JSON dictionary initialized from band definition");

        return gradeBandResources;
    }

    public static boolean isBandDefinitionFileEncrypted(int bandValue) throws IOException {
        String mdtBandDefinitionFile;
        byte[] bytes = null;
        boolean isEncrypted = true;

        if (isBandValueValid(bandValue) == false) {
            Logger.log(Logger.error, "wrong band specifier:{}", bandValue);
            return false;
        }

        mdtBandDefinitionFile = getBandDefinitionPath(bandValue);

        // Only the first 128 bytes are examined, so the markers must appear near the start of a
        // clear file.
        bytes = FileMgr.readFirstNBytesFromFile(mdtBandDefinitionFile, 128);

        // A clear definition shows "resources" and "{" within the first bytes
        String resourcesString = (new String(bytes));
        // Both positions must be above 0, so a marker found only at index 0 does not count.
        // Example: {"resources":{ has "resources" at 2 and its last "{" at 13, so it counts as
        // clear.
        int lastIndexOfResources = resourcesString.lastIndexOf("resources");
        int lastIndexOfResourcesBegin = resourcesString.lastIndexOf("{");
        if (lastIndexOfResources > 0 && lastIndexOfResourcesBegin > 0) {
            isEncrypted = false;
            Logger.log(Logger.trace, "test definition {} is in-clear", mdtBandDefinitionFile);
        }

        return isEncrypted;
    }

    public static boolean isBandValueValid(int bandValue) {
        // Validity means getTELLBandResource returned a level for the number.
        return BandResources.getTELLBandResource(bandValue) != null ? true:false;
    }

    public BandResourceLoader getBandResources(int bandValue) {
        if (isBandValueValid(bandValue)) {
            // Looks the loader up by level number in the map built by the constructor.
            return mdtBandResources.get(bandValue);
        }
        return null;
    }

    public float getBandSize(int bandValue) {
        if (isBandValueValid(bandValue)) {
            // Reads bandsResourceSizesGB at index bandValue; a band that isBandValueValid rejects
            // gets 0.0.
            return bandsResourceSizesGB[bandValue];
        }
        return 0.0F;
    }

    public BandResourceDownloadDelegate getCurrentDownloadSettingsController() {
        return currentDownloadSettingsController;
    }

    public boolean loadBand(int bandValue, Result operationResult) throws IOException {
        BandResourceLoader mdtBandResources;

        mdtBandResources = getBandResources(bandValue);
        // The band is pinned by its id in the system test resource manager before its loader
        // starts loading.
        com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().pinGradeBand(getBandName(bandValue));
        return mdtBandResources.loadBand(operationResult);
    }

    public void resetCancelSignal() {
        // Every pinned cached resource is released before each loader's cancel flag is cleared.
        com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().unpinAllCachedResources();
        for(BandResourceLoader resources: mdtBandResources.values()) {
            resources.resetCancelSignal();
        }
    }

    public void sendCancelSignal() throws InterruptedException {
        // The shared download queue is drained first, then each loader receives the cancel signal.
        NetworkMgr.getInstance().getDownloadMgr().drainDownloadQueue();
        for(BandResourceLoader resources: mdtBandResources.values()) {
            resources.sendCancelSignal();
        }
    }

    public void setCurrentDownloadSettingsController(BandResourceDownloadDelegate currentDownloadSettingsController) {
        this.currentDownloadSettingsController = currentDownloadSettingsController;
    }

    /**
     * Holds the sizes in GiB from the static initializer; index i belongs to the i-th level that
     * has a size.
     */
    static Float[] bandsResourceSizesGB;

    public static class BandResources {
        /**
         * Placeholder level with number "0", id "NA" and zero sizes, returned for any number that
         * matches no configured band.
         */
        private final static GradeBandVariants.Level NA = new GradeBandVariants.Level("0",
                                                                                     "NA",
                                                                                  new GradeBandVariants.Size(0L, 0L));
        private final static GradeBandsLevels gradeBands = GradeBandsLevels.getInstance(SystemConfig.context);

        public static GradeBandVariants.Level getTELLBandResource(int bandValue) {

            List<GradeBandVariants.Level> gradeBandResources = gradeBands.getGradeBands();
            // Linear scan over the current grade bands; the first level with a matching number
            // wins.
            for(GradeBandVariants.Level band : gradeBandResources)
                if(band.getNumber() == bandValue)
                    return band;

            return NA;
        }

        public static List<GradeBandVariants.Level> values() {
            // Returns the list from GradeBandsLevels, not a copy made here.
            return gradeBands.getGradeBands();
        }
    }

}
