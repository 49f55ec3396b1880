package app.bits;

import util.ByteSource;

import java.util.NoSuchElementException;

/**
 * A {@link sequence.PrimitiveSource} that reads 8-bit, 16-bit or packed 4-bit values from a byte
 * source. It is also used as a queue of longs.
 */
public final class PackedIterator implements sequence.PrimitiveSource {
  /**
   * The width is a bit count: 8 reads unsigned bytes, 16 reads unsigned shorts, and any other
   * value reads nibbles. As a queue, the wrapped object is a long array.
   */
  public int width;
  public Object wrapped;
  public int lastValue;

  /** {@inheritDoc} */
  @Override
  public int readNext() {
    var i = (ByteSource) this.wrapped;
    return switch (this.width) {
      case Byte.SIZE -> i.readUnsignedByte();
      case Short.SIZE -> i.readUnsignedShort();
      default -> {
        // Two values per byte: high nibble first, then the low nibble of the same byte.
        if (phase++ % 2 == 0) {
          // Caches the whole byte for the next call. For example, byte 0xA7 yields 0xA and then
          // 0x7.
          yield ((lastValue = i.readUnsignedByte()) & 0xF0) >> 4;
        }
        yield lastValue & 0xF;
      }
    };
  }

  /**
   * The element count (or the queue head), and the read counter (or the queue size).
   */
  public int position = 0, phase = 0;

  /** {@inheritDoc} */
  @Override
  public int count() {
    return position;
  }

  /** {@inheritDoc} */
  @Override
  public int fixedSize() {
    return -1;
  }

  public long removeFirst() {
    // The phase field counts the queued elements, so an empty queue throws.
    if (this.phase == 0) throw new NoSuchElementException();
    final long[] samples = (long[]) this.wrapped;
    long d = samples[this.position];
    // Parsed as lastValue & (position + 1), so lastValue acts as the index mask. With mask 7,
    // position 7 wraps to 0. This wraps correctly only when lastValue + 1 is a power of two.
    this.position = this.lastValue & this.position + 1;
    --this.phase;
    return d;
  }
}
