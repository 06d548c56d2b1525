/*
 * Turns a sequence of integer values into the compressed bit stream of a U3D base mesh. Callers
 * call writeCompressedU32 once per value in stream order, then finalize, then getCompressedData.
 * The registers low and high and the pending underflow count carry over from one symbol to the
 * next, so values must be written in the order they are to be decoded. writeSymbol narrows the
 * interval and emits the settled bits through writeBit, which grows m_data as needed. The shading
 * histogram is the only other state shared between values.
 */
package jvx.loader;

import java.util.Arrays;

/**
 * Bit encoder of ECMA-363 (U3D), clause 10, for the compressed values of a base mesh. An
 * arithmetic coder with 16-bit registers low and high writes its bits into 32-bit words, stream
 * bit 0 being the lowest bit of word 0. A value v is coded as the symbol v+1 of a context:
 * <ul>
 * <li>static context 0x400+n: the values 0..n-1 are equally likely,</li>
 * <li>the dynamic context of the shading ID: a histogram of the symbols written so far, where an
 * unknown value is coded as the escape symbol 0, then written uncompressed and added,</li>
 * <li>contexts from 0x400+0x3FFF on: the value is written uncompressed.</li>
 * </ul>
 * An uncompressed U32 is coded as four bytes, lowest first, each with its bits reversed and all
 * 256 values equally likely (Context8).
 */
class encoder {
	/** Context of uncompressed bytes. */
	private static final int	CONTEXT8		= 0;
	/** Dynamic context of the shading ID of a base mesh face. */
	private static final int	CONTEXT_SHADING	= 1;
	/** First static context. */
	private static final int	STATIC_FULL		= 0x400;
	/** Contexts from here on are written uncompressed. */
	private static final int	MAX_RANGE		= STATIC_FULL + 0x3FFF;
	/** Total count of a histogram at which all counts are halved. */
	private static final int	ELEPHANT		= 0x1FFF;
	/** Symbols from here on are never added to a histogram. */
	private static final int	MAX_SYMBOL		= 0xFFFF;
	private static final int	HALF			= 0x8000;
	private static final int	QUARTER			= 0x4000;

	private int			m_low		= 0;
	/**
	 * low and high hold a 16-bit interval with high inclusive, so the full range starts as
	 * 0..0xFFFF.
	 */
	private int			m_high		= 0xFFFF;
	/**
	 * Number of deferred bits; they are written, inverted, right after the next settled bit.
	 */
	private int			m_underflow	= 0;
	/** Symbol counts of the shading context, escape symbol 0 starting with 1. */
	private int[]		m_shadingCount	= {1};
	private int[]		m_data		= new int[16];
	private int			m_numBits	= 0;
	private boolean		m_bCompressed;
	private boolean		m_bFinalized;

	/**
	 * Writes a value compressed.
	 * @param range	number n of values of the static context 0x400+n, or -1 for the shading ID
	 */
	public void writeCompressedU32(int range, int value) {
		m_bCompressed = true;
		// A range of 5 selects context 0x405, where the values 0..4 are the symbols 1..5, each
		// with probability 1/5.
		int context = range < 0 ? CONTEXT_SHADING : STATIC_FULL+range;
		// A range of 0x3FFF or more reaches MAX_RANGE, and the value is then coded only byte by
		// byte through writeU32.
		if (context < MAX_RANGE) {
			// On an escape, the literal value follows and is then counted, so the next equal value
			// is coded from the histogram without escaping.
			if (writeSymbol(context, value+1)) {
				writeU32(value);
				addSymbol(context, value+1);
			}
		} else
			writeU32(value);
	}

	/**
	 * Flushes the coder by writing an uncompressed zero U32, as the ECMA-363 writer does. Later
	 * calls do nothing.
	 */
	public void finalize() {
		if (m_bFinalized)
			return;
		m_bFinalized = true;
		// Only a coder that has coded a value writes the flush word; an unused coder yields no
		// words at all.
		if (m_bCompressed)
			writeU32(0);
	}

	/** Written bits as 32-bit words, the last one filled up with zeros. */
	public int[] getCompressedData() {
		// (m_numBits+31)/32 rounds up: 33 bits give 2 words, and zero bits give an empty array.
		return Arrays.copyOf(m_data, (m_numBits+31)/32);
	}

	/** Writes four uncompressed bytes, lowest first. */
	private void writeU32(int value) {
		for (int i=0; i<4; i++)
			writeSymbol(CONTEXT8, (Integer.reverse(value >>> 8*i) >>> 24)+1);
	}

	/**
	 * Narrows the coder interval to the symbol and writes the bits that are settled.
	 * @return true if the symbol is not in the histogram and the escape symbol was written instead
	 */
	private boolean writeSymbol(int context, int symbol) {
		int total, cum, freq;
		if (context == CONTEXT_SHADING) {
			// A symbol that is unseen or has a zero count is replaced by the escape symbol 0, and
			// the method then returns true.
			if (symbol >= m_shadingCount.length || m_shadingCount[symbol] == 0)
				symbol = 0;
			freq = m_shadingCount[symbol];
			cum = 0;
			// cum is the count of all symbols before this one and total is the count of all
			// symbols, so the symbol occupies [cum, cum+freq) out of total.
			for (int i=0; i<symbol; i++)
				cum += m_shadingCount[i];
			total = cum;
			for (int i=symbol; i<m_shadingCount.length; i++)
				total += m_shadingCount[i];
		} else {
			// Static contexts code symbol s as slot s-1 of width 1: in context 0x405, symbol 3
			// gives cum 2, freq 1 and total 5.
			total = context == CONTEXT8 ? 256 : context-STATIC_FULL;
			cum = symbol-1;
			freq = 1;
		}
		// long keeps the product of range and cumulative count from overflowing.
		long range = m_high+1-m_low;
		// High is computed before low because both need the old m_low. With low 0, high 0xFFFF,
		// total 5 and cum 2, range is 65536, high becomes 196608/5-1 = 39320 and low becomes
		// 131072/5 = 26214.
		m_high = m_low-1+(int)(range*(cum+freq)/total);
		m_low = m_low+(int)(range*cum/total);
		if (context == CONTEXT_SHADING)
			addSymbol(context, symbol);

		// Shift out the bits in which low and high agree, each followed by the pending underflow
		// bits, which are its opposite.
		while ((m_high & HALF) == (m_low & HALF)) {
			// Low and high agree in bit 15, so that top bit of low is the settled output bit.
			int bit = m_low >> 15;
			writeBit(bit);
			for (; m_underflow>0; m_underflow--)
				writeBit(1-bit);
			// The shift fills high with a 1 and low with a 0, so high stays the inclusive upper
			// end.
			m_high = ((m_high << 1) | 1) & 0xFFFF;
			m_low = (m_low << 1) & 0xFFFF;
		}
		// Underflow: low and high differ in the first bit only and straddle the middle.
		while ((m_high & QUARTER) == 0 && (m_low & QUARTER) != 0) {
			// The interval is doubled around the middle: the second bit is dropped, and the top
			// bit is set again in high and cleared in low.
			m_high = ((m_high << 1) & 0xFFFF) | HALF | 1;
			m_low = (m_low << 1) & (HALF-1);
			m_underflow++;
		}
		return symbol == 0;
	}

	/** Counts a symbol in the histogram of the shading context, halving all counts when full. */
	private void addSymbol(int context, int symbol) {
		// Static contexts and Context8 keep no histogram.
		if (context != CONTEXT_SHADING || symbol >= MAX_SYMBOL)
			return;
		if (symbol >= m_shadingCount.length)
			m_shadingCount = Arrays.copyOf(m_shadingCount, symbol+1);
		int total = 0;
		for (int i=0; i<m_shadingCount.length; i++)
			total += m_shadingCount[i];
		// Halving when the total reaches ELEPHANT keeps the total within the 16-bit interval. The
		// escape count is raised afterwards so that escape keeps a nonzero frequency even if
		// halving turned its count from 1 into 0.
		if (total >= ELEPHANT) {
			for (int i=0; i<m_shadingCount.length; i++)
				m_shadingCount[i] >>= 1;
			m_shadingCount[0]++;
		}
		m_shadingCount[symbol]++;
	}

	private void writeBit(int bit) {
		if (m_numBits == 32*m_data.length)
			m_data = Arrays.copyOf(m_data, 2*m_data.length);
		// Bit n goes into word n/32 at position n%32, lowest bit first; words start at zero, so
		// the OR only has to set the 1 bits.
		m_data[m_numBits >> 5] |= bit << (m_numBits & 31);
		m_numBits++;
	}
}
