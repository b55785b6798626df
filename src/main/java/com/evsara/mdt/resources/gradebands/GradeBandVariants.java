/*
 * Parses the bundled variants.json asset with Gson into a VariantsRepresentation holding levels,
 * variants, a map of string lists keyed by grade band, and a fallback level id. The instance load
 * opens the asset and passes the stream to the static load, which does the parsing. Level and
 * VariantElem each carry a Size made of two long values.
 */
package com.evsara.mdt.resources.gradebands;

import android.content.res.Resources;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GradeBandVariants
{
	/**
	 * Loads all definitions of grade bands into
	 * a data structure that can be re-used in the app.
	 * Reads gradeband data from a .json file from assets.
	 * Throws exception if file cannot be read.
	 */
	public VariantsRepresentation load(Resources resources) throws IOException {
		// try-with-resources closes the asset stream after the static load returns or throws, and
		// an IOException from open reaches the caller unchanged.
		try (InputStream inputStream = resources.getAssets().open("variants.json")) {
			return load(inputStream);
		}
	}

	public static VariantsRepresentation load(InputStream inputStream) {
		// The reader uses the platform default charset and is not closed here, because closing the
		// stream is left to whoever opened it.
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		return new GsonBuilder().create().fromJson(inputStreamReader, VariantsRepresentation.class);
	}

	/**
	 * Gson with default settings fills these fields by matching JSON keys to the field names
	 * exactly, so renaming a field changes the key the file must use.
	 */
	public static class VariantsRepresentation {
		private List<Level> levels;
		private List<VariantElem> variants;
		private Map<String, List<String>> victims;

		private final String fallbackLevel;

		public VariantsRepresentation(List<Level> levels, List<VariantElem> variants, Map<String, List<String>> victims, String fallbackLevel) {
			this.levels = levels;
			this.variants = variants;
			this.victims = victims;
			this.fallbackLevel = fallbackLevel;
		}

		public String getFallbackLevel() {
			return fallbackLevel;
		}

		public List<Level> getLevels() {
			return levels;
		}

		public List<VariantElem> getVariants() {
			return variants;
		}

		public Map<String, List<String>> getVictims() {
			return victims;
		}
	}

	public static class VariantElem
	{								
		final Set<String> variant;
		final Size variantSize;

		public VariantElem(Set<String> variant, Size variantSize) {
			this.variant = variant;
			this.variantSize = variantSize;
		}

		public Set<String> getVariant() {
			return variant;
		}

		public Size getVariantSize() {
			return variantSize;
		}
	}

	public static class Level
	{
		private String id;
		private String name;
		private Size size;

		public Level(String id, String name, Size size) {
			this.id = id;
			this.name = name;
			this.size = size;
		}

		/**
		 * String.hashCode depends only on the characters, so the same id gives the same number on
		 * every run; a null id throws NullPointerException.
		 */
		public static int getNumberForId(String id) {
			return id.hashCode();
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int getNumber() {
			return getNumberForId(id);
		}

		public Size getSize() {
			return size;
		}
	}

	public static class Size {
		final long sizeClear;
		final long sizeEnc;

		public Size(long sizeClear, long sizeEnc) {
			this.sizeClear = sizeClear;
			this.sizeEnc = sizeEnc;
		}

		public long getSizeClear() {

			return sizeClear;
		}

		public long getSizeEnc() {

			return sizeEnc;
		}
	}
}
