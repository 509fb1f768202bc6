/*
 * Negation, doubling, tripling and addition for a prime-field curve point in Jacobian form (X, Y
 * and a Z array), with each coordinate held as a FieldElement224 of seven int words and arithmetic
 * done by the Logger2 square, multiply and subtract helpers. twicePlus and threeTimes are built
 * from twice and add. add falls back to twice when both inputs turn out to be the same point.
 * Infinity and points with y zero are settled before any word arithmetic.
 */
package app.crypto.jacobian;

import logging.Logger2;
import ecc.Curve;
import ecc.CurvePoint;
import ecc.FieldElement;

public final class JacobianPoint extends CurvePoint.PrimeFieldPoint {

    public JacobianPoint(Curve curve, FieldElement x, FieldElement y) {
        super(curve, x, y);
    }

    public JacobianPoint(Curve curve, FieldElement x, FieldElement y, FieldElement[] zs) {
        super(curve, x, y, zs);
    }

    @Override
    public final CurvePoint negate() {
        if (isInfinity()) {
            return this;
        }
        // Negation flips only Y; X and the Z array are passed on as they are.
        return new JacobianPoint(this.curve, this.x, this.y.negated(), this.zs);
    }

    @Override
    public final CurvePoint twice() {
        if (isInfinity()) {
            return this;
        }

        // The casts require this point's coordinates to be FieldElement224; any other field
        // element type throws ClassCastException here.
        FieldElement224 y1 = (FieldElement224) y;
        // A point with y zero has order two, so its double is the point at infinity; the new Z
        // below is built from y1 and z1.
        if (y1.isZero()) {
            return curve.getInfinity();
        }

        FieldElement224 x1 = (FieldElement224) x;
        FieldElement224 z1 = (FieldElement224) zs[0];

        // t1 = y², t2 = t1² = y⁴, t3 starts as x² and t4 as y²·x; these feed the new coordinates.
        int[] t1 = new int[7];
        Logger2.square(y1.value, t1);

        int[] t2 = new int[7];
        Logger2.square(t1, t2);

        int[] t3 = new int[7];
        Logger2.square(x1.value, t3);
        Logger2.reduce32(androidx.fragment.app.o.o(t3, t3, t3), t3);

        int[] t4 = new int[7];
        Logger2.multiply(t1, x1.value, t4);
        Logger2.reduce32(androidx.fragment.app.o.H2(7, t4), t4);

        int[] t5 = new int[7];
        Logger2.reduce32(androidx.fragment.app.o.I2(7, t2, t5), t5);

        // newX, newY and newZ are created on t2, t4 and t3 before those arrays are rewritten in
        // the following lines.
        FieldElement newX = new FieldElement224(t2);
        Logger2.square(t3, t2);
        Logger2.subtract(t2, t4, t2);
        Logger2.subtract(t2, t4, t2);

        FieldElement newY = new FieldElement224(t4);
        Logger2.subtract(t4, t2, t4);
        Logger2.multiply(t4, t3, t4);
        Logger2.subtract(t4, t5, t4);

        FieldElement newZ = new FieldElement224(t3);
        if (androidx.fragment.app.o.G2(7, 0, y1.value, t3) != 0 || (t3[6] == -1 && androidx.fragment.app.o.b1(t3, Logger2.PRIME))) {
            androidx.fragment.app.o.j(7, 6803, t3);
        }

        // With Z1 equal to one the multiply would leave t3 unchanged, so it is skipped.
        if (!z1.isOne()) {
            Logger2.multiply(t3, z1.value, t3);
        }

        return new JacobianPoint(curve, newX, newY, new FieldElement[] { newZ });
    }

    @Override
    public final CurvePoint twicePlus(CurvePoint other) {
        // P doubled plus P itself is 3P, so threeTimes handles it.
        if (this == other) {
            return threeTimes();
        }
        if (isInfinity()) {
            return other;
        }
        if (other.isInfinity()) {
            return twice();
        }

        FieldElement y1 = this.y;
        // y zero means 2P is infinity, so 2P + other is just other.
        if (y1.isZero()) {
            return other;
        }

        return twice().add(other);
    }

    @Override
    public final CurvePoint threeTimes() {
        // For infinity or an order-two point, 3P equals P, so this is returned unchanged.
        if (isInfinity() || this.y.isZero()) {
            return this;
        }
        return twice().add(this);
    }

    @Override
    public final CurvePoint add(CurvePoint other) {
        if (isInfinity()) {
            return other;
        }
        if (other.isInfinity()) {
            return this;
        }

        // Reference equality only; equal coordinates held in separate objects go on to the general
        // path and reach twice when both differences below are zero.
        if (this == other) {
            return twice();
        }

        FieldElement224 x1 = (FieldElement224) this.x;
        FieldElement224 y1 = (FieldElement224) this.y;
        FieldElement224 x2 = (FieldElement224) other.x;
        // other's Y and first Z come through getRawY and getFirstZ and must also be
        // FieldElement224.
        FieldElement224 y2 = (FieldElement224) other.getRawY();
        FieldElement224 z1 = (FieldElement224) this.zs[0];
        FieldElement224 z2 = (FieldElement224) other.getFirstZ();

        // t1 is double width, it receives a full product before reduction
        int[] t1 = new int[14];
        int[] t2 = new int[7];
        int[] t3 = new int[7];
        int[] t4 = new int[7];

        // Brings other to this point's scale: U2 = X2·Z1², S2 = Y2·Z1³; when Z1 is one these are
        // simply X2 and Y2, saving four multiplications.
        boolean z1_one = z1.isOne();
        int[] u2;
        int[] s2;
        if (z1_one) {
            u2 = x2.value;
            s2 = y2.value;
        } else {
            Logger2.square(z1.value, t3);
            Logger2.multiply(t3, x2.value, t2);
            Logger2.multiply(t3, z1.value, t3);
            Logger2.multiply(t3, y2.value, t3);
            u2 = t2;
            s2 = t3;
        }

        // Likewise U1 = X1·Z2² and S1 = Y1·Z2³, kept in t1 and t4 unless Z2 is one.
        boolean z2_one = z2.isOne();
        int[] u1;
        int[] s1;
        if (z2_one) {
            u1 = x1.value;
            s1 = y1.value;
        } else {
            Logger2.square(z2.value, t4);
            Logger2.multiply(t4, x1.value, t1);
            Logger2.multiply(t4, z2.value, t4);
            Logger2.multiply(t4, y1.value, t4);
            u1 = t1;
            s1 = t4;
        }

        int[] u = new int[7];
        Logger2.subtract(u1, u2, u);
        int[] s = new int[7];
        Logger2.subtract(s1, s2, s);

        // u = U1 − U2 and s = S1 − S2; u zero means equal x, so s zero too means the same point
        // (double it), otherwise the points are negatives and sum to infinity.
        if (androidx.fragment.app.o.C1(u)) {
            if (androidx.fragment.app.o.C1(s)) {
                return twice();
            }
            return curve.getInfinity();
        }

        // t3 = u², v = u³, then t3 = u²·U1; the new X and Y are derived from these.
        Logger2.square(u, t3);
        int[] v = new int[7];
        Logger2.multiply(t3, u, v);
        Logger2.multiply(t3, u1, t3);

        // N ORs all seven words of v; e.g. v all zero gives N = 0, ((0 >>> 1) | 0) − 1 = −1,
        // shifted right by 31 is −1, so the first branch is taken.
        int N = 0;
        for (int i = 0; i < 7; i++) {
            N |= v[i];
        }
        int[] prime = Logger2.PRIME;
        // the shifted expression is non-zero exactly when every word of v is zero
        if (((N >>> 1) | (N & 1)) - 1 >> 31 != 0) {
            androidx.fragment.app.o.d3(prime, prime, v);
        } else {
            androidx.fragment.app.o.d3(prime, v, v);
        }
        androidx.fragment.app.o.h2(s1, v, t1);

        Logger2.reduce32(androidx.fragment.app.o.o(t3, t3, v), v);
        FieldElement newX = new FieldElement224(t4);
        Logger2.square(s, t4);
        Logger2.subtract(t4, v, t4);
        FieldElement newY = new FieldElement224(v);
        Logger2.subtract(t3, t4, v);
        if ((androidx.fragment.app.o.m2(v, s, t1) != 0
                || t1[13] == -1 && androidx.fragment.app.o.X0(14, t1, Logger2.PRIME_EXT))
                && androidx.fragment.app.o.t(9, Logger2.PRIME_EXT_INV, t1) != 0) {
            androidx.fragment.app.o.f1(14, 9, t1);
        }
        Logger2.reduce(t1, v);

        // The new Z is u·Z1·Z2, each factor skipped when it is one.
        FieldElement newZ = new FieldElement224(u);
        if (!z1_one) {
            Logger2.multiply(u, z1.value, u);
        }
        if (!z2_one) {
            Logger2.multiply(u, z2.value, u);
        }

        return new JacobianPoint(curve, newX, newY, new FieldElement[] { newZ });
    }
}
