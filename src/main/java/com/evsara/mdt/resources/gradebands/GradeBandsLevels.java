/*
 * Lazily creates one shared GradeBandsLevels that loads the grade band data once from the app
 * resources. It then exposes the levels, variants, per-band lists and fallback level through thin
 * getters.
 */
package com.evsara.mdt.resources.gradebands;

import android.content.Context;

import com.evsara.mdt.logger.Logger;

import java.util.List;

public class GradeBandsLevels 
{	
	public class GradeBand
	{
		private String id;
		private String name;
		
		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
	}
	
	private GradeBandVariants.VariantsRepresentation variantsRepresentation;
	
	static private GradeBandsLevels sInstance = null;

	private GradeBandsLevels(Context context) {

		GradeBandVariants gradeBandVariants = new GradeBandVariants();

		try {
			variantsRepresentation = gradeBandVariants.load(context.getResources());
		}
		catch (Exception e) {
			// A failed load is only logged and leaves variantsRepresentation null, so every getter
			// below then throws NullPointerException.
			Logger.log(Logger.error, "Exception while loading variants.json file {0}", e);
		}
	}
	
	/**
	 * The Context is used only on the first call; later calls return the existing instance
	 * whatever argument they pass.
	 */
	public static GradeBandsLevels getInstance(Context context)	{		
		if (sInstance == null)
		{			
			sInstance = new GradeBandsLevels(context);			
		}
		
		return sInstance;
	}
	
	public String getFallbackLevel() {
		return variantsRepresentation.getFallbackLevel();
	}
	
	public List<String> getGradeBandVictims(String gradeBand) {
		return variantsRepresentation.getVictims().get(gradeBand);
	}
	
	public List<GradeBandVariants.Level> getGradeBands() {
		return variantsRepresentation.getLevels();
	}
	
	public List<GradeBandVariants.VariantElem> getVariants() {
		return variantsRepresentation.getVariants();
	}
}
