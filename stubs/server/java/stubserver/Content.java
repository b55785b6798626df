package stubserver;

/*
 * Part of the stand-in for the test-delivery backend (see StubServer): the content it serves,
 * read from its data folder at start.
 *   tests.json           the catalogue: test ID, access code, definition file; "smallTests" makes
 *                        one small test per section of a big one (addSmallTests)
 *   tests/*.json         test definitions ({"test": {...}}); each resource entry names rid, key,
 *                        extension and isEncrypted, and the server fills in the sizes and checksums
 *   bands/<bandId>.json  grade-band definitions ({"test": "band", "resources": {"resource": [...]}})
 *   media/<key>.<ext>    optional real media; every other key gets a placeholder (Placeholders)
 * Each media key is made once: its clear bytes, and for keys listed as encrypted the encrypted
 * bytes, kept so the checksums in the definitions describe exactly the bytes the assets route sends.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cryptonode.jncryptor.CryptorException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Content {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One media file as served under its key. */
    static final class Asset {
        final String key;
        final String extension;
        final boolean encrypted;
        final byte[] clear;
        final byte[] served;

        Asset(String key, String extension, boolean encrypted, byte[] clear, byte[] served) {
            this.key = key;
            this.extension = extension;
            this.encrypted = encrypted;
            this.clear = clear;
            this.served = served;
        }
    }

    /** A test the catalogue lists. */
    static final class TestEntry {
        final String testId;
        final String accessCode;
        final String tin;
        final JsonObject definition;

        TestEntry(String testId, String accessCode, String tin, JsonObject definition) {
            this.testId = testId;
            this.accessCode = accessCode;
            this.tin = tin;
            this.definition = definition;
        }
    }

    private final Map<String, TestEntry> testsById = new LinkedHashMap<>();
    private final Map<String, JsonObject> bandsById = new LinkedHashMap<>();
    private final Map<String, Asset> assetsByKey = new TreeMap<>();

    Content(File dataDir, Codec codec) throws IOException, CryptorException {
        JsonObject catalogue = readJson(new File(dataDir, "tests.json"));
        for (JsonElement element : catalogue.getAsJsonArray("tests")) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject definition = readJson(new File(dataDir, entry.get("definition").getAsString()));
            String tin = definition.getAsJsonObject("test").get("identifier").getAsString();
            String testId = entry.get("testId").getAsString();
            testsById.put(testId, new TestEntry(testId, entry.get("accessCode").getAsString(), tin, definition));
        }
        JsonObject small = catalogue.getAsJsonObject("smallTests");
        if (small != null) {
            addSmallTests(small);
        }
        File[] bandFiles = new File(dataDir, "bands").listFiles((dir, name) -> name.endsWith(".json"));
        if (bandFiles != null) {
            for (File bandFile : bandFiles) {
                bandsById.put(bandFile.getName().substring(0, bandFile.getName().length() - 5), readJson(bandFile));
            }
        }

        // every key any definition names, with its extension and encryption
        Map<String, JsonObject> resourcesByKey = new TreeMap<>();
        List<JsonArray> lists = new ArrayList<>();
        for (TestEntry test : testsById.values()) {
            lists.add(resourceList(test.definition.getAsJsonObject("test")));
        }
        for (JsonObject band : bandsById.values()) {
            lists.add(resourceList(band));
        }
        for (JsonArray list : lists) {
            for (JsonElement element : list) {
                JsonObject resource = element.getAsJsonObject();
                String key = resource.get("key").getAsString();
                JsonObject known = resourcesByKey.putIfAbsent(key, resource);
                if (known != null && (!extension(known).equals(extension(resource)) || encrypted(known) != encrypted(resource))) {
                    throw new IOException("media key " + key + " is listed with two extensions or encryptions");
                }
            }
        }

        // placeholders get an index per extension, so each image, tone and video differs
        Map<String, Integer> nextIndex = new TreeMap<>();
        File mediaDir = new File(dataDir, "media");
        for (Map.Entry<String, JsonObject> entry : resourcesByKey.entrySet()) {
            String key = entry.getKey();
            String extension = extension(entry.getValue());
            boolean encrypted = encrypted(entry.getValue());
            File real = new File(mediaDir, key + "." + extension);
            byte[] clear;
            if (real.isFile()) {
                clear = Files.readAllBytes(real.toPath());
            } else {
                int index = nextIndex.merge(extension, 1, Integer::sum) - 1;
                clear = Placeholders.forExtension(extension, index);
                if (clear == null) {
                    throw new IOException("no media file " + real + " and no placeholder for ." + extension);
                }
            }
            assetsByKey.put(key, new Asset(key, extension, encrypted, clear, encrypted ? codec.encrypt(clear) : clear));
        }
    }

    /*
     * Small tests made from a big one, for running one item type inside a real test:
     * {"from": testId, "accessCode": code, "calibrationOn": [itemType...]}. Each section of the big
     * test becomes test "<itemType>0001" (calibration off) holding that section alone as section 1;
     * each type listed under calibrationOn also gets "<itemType>0002" with calibration on. The
     * identifier is the test ID, and the resource list keeps only the rids the test names.
     */
    private void addSmallTests(JsonObject small) {
        JsonObject big = testsById.get(small.get("from").getAsString()).definition.getAsJsonObject("test");
        String accessCode = small.get("accessCode").getAsString();
        List<String> calibrationOn = new ArrayList<>();
        for (JsonElement type : small.getAsJsonArray("calibrationOn")) {
            calibrationOn.add(type.getAsString());
        }
        for (JsonElement element : big.getAsJsonObject("sections").getAsJsonArray("section")) {
            String type = element.getAsJsonObject().get("itemType").getAsString();
            addSmallTest(big, element.getAsJsonObject(), type + "0001", false, accessCode);
            if (calibrationOn.contains(type)) {
                addSmallTest(big, element.getAsJsonObject(), type + "0002", true, accessCode);
            }
        }
    }

    private void addSmallTest(JsonObject big, JsonObject bigSection, String testId, boolean calibration, String accessCode) {
        JsonObject test = big.deepCopy();
        JsonObject section = bigSection.deepCopy();
        section.addProperty("seq", 1);
        JsonArray sections = new JsonArray();
        sections.add(section);
        test.getAsJsonObject("sections").add("section", sections);
        test.addProperty("identifier", testId);
        test.addProperty("isCalibration", calibration);
        List<String> rids = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : big.entrySet()) {
            if (entry.getKey().endsWith("Rid")) {
                rids.add(entry.getValue().getAsString());
            }
        }
        collectRids(section, rids);
        JsonArray resources = new JsonArray();
        for (JsonElement resource : resourceList(big)) {
            if (rids.contains(resource.getAsJsonObject().get("rid").getAsString())) {
                resources.add(resource.deepCopy());
            }
        }
        test.getAsJsonObject("resources").add("resource", resources);
        JsonObject definition = new JsonObject();
        definition.add("test", test);
        testsById.put(testId, new TestEntry(testId, accessCode, testId, definition));
    }

    /** Every value under a key "rid", "active_rid" or "instructionRid", at any depth. */
    private static void collectRids(JsonElement element, List<String> rids) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                collectRids(child, rids);
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                String key = entry.getKey();
                if ((key.equals("rid") || key.equals("active_rid") || key.equals("instructionRid")) && entry.getValue().isJsonPrimitive()) {
                    rids.add(entry.getValue().getAsString());
                } else {
                    collectRids(entry.getValue(), rids);
                }
            }
        }
    }

    TestEntry test(String testId) {
        return testsById.get(testId);
    }

    Iterable<TestEntry> tests() {
        return Collections.unmodifiableCollection(testsById.values());
    }

    TestEntry testByTin(String tin) {
        for (TestEntry test : testsById.values()) {
            if (test.tin.equals(tin)) {
                return test;
            }
        }
        return null;
    }

    Asset asset(String key) {
        return assetsByKey.get(key);
    }

    Map<String, Asset> assets() {
        return Collections.unmodifiableMap(assetsByKey);
    }

    /** The test definition as served: the authored one with every resource's sizes and checksums. */
    byte[] definition(TestEntry test) {
        JsonObject served = test.definition.deepCopy();
        fill(resourceList(served.getAsJsonObject("test")));
        return GSON.toJson(served).getBytes(StandardCharsets.UTF_8);
    }

    /** The band definition as served (sizes, checksums and totals filled in), or null if unknown. */
    byte[] band(String bandId) {
        JsonObject authored = bandsById.get(bandId);
        if (authored == null) {
            return null;
        }
        JsonObject served = authored.deepCopy();
        long[] totals = fill(resourceList(served));
        JsonObject resources = served.getAsJsonObject("resources");
        resources.addProperty("totalClearBytes", totals[0]);
        resources.addProperty("totalEncryptedBytes", totals[1]);
        return GSON.toJson(served).getBytes(StandardCharsets.UTF_8);
    }

    private long[] fill(JsonArray resources) {
        long totalClear = 0;
        long totalServed = 0;
        for (JsonElement element : resources) {
            JsonObject resource = element.getAsJsonObject();
            Asset asset = assetsByKey.get(resource.get("key").getAsString());
            resource.addProperty("clearBytes", asset.clear.length);
            resource.addProperty("encBytes", asset.served.length);
            resource.addProperty("clearChecksum", Long.toString(Codec.crc32(asset.clear)));
            resource.addProperty("encChecksum", Long.toString(Codec.crc32(asset.served)));
            totalClear += asset.clear.length;
            totalServed += asset.served.length;
        }
        return new long[] {totalClear, totalServed};
    }

    private static JsonArray resourceList(JsonObject holder) {
        return holder.getAsJsonObject("resources").getAsJsonArray("resource");
    }

    private static String extension(JsonObject resource) {
        return resource.get("extension").getAsString();
    }

    private static boolean encrypted(JsonObject resource) {
        return resource.has("isEncrypted") && resource.get("isEncrypted").getAsBoolean();
    }

    private static JsonObject readJson(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
