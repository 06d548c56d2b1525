/*
 * Checks the binary output of PgU3dLoader. A coloured and a textured grid are written with one
 * light and one camera, then read back block by block through the sizes each block declares. The
 * test checks that exactly the expected block types appear, that the two size fields near the
 * start agree with the parse, and that each 0xFFFFFF3B block's compressed faces decode to the fan
 * triangulation. Decoder is a small arithmetic decoder on the test side; the encoder round-trip
 * test drives it through every context branch.
 */
package jvx.loader;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.loader.PvDisplayOption;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PgU3dLoaderTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * parseBlocks fails on any type missing here, and testWriteScene requires the types written to
	 * equal this set exactly.
	 */
	private static final List<Integer> TYPES = Arrays.asList(0x00443355, 0xFFFFFF14, 0xFFFFFF15,
		0xFFFFFF21, 0xFFFFFF22, 0xFFFFFF23, 0xFFFFFF24, 0xFFFFFF31, 0xFFFFFF3B, 0xFFFFFF45,
		0xFFFFFF51, 0xFFFFFF52, 0xFFFFFF53, 0xFFFFFF54, 0xFFFFFF55, 0xFFFFFF5C);

	/** A 3x3 grid of vertices with four quads. */
	private static PgJvxSrc grid(String name) {
		PgJvxSrc src = new PgJvxSrc();
		src.setType(33);
		src.setName(name);
		PdVector[] v = new PdVector[9];
		PdVector[] n = new PdVector[9];
		PdVector[] t = new PdVector[9];
		for (int i=0; i<9; i++) {
			v[i] = new PdVector(i%3, i/3, 0.);
			n[i] = new PdVector(0., 0., 1.);
			// Texture coordinates i%3/2 and i/3/2 spread the grid over [0,1].
			t[i] = new PdVector(i%3/2., i/3/2.);
		}
		src.setVertices(v);
		src.setVertexNormals(n);
		src.setVertexTextures(t);
		src.setElements(new PiVector[] {new PiVector(0, 1, 4, 3), new PiVector(1, 2, 5, 4),
			new PiVector(3, 4, 7, 6), new PiVector(4, 5, 8, 7)});
		return src;
	}

	/** Face indices after the fan triangulation of the grid. */
	private static int[][] gridTriangles() {
		// Each quad (a,b,c,d) splits into a-b-c and a-c-d; quad (0,1,4,3) gives (0,1,4) and
		// (0,4,3).
		return new int[][] {{0,1,4}, {0,4,3}, {1,2,5}, {1,5,4}, {3,4,7}, {3,7,6}, {4,5,8}, {4,8,7}};
	}

	/**
	 * Export a coloured and a textured surface with a light and a camera; parse every block by its
	 * declared sizes and decode the compressed faces of each base mesh.
	 */
	@Test
	public void testWriteScene() throws Exception {
		PgJvxSrc coloured = grid("coloured");
		coloured.setElementColors(new Color[] {Color.red, Color.green, Color.blue, Color.yellow});
		coloured.setShowing(PgJvxSrc.SHOW_ELEMENT_COLORS, true);
		PgJvxSrc textured = grid("textured");
		File png = m_tmp.newFile("tex.png");
		// A real 4x2 PNG in the temporary folder gives the loader an image file to read.
		ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		textured.setTextureImageName(png.getPath());
		textured.setShowing(PgJvxSrc.SHOW_VERTEX_TEXTURE, true);

		PvDisplayOption dopt = new PvDisplayOption();
		dopt.addLight("sun", 1, new PdVector(0., 0., 10.), new PdVector(3), Color.white, 1.);
		dopt.addCamera(7, new PdVector(1., 1., 10.), new PdVector(1., 1., 0.), new PdVector(0., 1., 0.), 1.);
		dopt.setCurrentCamera(7);
		PgU3dLoader loader = new PgU3dLoader();
		loader.setDisplayOption(dopt);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(loader.write(out, new PgJvxSrc[] {coloured, textured}));
		// The rejected empty write adds no bytes, since the parse below ends exactly at the end of
		// out.
		assertFalse(loader.write(out, new PgJvxSrc[0]));

		ByteBuffer buf = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		List<int[]> blocks = new ArrayList<int[]>();
		parseBlocks(buf, buf.limit(), blocks);
		// Every byte belongs to some block, with nothing left over.
		assertEquals(buf.limit(), buf.position());
		HashSet<Integer> types = new HashSet<Integer>();
		for (int[] b : blocks)
			types.add(b[0]);
		assertEquals("all block types written", new HashSet<Integer>(TYPES), types);
		int declEnd = -1;
		for (int[] b : blocks)
			if (b[0] == 0xFFFFFF15)
				declEnd = b[1];
		// The int at byte 20 must equal the start of the 0xFFFFFF15 block.
		assertEquals("declaration size", declEnd, buf.getInt(20));
		assertEquals("file size", buf.limit(), buf.getLong(24));

		int numBase = 0;
		for (int[] b : blocks) {
			if (b[0] != 0xFFFFFF3B)
				continue;
			buf.position(b[1]+12);
			// Skips a short length, the name of that length and 4 more bytes.
			buf.position(buf.position()+2+buf.getShort()+4);
			int[] count = new int[6];
			for (int i=0; i<6; i++)
				count[i] = buf.getInt();
			// count[1] and count[2] entries take 12 bytes each, count[3] to count[5] entries 16
			// bytes each; the compressed words follow.
			buf.position(buf.position()+12*(count[1]+count[2])+16*(count[3]+count[4]+count[5]));
			// The block's data ends at start+12+data; the words run from here to that end.
			int[] words = new int[(b[1]+12+b[2]-buf.position())/4];
			// asIntBuffer starts at the current position and keeps the little-endian order.
			buf.asIntBuffer().get(words);
			Decoder dec = new Decoder(words);
			int[][] tri = gridTriangles();
			assertEquals(tri.length, count[0]);
			for (int f=0; f<count[0]; f++) {
				// Each face opens with a histogram-context symbol, which must decode to 0.
				assertEquals(0, dec.readCompressed(-1));
				for (int k=0; k<3; k++) {
					assertEquals(tri[f][k], dec.readCompressed(count[1]));
					assertEquals(tri[f][k], dec.readCompressed(count[2]));
					if (count[3] > 0)
						assertEquals(f, dec.readCompressed(count[3]));
					if (count[5] > 0)
						assertEquals(tri[f][k], dec.readCompressed(count[5]));
				}
			}
			numBase++;
		}
		assertEquals(2, numBase);
	}

	/**
	 * Read blocks by their declared sizes up to end, descending into modifier chains.
	 * Each entry holds type, start and data size.
	 */
	private static void parseBlocks(ByteBuffer buf, int end, List<int[]> blocks) {
		while (buf.position() < end) {
			int start = buf.position();
			int type = buf.getInt(), data = buf.getInt(), meta = buf.getInt();
			assertTrue("block type "+Integer.toHexString(type)+" at "+start, TYPES.contains(type));
			blocks.add(new int[] {type, start, data});
			// Data and metadata are each padded to a multiple of 4; for example, 13 data bytes
			// take 16.
			int next = start+12+(data+3)/4*4+(meta+3)/4*4;
			if (type == 0xFFFFFF14) {
				int nameLen = buf.getShort();
				// The length short and the name together are padded to 4 bytes, minus the 2
				// already read, plus 8. For a 5-byte name: (5+2+3)/4*4-2+8 = 14.
				buf.position(buf.position()+(nameLen+2+3)/4*4-2+8);
				int num = buf.getInt(), first = blocks.size();
				// The nested blocks lie inside this block's data, and their number must equal the
				// count read just before.
				parseBlocks(buf, start+12+data, blocks);
				assertEquals(num, blocks.size()-first);
			}
			assertTrue(next <= end);
			buf.position(next);
		}
	}

	/** Encoder branches: static contexts, values past the static range, escapes and halving. */
	@Test
	public void testEncoderRoundTrip() {
		encoder enc = new encoder();
		int[][] calls = new int[30000][];
		for (int i=0; i<calls.length; i++) {
			calls[i] = i%3 == 0 ? new int[] {-1, i%7 == 0 ? 70000+i : i%5}
				: i%3 == 1 ? new int[] {20000, i} : new int[] {10+i%100, i%(10+i%100)};
			enc.writeCompressedU32(calls[i][0], calls[i][1]);
		}
		enc.finalize();
		// finalize runs twice, and the data must still decode correctly afterwards.
		enc.finalize();
		Decoder dec = new Decoder(enc.getCompressedData());
		for (int i=0; i<calls.length; i++)
			assertEquals("value "+i, calls[i][1], dec.readCompressed(calls[i][0]));
	}

	/** Arithmetic decoder of ECMA-363 clause 10 for the contexts of a base mesh. */
	static class Decoder {
		int[] m_words;
		/**
		 * low, high and the code window are 16-bit values.
		 */
		int m_pos, m_low = 0, m_high = 0xFFFF, m_code;
		/**
		 * The histogram starts with only the escape symbol 0, with count 1.
		 */
		int[] m_hist = {1};

		Decoder(int[] words) {
			m_words = words;
			// Preloads the first 16 bits into the code window.
			for (int i=0; i<16; i++)
				m_code = m_code << 1 | bit();
		}
		int bit() {
			int p = m_pos++;
			// Bits are taken from the least significant end of each word; past the end they read
			// as 0.
			return p/32 < m_words.length ? m_words[p/32] >>> (p%32) & 1 : 0;
		}
		int readCompressed(int range) {
			if (range < 0) {
				int s = symbol(1);
				if (s > 0)
					return s-1;
				int v = readU32();
				// After an escape the raw value is counted as symbol v+1, so the next occurrence
				// of v is coded in the histogram.
				add(v+1);
				return v;
			}
			// Static context 0x400+range yields symbol s for the value s-1. A range of 20000 fails
			// the test, since 0x400+20000 >= 0x400+0x3FFF, and is read raw.
			return 0x400+range < 0x400+0x3FFF ? symbol(0x400+range)-1 : readU32();
		}
		int readU32() {
			int v = 0;
			for (int i=0; i<4; i++)
				v |= (Integer.reverse(symbol(0)-1) >>> 24) << 8*i;
			return v;
		}
		void add(int s) {
			if (s >= 0xFFFF)
				return;
			if (s >= m_hist.length)
				m_hist = Arrays.copyOf(m_hist, s+1);
			// Once the total reaches 0x1FFF every count is halved, and the escape count is raised
			// so it never drops to 0.
			if (Arrays.stream(m_hist).sum() >= 0x1FFF) {
				for (int i=0; i<m_hist.length; i++)
					m_hist[i] >>= 1;
				m_hist[0]++;
			}
			m_hist[s]++;
		}
		/** Context 0 is bytes, 1 the shading histogram, from 0x400 on static. */
		int symbol(int ctx) {
			int total = ctx == 0 ? 256 : ctx == 1 ? Arrays.stream(m_hist).sum() : ctx-0x400;
			long range = m_high+1-m_low;
			// Scales the code's place in [low, high] to a cumulative count below total.
			int target = (int)(((m_code-m_low+1)*(long)total-1)/range);
			// In the uniform contexts every symbol has frequency 1, so the target gives the symbol
			// directly.
			int s = target+1, cum = target, freq = 1;
			if (ctx == 1) {
				// Finds the symbol whose cumulative interval holds the target.
				for (s=0, cum=0; cum+m_hist[s] <= target; s++)
					cum += m_hist[s];
				freq = m_hist[s];
			}
			// high is computed first because it needs the old low.
			m_high = m_low-1+(int)(range*(cum+freq)/total);
			m_low = m_low+(int)(range*cum/total);
			// The symbol is counted only after decoding, which used the counts from before it.
			if (ctx == 1)
				add(s);
			for (;;) {
				if ((m_high & 0x8000) != (m_low & 0x8000)) {
					// The top bits differ: only when low has 01 and high has 10 in the top two
					// bits is the middle removed by subtracting 0x4000.
					if ((m_low & 0x4000) == 0 || (m_high & 0x4000) != 0)
						break;
					m_low -= 0x4000;
					m_high -= 0x4000;
					m_code -= 0x4000;
				}
				// Shifts out one settled bit and reads one new bit into the code.
				m_low = m_low << 1 & 0xFFFF;
				m_high = (m_high << 1 | 1) & 0xFFFF;
				m_code = (m_code << 1 | bit()) & 0xFFFF;
			}
			return s;
		}
	}
}
