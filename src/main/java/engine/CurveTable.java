/*
 * Keeps static, lazily filled tables of forward and inverse PatchSurface transforms for 4 rows and
 * 6 levels, shared by every instance. The first constructor allocates the tables. resetEntry
 * installs a base transform for a row and clears the computed flags. compute later builds an entry
 * on demand: it copies the base and, for levels above 0, composes a shift scaled by 2 to the
 * level, then inverts it. Each instance keeps only a scratch point: setPoint maps a point through
 * the inverse into scratch, and getPoint maps scratch through the forward transform.
 */
package engine;

// Lazily built tables of forward and inverse PatchSurface transforms,
// indexed by row (0..3) and level (0..5).

public class CurveTable {
	static PatchSurface[] rows; // base transform per row
	static int[][] computed; // 1 once the entry [row][level] is computed
	static PatchSurface[][] forward; // forward transforms
	static PatchSurface[][] inverse; // inverse transforms
	static boolean powersPending = true; // powers table still to be filled
	static int[] powers = new int[12]; // Power of 2 table
	/**
	 * Guards the one-time allocation of the shared tables in the constructor.
	 */
	static boolean firstInit = true;
	
	/**
	 * Point in pre-transform space, written by setPoint and read by getPoint.
	 */
	int[] scratch;

	CurveTable() {
		boolean flag = PatchSurface.debugFlag;
		if (firstInit) {
			firstInit = false;

			rows = new PatchSurface[4]; // Construct row table
			computed = new int[4][6]; // Construct flag table
			forward = new PatchSurface[4][6]; // Construct forward table
			inverse = new PatchSurface[4][6]; // Construct inverse table

			int i = 0;
			int j = 0;

			i = 0;
			while (i < 4) {
				rows[i] = new PatchSurface();

				j = 0;
				while (j < 6) {
					forward[i][j] = new PatchSurface();
					inverse[i][j] = new PatchSurface();
					j++;
					if (flag)
						break;
				}

				i++;
				if (flag)
					break;
			}
			powers = new int[12];
		}
		scratch = new int[2];
	}

	/**
	 * Copies the level-0 transform of the row, building it first if needed.
	 */
	static void selectRow(int row, PatchSurface forwardTable) {
		compute(row, 0);
		forwardTable.copyFrom(forward[row][0]);
	}

	static void resetEntry(int i, PatchSurface matrix) {
		boolean flag = PatchSurface.debugFlag;
		rows[i].copyFrom(matrix); // Copy matrix

		int k = 0;
		clearAll: {
		// Resetting row 0 clears the computed flags of all four rows; any other row clears only
		// its own six levels.
		if (i == 0) {
			int j = 0;

			j = 0;
			while (j < 4) {
				k = 0;
				while (k < 6) {
					computed[j][k] = 0;
					k++;
					if (flag)
						break;
				}

				j++;
				if (flag)
					break clearAll;
			}

			// Return after the full clear so the single-row clear below is skipped.
			return;
		}
		}
		k = 0;
		while (k < 6) {
			computed[i][k] = 0;
			k++;
			if (flag)
				break;
		}

	}

	static void compute(int i, int j) {
		boolean flag = PatchSurface.debugFlag;
		if (computed[i][j] == 0) {
			// Flag is set first; the entry stays cached until resetEntry clears it.
			computed[i][j] = 1;
			forward[i][j].copyFrom(rows[i]); // Copy matrix

			if (j > 0) {
				PatchSurface shift = new PatchSurface();
				Vector2[] controls = new Vector2[6];
				int k = 0;

				k = 0;
				while (k < 6) {
					controls[k] = new Vector2();
					k++;
					if (flag)
						break;
				}

				int power = powerOfTwo(j);
				// With level 2 the power is 4, giving (3, -8) here and (1, 4) for controls[2].
				controls[0] = Vector2.create(power - 1, -2 * power);// Compute control points
				controls[1].set(controls[0]);
				controls[2] = Vector2.create(1L, power);
				controls[5].set(controls[2]);
				controls[3].set(Vector2.DEFAULT);
				controls[4].set(controls[3]);
				shift.setControls(controls);
				forward[i][j].compose(shift);
			}
			// Coefficients are computed on the forward transform before it is inverted, and again
			// on the inverse.
			forward[i][j].computeCoefficients();
			inverse[i][j].invert(forward[i][j]);
			inverse[i][j].computeCoefficients();
		}
	}

	static int powerOfTwo(int n) {
		boolean flag = PatchSurface.debugFlag;
		// Fills 1, 2, 4 … 2048 once; n must lie in 0..11, and compute passes at most 5, giving 32.
		if (powersPending) {
			powers[0] = 1; // Fill in table
			int i = 1;
			i = 1;
			while (i < 12) {
				powers[i] = powers[i - 1] << 1;
				i++;
				if (flag)
					break;
			}

			powersPending = false;
		}
		return powers[n];
	}

	void setPoint(int inLevel, int inRow, int inX, int inY) {
		// Set point

		if (inRow == 0 && inLevel == 0) {
			scratch[0] = inX;
			scratch[1] = inY;
			if (!PatchSurface.debugFlag)
				return;
		}

		compute(inRow, inLevel);
		inverse[inRow][inLevel].mapPoint(inX, inY, scratch);
	}

	void getPoint(int inLevel, int inRow, int[] outPt) {

		if (inRow == 0 && inLevel == 0) {
			outPt[0] = scratch[0];
			outPt[1] = scratch[1];
			if (!PatchSurface.debugFlag)
				return;
		}

		compute(inRow, inLevel);
		forward[inRow][inLevel].mapPoint(scratch[0], scratch[1], outPt);
	}

	void getPointRounded(int inLevel, int inRow, int[] outPt) {
		int[] outPt2 = new int[2];
		getPoint(inLevel, inRow, outPt2);
		// Values carry 8 fraction bits; adding 128 before the shift rounds halves up, e.g. 384
		// gives 2 and 383 gives 1.
		outPt[0] = (outPt2[0] + (1 << 7)) >> 8; // Round to integral
		outPt[1] = (outPt2[1] + (1 << 7)) >> 8; // Round to integral
	}

	/**
	 * Copies the forward transform for the level and row, building it on demand.
	 */
	static void loadForward(int inLevel, int inRow, PatchSurface matrix) {
		compute(inRow, inLevel);
		matrix.copyFrom(forward[inRow][inLevel]); // Copy matrix
	}

	/**
	 * Copies the inverse transform for the level and row, building it on demand.
	 */
	static void loadInverse(int inLevel, int inRow, PatchSurface matrix) {
		compute(inRow, inLevel);
		matrix.copyFrom(inverse[inRow][inLevel]); // Copy matrix
	}

}
