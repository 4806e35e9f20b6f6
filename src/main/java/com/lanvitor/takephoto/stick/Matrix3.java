package com.lanvitor.takephoto.stick;

/**
 * A 3x3 matrix in android.graphics.Matrix value order, for inverting the picture matrix.
 */
public class Matrix3 {
    private final float[] mValues;

    public Matrix3(float[] values) {
        mValues = values.clone();
    }

    public float[] getValues() {
        return mValues.clone();
    }

    /**
     * The inverse (adjugate over determinant); a singular matrix gives the identity.
     */
    public Matrix3 inverseMatrix() {
        // A copy of the values, so the inverse never writes to this matrix's own array.
        float[] m = mValues;
        // Cofactor expansion along the first row. Only an exact zero counts as singular.
        float det = m[0] * (m[4] * m[8] - m[5] * m[7]) - m[1] * (m[3] * m[8] - m[5] * m[6]) + m[2] * (m[3] * m[7] - m[4] * m[6]);
        if (det == 0) {
            return new Matrix3(new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1});
        }
        // Each entry is a transposed cofactor divided by det. For a scale of 2, {2,0,0, 0,2,0,
        // 0,0,1}, det is 4 and this gives {0.5,0,0, 0,0.5,0, 0,0,1}.
        float[] inv = {
                (m[4] * m[8] - m[5] * m[7]) / det, (m[2] * m[7] - m[1] * m[8]) / det, (m[1] * m[5] - m[2] * m[4]) / det,
                (m[5] * m[6] - m[3] * m[8]) / det, (m[0] * m[8] - m[2] * m[6]) / det, (m[2] * m[3] - m[0] * m[5]) / det,
                (m[3] * m[7] - m[4] * m[6]) / det, (m[1] * m[6] - m[0] * m[7]) / det, (m[0] * m[4] - m[1] * m[3]) / det};
        return new Matrix3(inv);
    }
}
