/*
 * Checks that MP4Thread takes Annex-B H.264 access units through writeQueue and writes an MP4
 * whose boxes a reader can walk and whose tables match the input. The helpers build NAL units and
 * start-code streams. walk turns the written file into a flat list of box paths with payload
 * offsets, and at looks up one offset so the test can read fields at fixed positions. The calls
 * must come in order: initMP4Writer, then the queued frames, then WriteMP4, after which the queue
 * must be empty.
 */
package com.mp4.maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MP4Thread muxes Annex-B H.264 frames (key frames carrying SPS/PPS, and P frames) into an MP4
 * file; the file is read back box by box as an MP4 reader walks it.
 */
public class MP4ThreadTest {
	static final byte[] SPS = { 0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xD9, 0x00, (byte) 0xB0, 0x4B, 0x10 };
	static final byte[] PPS = { 0x68, (byte) 0xCE, 0x3C, (byte) 0x80 };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A NAL unit of the given header byte and payload length, payload free of zero bytes. */
	static byte[] nal(int header, int len) {
		byte[] b = new byte[len];
		b[0] = (byte) header;
		// Payload bytes stay within 0x10..0xEF, so no zero byte can form a start code inside a
		// NAL.
		for (int i = 1; i < len; i++)
			b[i] = (byte) (0x10 + (i * 7 + header) % 0xE0);
		return b;
	}

	static byte[] annexB(byte[]... nals) {
		ByteBuffer b = ByteBuffer.allocate(Arrays.stream(nals).mapToInt(n -> n.length + 4).sum());
		// putInt(1) writes the start code 00 00 00 01, so each NAL takes len + 4 bytes, as
		// allocated above.
		for (byte[] n : nals)
			b.putInt(1).put(n);
		return b.array();
	}

	/** Box type -> payload offsets found under the given range, depth first. */
	static void walk(byte[] f, int from, int to, String path, List<String> out) {
		int pos = from;
		while (pos < to) {
			// A box header is a 4-byte big-endian size followed by a 4-character type, so the
			// payload begins at pos + 8.
			int size = ByteBuffer.wrap(f, pos, 4).getInt();
			String type = new String(f, pos + 4, 4);
			assertTrue(path + type + " size " + size, size >= 8 && pos + size <= to);
			out.add(path + type + "@" + (pos + 8));
			// stsd and dref payloads start with 8 bytes (version/flags and entry count), and avc1
			// with 78 bytes of sample-entry fields, before their child boxes; -1 marks a box
			// without children.
			int skip = type.equals("stsd") ? 8 : type.equals("avc1") ? 78 : type.equals("dref") ? 8 : -1;
			if ("moov trak mdia minf dinf stbl".contains(type) || skip > 0)
				walk(f, pos + 8 + Math.max(skip, 0), pos + size, path + type + "/", out);
			pos += size;
		}
		// The children must exactly fill their parent; any other result means a wrong size.
		assertEquals(to, pos);
	}

	/**
	 * Returns the payload offset of the first box with exactly this path; the "@" keeps "stsd"
	 * from matching "stsd/avc1".
	 */
	static int at(List<String> boxes, String path) {
		for (String b : boxes)
			if (b.startsWith(path + "@"))
				return Integer.parseInt(b.substring(b.indexOf('@') + 1));
		throw new AssertionError("no box " + path + " in " + boxes);
	}

	@Test
	public void writesPlayableMp4FromKeyAndPFrames() throws Exception {
		MP4Thread t = new MP4Thread();
		t.initMP4Writer(352, 288, 10);
		byte[] idr = nal(0x65, 300), p1 = nal(0x41, 120), p2 = nal(0x41, 90);
		List<byte[]> frames = new ArrayList<byte[]>();
		frames.add(annexB(SPS, PPS, idr));
		frames.add(annexB(p1));
		frames.add(annexB(p2, nal(0x41, 40)));
		frames.add(annexB(SPS, PPS, nal(0x65, 200)));
		frames.add(annexB(p1));
		for (byte[] fr : frames)
			t.writeQueue(fr.clone());
		assertEquals(5, t.getMP4FrameSize());

		File out = tmp.newFile("clip.mp4");
		assertTrue(t.WriteMP4(out.getPath()));
		assertEquals(0, t.getMP4FrameSize());

		byte[] f = Files.readAllBytes(out.toPath());
		List<String> boxes = new ArrayList<String>();
		walk(f, 0, f.length, "", boxes);
		// The moov box is expected after mdat, so the sample offsets are known when it is written.
		assertTrue(boxes.toString(), boxes.get(0).startsWith("ftyp@") && boxes.get(1).startsWith("mdat@")
				&& boxes.get(2).startsWith("moov@"));
		String stbl = "moov/trak/mdia/minf/stbl/";
		ByteBuffer b = ByteBuffer.wrap(f);

		// avc1 sample entry: picture size, and avcC holding the SPS/PPS of the stream
		int avc1 = at(boxes, stbl + "stsd/avc1");
		// Width and height follow 6 reserved bytes, the data reference index and 16
		// predefined/reserved bytes.
		assertEquals(352, b.getShort(avc1 + 24));
		assertEquals(288, b.getShort(avc1 + 26));
		int avcC = at(boxes, stbl + "stsd/avc1/avcC");
		// avcC version 1, then profile and level copied from SPS[1] and SPS[3]; 0xFF means 4-byte
		// NAL lengths, and 0xE1 means one SPS.
		assertEquals(1, f[avcC]);
		assertEquals(0x42, f[avcC + 1]);
		assertEquals(0x1E, f[avcC + 3]);
		assertEquals(0xFF, f[avcC + 4] & 0xFF);
		assertEquals(0xE1, f[avcC + 5] & 0xFF);
		assertEquals(SPS.length, b.getShort(avcC + 6));
		assertArrayEquals(SPS, Arrays.copyOfRange(f, avcC + 8, avcC + 8 + SPS.length));
		int ppsAt = avcC + 8 + SPS.length;
		assertEquals(1, f[ppsAt]);
		assertEquals(PPS.length, b.getShort(ppsAt + 1));
		assertArrayEquals(PPS, Arrays.copyOfRange(f, ppsAt + 3, ppsAt + 3 + PPS.length));

		// timing: 5 samples of 1/10 s; the two key frames are the sync samples
		int stts = at(boxes, stbl + "stts");
		// One stts entry covers all 5 samples; 9000 ticks at the 90000 Hz timescale is 1/10 s.
		assertEquals(5, b.getInt(stts + 8));
		assertEquals(90000 / 10, b.getInt(stts + 12));
		int stss = at(boxes, stbl + "stss");
		// Sync samples are numbered from 1, so frames 0 and 3 become samples 1 and 4.
		assertEquals(2, b.getInt(stss + 4));
		assertEquals(1, b.getInt(stss + 8));
		assertEquals(4, b.getInt(stss + 12));
		int mdhd = at(boxes, "moov/trak/mdia/mdhd");
		// In a version-0 mdhd the duration sits at offset 16: 5 × 9000 = 45000.
		assertEquals(5 * 9000, b.getInt(mdhd + 16));

		// every sample is where stco/stsz say, each NAL prefixed by its big-endian length
		int stsz = at(boxes, stbl + "stsz");
		assertEquals(5, b.getInt(stsz + 8));
		int stco = at(boxes, stbl + "stco");
		// All samples sit in one chunk, which starts at the mdat payload.
		assertEquals(1, b.getInt(stco + 4));
		int offset = b.getInt(stco + 8);
		assertEquals(at(boxes, "mdat"), offset);
		for (int i = 0; i < 5; i++) {
			int size = b.getInt(stsz + 12 + 4 * i);
			// Each size equals the Annex-B length because every 4-byte start code is replaced by a
			// 4-byte length.
			assertEquals(frames.get(i).length, size);
			int end = offset + size;
			List<Integer> types = new ArrayList<Integer>();
			while (offset < end) {
				int len = b.getInt(offset);
				types.add(f[offset + 4] & 0x1F);
				offset += 4 + len;
			}
			assertEquals("sample " + i, end, offset);
			// Frames 0 and 3 hold SPS (7), PPS (8) and IDR (5); frame 2 holds two slices (1).
			assertEquals(i % 3 == 0 ? Arrays.asList(7, 8, 5) : i == 2 ? Arrays.asList(1, 1) : Arrays.asList(1), types);
		}
		// The first sample's first NAL, after its 4-byte length, is the SPS.
		int sps = at(boxes, "mdat") + 4;
		assertArrayEquals(SPS, Arrays.copyOfRange(f, sps, sps + SPS.length));
	}
}
