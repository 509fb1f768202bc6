package common.matrix;

import java.util.Arrays;

/**
 * Represents a 2D matrix of bits. x is the column position, and y is the row position.
 * The origin is at the top-left.
 *
 * <p>Internally the bits are represented in a 1-D array of 32-bit ints, and each row begins
 * with a new int.
 *
 * <p>The ordering of bits is row-major. Within each int, the least significant bits are used first,
 * meaning they represent lower x values.
 */
public final class BitMatrix implements Cloneable {
    public final int width;
    public final int height;
    public final int rowSize;
    public final int[] bits;

    public BitMatrix(int width, int height) {
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("Both dimensions must be greater than 0");
        }
        this.width = width;
        this.height = height;
        // Ceiling division: width 32 needs 1 int per row, width 33 needs 2.
        this.rowSize = (width + 32 - 1) / 32;
        this.bits = new int[rowSize * height];
    }

    /**
     * Keeps the given array itself, unchecked; its length must be rowSize * height.
     */
    public BitMatrix(int width, int height, int[] bits, int rowSize) {
        this.width = width;
        this.height = height;
        this.rowSize = rowSize;
        this.bits = bits;
    }

    @Override public String toString() {
        StringBuilder result = new StringBuilder((this.width + 1) * this.height);
        for (int y = 0, height = this.height; y < height; y++) {
            for (int x = 0, width = this.width; x < width; x++) {
                // x / 32 picks the int in the row and x & 0x1f the bit: x = 37, y = 2, rowSize 2
                // reads bit 5 of bits[5].
                result.append(((this.bits[(this.rowSize * y) + (x / 32)] >>> (x & 0x1f)) & 1) != 0 ? "X " : "  ");
            }

            result.append("\n");
        }
        return result.toString();
    }

    @SuppressWarnings("MethodDoesntCallSuperMethod") @Override public Object clone() {
        // Copies the bits so the clone and the original never share state.
        return new BitMatrix(this.width, this.height, this.bits.clone(), this.rowSize);
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof BitMatrix)) return false;

        BitMatrix other = (BitMatrix) o;
        return (this.width == other.width && this.height == other.height && this.rowSize == other.rowSize) &&
                    Arrays.equals(this.bits, other.bits);
    }

    @Override public int hashCode() {
        // Covers the same fields as equals, so equal matrices hash alike.
        int hash = 31 * (31 * (31 * width + width) + height) + rowSize;
        hash = (31 * hash) + Arrays.hashCode(bits);
        return hash;
    }
}
