/*
 * Computes Reed-Solomon check symbols over a GenericGF field. encode shifts the data polynomial,
 * divides it by a generator from buildGenerator, and writes the remainder into the tail of the
 * caller's array. Generators are cached in a list indexed by degree, so later calls reuse or
 * extend earlier ones.
 */
package com.norraVik.view.addStaff.QrUtil;

import java.util.ArrayList;
import java.util.List;

final class ReedSolomonEncoder {
    private final GenericGF field;
    private final List<GenericGFPoly> generators;

    public ReedSolomonEncoder(GenericGF field) {
        this.field = field;
        this.generators = new ArrayList<>();
        this.generators.add(new GenericGFPoly(field, new int[]{1}));
    }

    /**
     * Extends the cache from the last stored generator, multiplying in one degree-one factor per
     * missing degree with constant field.exp(d - 1 + generatorBase). Asking for degree 3 with only
     * degree 0 cached adds degrees 1, 2 and 3.
     */
    private GenericGFPoly buildGenerator(int degree) {
        if (degree >= this.generators.size()) {
            GenericGFPoly lastGenerator = this.generators.get(this.generators.size() - 1);

            for (int d = this.generators.size(); d <= degree; ++d) {
                GenericGFPoly nextGenerator = lastGenerator.multiply(new GenericGFPoly(this.field, new int[]{1, this.field.exp(d - 1 + this.field.getGeneratorBase())}));
                this.generators.add(nextGenerator);
                lastGenerator = nextGenerator;
            }
        }

        return this.generators.get(degree);
    }

    /**
     * toEncode holds the data symbols followed by ecBytes slots, and this method overwrites those
     * slots in place.
     */
    public void encode(int[] toEncode, int ecBytes) {
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        } else {
            int dataBytes = toEncode.length - ecBytes;
            if (dataBytes <= 0) {
                throw new IllegalArgumentException("No data bytes provided");
            } else {
                GenericGFPoly generator = this.buildGenerator(ecBytes);
                int[] infoCoefficients = new int[dataBytes];
                System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
                GenericGFPoly info = new GenericGFPoly(this.field, infoCoefficients);
                info = info.multiplyByMonomial(ecBytes, 1);
                GenericGFPoly remainder = info.divide(generator)[1];
                int[] coefficients = remainder.getCoefficients();
                // The remainder can have fewer than ecBytes coefficients, so the gap is
                // zero-filled first. For ecBytes 10 and a 9-coefficient remainder,
                // toEncode[dataBytes] becomes 0 and the remainder starts one slot later.
                int numZeroCoefficients = ecBytes - coefficients.length;

                for (int i = 0; i < numZeroCoefficients; ++i) {
                    toEncode[dataBytes + i] = 0;
                }

                System.arraycopy(coefficients, 0, toEncode, dataBytes + numZeroCoefficients, coefficients.length);
            }
        }
    }
}
