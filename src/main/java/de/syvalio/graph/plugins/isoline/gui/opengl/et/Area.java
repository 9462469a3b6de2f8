/*
 * Builds one outlined quadrilateral per used grid cell of an isoline collection and draws it with
 * legacy OpenGL. generateAreas averages cell values onto the (nx+1)×(ny+1) corner grid, scales
 * those heights into 0..1, then places each cell from the layout positions; compile draws one
 * instance.
 */
package de.syvalio.graph.plugins.isoline.gui.opengl.et;

import com.jogamp.opengl.GL2;

import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Has no equals or hashCode, so the HashSet in generateAreas keeps every instance separately.
 */
public class Area {

	/**
	 * Corners 1 to 4 run counterclockwise from (xstart, ystart); each z is the normalized height
	 * at that corner.
	 */
	private final float x1;
	private final float x2;
	private final float x3;
	private final float x4;
	private final float y1;
	private final float y2;
	private final float y3;
	private final float y4;
	private final float z1;
	private final float z2;
	private final float z3;
	private final float z4;

	private Area(final float x1, final float y1, final float x2, final float y2,
			final float x3, final float y3, final float x4, final float y4,
			final float z1, final float z2, final float z3, final float z4) {
		super();
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.x3 = x3;
		this.y3 = y3;
		this.x4 = x4;
		this.y4 = y4;
		this.z1 = z1;
		this.z2 = z2;
		this.z3 = z3;
		this.z4 = z4;
	}

	public static Set<Area> generateAreas(final IIsoLineCollection collection) {
		final int nx = collection.getNX();
		final int ny = collection.getNY();
		final Set<Area> areas = new HashSet<Area>(nx * ny);

		final List<Float> layoutx = collection.getLayoutX();
		final List<Float> layouty = collection.getLayoutY();
		final float[][] data = collection.getResultData();
		float nz;
		int usecount;
		final float[][] z = new float[nx + 1][ny + 1];
		// Each corner value is the mean of the up to four used cells touching it; a corner with no
		// used neighbour gets 0.
		for (int i = 0; i < nx + 1; i++) {
			for (int j = 0; j < ny + 1; j++) {
				usecount = 0;
				nz = 0;
				// Punkt i,j
				if (collection.isUsed(i, j)) {
					nz += data[i][j];
					usecount++;
				}
				if (collection.isUsed(i - 1, j)) {
					nz += data[i - 1][j];
					usecount++;
				}
				if (collection.isUsed(i - 1, j - 1)) {
					nz += data[i - 1][j - 1];
					usecount++;
				}
				if (collection.isUsed(i, j - 1)) {
					nz += data[i][j - 1];
					usecount++;
				}
				if (usecount > 0) {
					z[i][j] = nz / usecount;
				} else {
					z[i][j] = 0;
				}
			}
		}
		final float range = collection.getMaxValue() - collection
				.getDataMinValue();
		// A zero range gives f = 0, flattening all heights to 0 instead of dividing by zero.
		// Example: min 2, max 6 and corner 4 give (4 - 2) * 0.25 = 0.5.
		final float f = range != 0 ? 1f / range : 0f;
		for (int i = 0; i < nx + 1; i++) {
			for (int j = 0; j < ny + 1; j++) {
				z[i][j] = (z[i][j] - collection.getDataMinValue()) * f;
			}
		}

		// Layout entries act as end positions, not widths: each cell starts where the previous one
		// ended.
		final float f1 = collection.getXPercent() / collection.getXLength();
		final float f2 = collection.getYPercent() / collection.getYLength();
		float xstart = 0;
		float xende;
		float ystart;
		float yende;
		for (int i = 0; i < nx; i++) {
			xende = layoutx.get(i) * f1;
			ystart = 0;
			for (int j = 0; j < ny; j++) {
				yende = layouty.get(j) * f2;
				// Unused cells are skipped, but ystart still advances so later cells keep their
				// place.
				if (collection.isUsed(i, j)) {
					areas.add(new Area(xstart, ystart, xende, ystart, xende,
							yende, xstart, yende, z[i][j], z[i + 1][j],
							z[i + 1][j + 1], z[i][j + 1]));
				}
				ystart = yende;
			}
			xstart = xende;
		}

		return areas;
	}

	/**
	 * Needs a current GL context outside any other glBegin; the line loop closes corner 4 back to
	 * corner 1.
	 */
	public void compile(final GL2 gl) {
		gl.glBegin(GL2.GL_LINE_LOOP);
		gl.glVertex3f(x1, y1, z1);
		gl.glVertex3f(x2, y2, z2);
		gl.glVertex3f(x3, y3, z3);
		gl.glVertex3f(x4, y4, z4);
		gl.glEnd();
	}
}
