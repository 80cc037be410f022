/*
 * Pairs an alignment's float matrix with an RsException; the aligner's callers fill exactly one,
 * leaving the other null.
 */
package com.lansaren.android.module.algorithm.galois;

import com.lansaren.android.model.RsException;

public class AlignResultModel {
    public AlignResultModel(float[] matrix, RsException error) {
        this.matrix = matrix;
        this.error = error;
    }

    public float[] matrix = null;
    public RsException error = null;
}
