/*
 * Base for turning font sources into Typeface objects, with the resource-entry and font-array
 * entry points left to subclasses. Stream and resource fonts are copied into a temporary file and
 * loaded from its path, and findBestFont picks the entry nearest a requested style.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import fontprovider.FontEntry;
import fontresource.FamilyResourceEntry;
import functions.CaseFunction;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TypefaceLoader {
    public TypefaceLoader() {
        new ConcurrentHashMap();
    }

    public Typeface createFromFallbackFonts(Context context, List list, int style) {
        // The base always throws, so only a subclass override can serve this call.
        throw new IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+");
    }

    public abstract Typeface createFromFontInfo(Context context, FamilyResourceEntry entry, Resources resources, int style);

    public abstract Typeface createFromFontInfoArray(Context context, FontEntry[] fonts, int style);

    public Typeface createFromStream(Context context, InputStream inputStream) {
        File outputFile = FontFiles.getTempFile(context);
        if (outputFile == null) {
            return null;
        }
        try {
            // A failed copy or a RuntimeException while loading gives null; either way the finally
            // block deletes the temporary file, so nothing is left behind.
            if (!FontFiles.copyStreamToFile(outputFile, inputStream)) {
                return null;
            }
            Typeface resource = Typeface.createFromFile(outputFile.getPath());
            return resource;
        } catch (RuntimeException e) {
            return null;
        } finally {
            outputFile.delete();
        }
    }

    public Typeface createFromResource(Context context, Resources resources, int id, String path, int style) {
        File outputFile = FontFiles.getTempFile(context);
        // Without a temporary file the result is null and no copy is tried.
        if (outputFile == null) {
            return null;
        }
        try {
            if (!FontFiles.copyResourceToFile(outputFile, resources, id)) {
                return null;
            }
            Typeface resource = Typeface.createFromFile(outputFile.getPath());
            return resource;
        } catch (RuntimeException e) {
            return null;
        } finally {
            outputFile.delete();
        }
    }

    public FontEntry findBestFont(FontEntry[] fonts, int style) {
        new CaseFunction(19);
        // Style bit 1 asks for bold (weight 700, otherwise 400) and bit 2 for italic.
        int weight = (style & 1) == 0 ? 400 : 700;
        boolean italic = (style & 2) != 0;
        int bestScore = Integer.MAX_VALUE;
        FontEntry best = null;
        for (FontEntry font : fonts) {
            // Lower score means a closer match to the requested weight and slant
            int score = Math.abs(font.weight - weight) * 2 + (font.italic == italic ? 0 : 1);
            // Asking for bold italic, an upright 700 font scores 1 while an italic 600 font scores
            // 200, so any weight gap outweighs a slant mismatch. The strict comparison keeps the
            // earlier of tied entries, and an empty array returns null.
            if (best == null || bestScore > score) {
                best = font;
                bestScore = score;
            }
        }
        return best;
    }
}
