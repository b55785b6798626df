package app.font;

import android.graphics.Typeface;

import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.logger.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide typeface cache. Fonts are loaded once from the app's assets and looked up by the
 * keys they were added under; an unknown key gives null (the view keeps its default typeface).
 */
public class FontManager {

    private static FontManager instance;

    private final Map<String, Typeface> fonts = new HashMap<>();

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public synchronized void addFont(String key, String assetFile) {
        try {
            fonts.put(key, Typeface.createFromAsset(SystemConfig.assetManager, assetFile));
        } catch (RuntimeException e) {
            Logger.log(Logger.error, "could not load font {} from asset {}: {}", key, assetFile, e.getMessage());
        }
    }

    public synchronized Typeface get(String key) {
        return fonts.get(key);
    }
}
