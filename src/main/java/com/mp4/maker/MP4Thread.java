/*
 * Buffers raw H.264 frames whose NAL units begin with 00 00 00 01 and writes them as one MP4 file.
 * Callers set size and rate with initMP4Writer, queue frames with writeQueue, then call WriteMP4.
 * writeQueue sends frames to getOneFrame or getPFrame, which rewrite each start code in place into
 * a length from OWSPUtil.LittleEdition. getOneFrame also saves the SPS and PPS that WriteMP4
 * passes to MP4Chunk before the frames.
 */
package com.mp4.maker;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Vector;

/*=====================================================
说明：        压缩封装mp4
=====================================================*/
public class MP4Thread {
	final static public int CHUNK_SIZE = 2 * 1024 * 1024;
	final static public short MAX_GOP_SIZE = 500;
	public static boolean isH264 = true;
	public MP4Chunk _mp4Chunk;
	byte[] DesInfo;
	public int width = 352;
	public int height = 288;
	public int FPS = 5;
	public Vector<SourceFrame> frameQueueVector = new Vector<SourceFrame>();
	byte[] SPS, PPS;

	public void initMP4Writer(int Width, int Height, int fps) {
		width = Width;
		height = Height;
		FPS = fps;
	}

	/**
	 * 将裸码流的帧放入数组中
	 */
	public void writeQueue(byte[] oData) {
		// getFirstNalu gives the offset of the first start code, so the byte at i + 4 is a NAL
		// header whose low five bits are its type. In H.264, 5 is an IDR slice, 6 SEI, 7 SPS and 8
		// PPS.
		SourceFrame frame = new SourceFrame();
		int i = OWSPUtil.getFirstNalu(oData);
		int type = (0x1f) & (oData[i + 4]);
		boolean bi_Frame = (type == 5) | (type == 6) | (type == 7) | (type == 8);
		if (bi_Frame) {
			// 关键帧
			frame.type = 0;
			frame.iData = getOneFrame(oData, i, oData.length);
			frameQueueVector.add(frame);
		} else {
			// p帧
			frame.type = 1;
			frame.iData = getPFrame(oData, oData.length);
			frameQueueVector.add(frame);
		}
	}

	public int GetFrameVecotrChunkSize() {
		int VecotrChunkSize = 0;
		SourceFrame frame;
		for (int i = 0; i < frameQueueVector.size(); i++) {
			frame = frameQueueVector.get(i);
			VecotrChunkSize += frame.iData.length;
		}
		return VecotrChunkSize;
	}

	public boolean WriteMP4(String filename) {
		boolean written = false;
		_mp4Chunk = new MP4Chunk(frameQueueVector.size(),
				GetFrameVecotrChunkSize() + 100 * 1024);
		_mp4Chunk.initWriter(FPS, width, height);
		// With an empty queue nothing is written and false is returned.
		if (frameQueueVector.size() != 0) {
			_mp4Chunk.startWrite(frameQueueVector.size());
			if (isH264)
				_mp4Chunk.setSPSandPPS(SPS, PPS);
			else
				_mp4Chunk.setDesInfo(DesInfo);
			SourceFrame shFrame;
			for (int i = 0; i < frameQueueVector.size(); i++) {
				shFrame = frameQueueVector.get(i);
				_mp4Chunk.writeChunk(0, shFrame.iData, shFrame.iData.length);
			}
			_mp4Chunk.endWrite();
			written = true;
			try {
				DataOutputStream dos = new DataOutputStream(
						new FileOutputStream(filename));
				// getMP4File and getMP4FileSize read _mp4Chunk, which is set above and nulled
				// below.
				dos.write(getMP4File(), 0, getMP4FileSize());
				dos.flush();
				dos.close();
				// Frames are dropped only once the file has been written.
				frameQueueVector.clear();
			} catch (Exception e) {
				// On failure the queue is kept, so a later call can write the same frames.
				e.printStackTrace();
				written = false;
			}
			_mp4Chunk = null;
			// True means the file was written.
			return written;
		} else {
			return written;
		}
	}

	public byte[] getMP4File() {
		return _mp4Chunk.getChunkBuf();
	}

	public int getMP4FileSize() {
		return _mp4Chunk.getChunkSize();
	}

	public int getMP4FrameSize() {
		return frameQueueVector.size();
	}

	/**
	 * 截取码流中的一帧
	 * 
	 * @return 一帧数据
	 */
	public byte[] getOneFrame(byte[] frameSource, int iInc, int length) {
		// Walks consecutive units from iInc, each expected to begin with a 4-byte code. For types
		// 6, 7, 8, 5 and 1, getNalLen gives the unit length, those 4 bytes are overwritten with
		// it, and the walk skips length + 4. Any other type stops the walk. The input array is
		// modified.
		int iFull = iInc;
		int iTemp;
		while ((iInc + 4) < length) {
			if ((0x1F & (frameSource[iInc + 4])) == 6) {
				iTemp = OWSPUtil.getNalLen(frameSource, iInc + 4);
				byte[] bufSei = OWSPUtil.LittleEdition(iTemp);
				for (int j = 0; j < 4; j++) {
					frameSource[iInc + j] = bufSei[j];
				}
				iInc += (iTemp + 4);
				continue;
			}

			if ((0x1F & (frameSource[iInc + 4])) == 7) {

				// 存储SPS
				iTemp = OWSPUtil.getNalLen(frameSource, iInc + 4);
				// The saved SPS, like the PPS below, excludes the 4-byte prefix, and a later one
				// replaces an earlier one.
				byte[] iSPS = new byte[iTemp];
				System.arraycopy(frameSource, iInc + 4, iSPS, 0, iTemp);
				SPS = iSPS;
				// 改SPS长度
				byte[] bufSPS = OWSPUtil.LittleEdition(iTemp);
				for (int j = 0; j < 4; j++) {
					frameSource[iInc + j] = bufSPS[j];
				}
				iInc += (iTemp + 4);
				continue;
			}
			if ((0x1F & (frameSource[iInc + 4])) == 8) {
				// 存储PPS
				iTemp = OWSPUtil.getNalLen(frameSource, iInc + 4);
				byte[] iPPS = new byte[iTemp];
				System.arraycopy(frameSource, iInc + 4, iPPS, 0, iTemp);
				PPS = iPPS;
				// 改PPS长度
				byte[] bufPPS = OWSPUtil.LittleEdition(iTemp);
				for (int j = 0; j < 4; j++) {
					frameSource[iInc + j] = bufPPS[j];
				}
				iInc += (iTemp + 4);
				continue;
			}
			if ((0x1F & (frameSource[iInc + 4])) == 5) {
				iTemp = OWSPUtil.getNalLen(frameSource, iInc + 4);
				byte[] bufKeyFrame = OWSPUtil.LittleEdition(iTemp);
				for (int j = 0; j < 4; j++) {
					frameSource[iInc + j] = bufKeyFrame[j];
				}
				iInc += (iTemp + 4);
				continue;

			}
			if ((0x1F & (frameSource[iInc + 4])) == 1) {
				iTemp = OWSPUtil.getNalLen(frameSource, iInc + 4);
				byte[] bufKeyFrame = OWSPUtil.LittleEdition(iTemp);
				for (int j = 0; j < 4; j++) {
					frameSource[iInc + j] = bufKeyFrame[j];
				}
				iInc += (iTemp + 4);
				continue;
			}
			break;
		}

		byte newFrame[];
		// If the first code is at offset 12 of a 1000-byte buffer, a new 988-byte array is
		// returned; at offset 0 the input array itself comes back.
		if (iFull > 0) {
			newFrame = new byte[length - iFull];
			System.arraycopy(frameSource, iFull, newFrame, 0, newFrame.length);
		} else
			newFrame = frameSource;
		return newFrame;
	}

	/**
	 * 挨个查找帧头（00 00 00 01），并将其改写为NALU长度
	 */
	public byte[] getPFrame(byte[] frameSource, int length) {
		int iInc = OWSPUtil.getFirstNalu(frameSource);
		int iFull = iInc;
		int m = iInc;
		int tempInt;
		byte[] bufSei;
		int head = 0;
		while (m + 4 <= length) {
			if (frameSource[m] == 0 && frameSource[m + 1] == 0
					&& frameSource[m + 2] == 0 && frameSource[m + 3] == 1) {
				// Each code found after offset 0 closes the previous unit, writing m - head - 4
				// over the prefix at head. With codes at 0 and 20 in a 50-byte frame, 16 is
				// written at 0 here and 26 at 20 after the loop.
				if (m > 0) {
					tempInt = m - head - 4;
					bufSei = OWSPUtil.LittleEdition(tempInt);
					for (int j = 0; j < 4; j++) {
						frameSource[head + j] = bufSei[j];
					}
					head = m;
				}
				m += 4;
				continue;
			}
			m++;
		}
		// The last unit runs to the end of the buffer, so its length comes from length rather than
		// a following code.
		tempInt = length - head - 4;
		bufSei = OWSPUtil.LittleEdition(tempInt);
		for (int j = 0; j < 4; j++) {
			frameSource[head + j] = bufSei[j];
		}
		byte newFrame[];
		if (iFull > 0) {
			newFrame = new byte[length - iFull];
			System.arraycopy(frameSource, iFull, newFrame, 0, newFrame.length);
		} else
			newFrame = frameSource;
		return newFrame;
	}
}
