/*
 * Static helpers for iso-line styling: generateColors blends each RGB channel linearly from a
 * start colour to an end colour, and generateDX spreads level values evenly across a range.
 */
package de.syvalio.graph.plugins.isoline.core.util;

import java.awt.Color;

/**
 * Utilities for the generation of {@link Color}s.
 *
 */
public class Utils {

	private Utils(){
	}
	
	
	public static Color[] generateColors(Color startColor, Color endColor, int count) {
		final int r1 = startColor.getRed();
		final int g1 = startColor.getGreen();
		final int b1 = startColor.getBlue();
		
		final int r2 = endColor.getRed();
		final int g2 = endColor.getGreen();
		final int b2 = endColor.getBlue();
		
		final Color[] result = new Color[count];
		for (int i = 0; i < count; i++) {
			final int r = getColor(i, r1, r2, count);
			final int g = getColor(i, g1, g2, count);
			final int b = getColor(i, b1, b2, count);
			
			result[i] = new Color(r, g, b);
		}
		return result;
	}
	
	private static int getColor(final int i, final int ref1, final int ref2, final int count) {
		// a single color has no interpolation range
		if (count == 1) {
			return ref1;
		}
		// Example: ref1=0, ref2=255, count=3 gives 0, round(127.5)=128 and 255; alpha is not
		// carried over.
		return Math.round(ref1 + (float) (i * (ref2 - ref1)) / (count - 1));
	}


	public static float[] generateDX(float fimin, float fimax, int levels) {
		float dfi = (fimax-fimin)/levels;
		float[] cval = new float[levels];
		// Levels sit at the centres of equal bins: fimin 0, fimax 10, levels 5 gives dfi 2 and
		// values 1, 3, 5, 7, 9. levels must be at least 1, or cval[0] throws.
		cval[0] = fimin+.5f*dfi;
		for (int i = 1;i<levels;i++)
		{
			cval[i]=cval[i-1]+dfi;
		}
		return cval;
	}

}
