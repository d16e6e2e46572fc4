/*
 * Stand-in for the Java face of the native handwriting-recognition engine, which can't be had
 * here. It does not recognise shapes: it scores ink by its stroke count against the stroke-count
 * table of the model file (a line per character: the character, a space, its stroke count) and
 * fills the error buffer in the layout ErrorInfo.setErrorInfo reads.
 */
package recg.ndk;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class RecgAPI {
	private static final int ERRBUF_BC = 9240;		// error records from byte 8, lianbi count at 9236
	private static final int ERRREC_BC = 76;
	private HashMap<Integer, Integer> strokeCounts = null;
	private byte[] errBuf = new byte[ERRBUF_BC];

	public int CreateLib(String modelPath, byte[] svrDataBuf, int svrDataBufLen) {
		HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(modelPath), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.trim().split(" ");
				if (parts.length == 2) counts.put((int) parts[0].charAt(0), Integer.parseInt(parts[1]));
			}
			reader.close();
		} catch (IOException e) {
			return 0;
		}
		strokeCounts = counts;
		return 1;
	}

	public void DeleteLib() {
		strokeCounts = null;
	}

	public int SmoothTuxg(short[] xs, short[] ys, short[] flags, int pointCount) {
		return pointCount;
	}

	public int Recg(int arg0, int arg1, int unicode, int pointCount, short[] xs, short[] ys, short[] flags) {
		errBuf = new byte[ERRBUF_BC];
		Integer expected = strokeCounts == null ? null : strokeCounts.get(unicode);
		int strokes = 0, extraStart = -1;
		for (int i = 0; i < pointCount; i++) {
			if (flags[i] != 1) continue;
			strokes++;
			if (expected != null && strokes == expected) extraStart = i + 1;
		}
		if (expected == null || strokes == 0) return 0;
		int score = (int) (1048576L * Math.min(strokes, expected) / Math.max(strokes, expected));
		// too far off (50 or less, as Global.recg rounds it) to say what is wrong
		if (strokes == expected || ((int) (score / 1048576d * 10000) + 50) / 100 <= 50) return score;
		putInt(0, 1);
		putInt(8, strokes < expected ? 2 : 3);
		if (strokes > expected) {
			// the first extra stroke starts after the end point of the last expected one
			int p0 = extraStart, p1 = p0;
			while (flags[p1] != 1) p1++;
			putShort(8 + 6, 1);
			putShort(8 + 44, p0);
			putShort(8 + 48, p1);
			putShort(8 + 52, xs[p0]);
			putShort(8 + 54, ys[p0]);
		}
		return score;
	}

	public byte[] GetErrorBuffer() {
		return errBuf;
	}

	private void putInt(int pos, int v) {
		for (int i = 0; i < 4; i++) errBuf[pos + i] = (byte) (v >> (i * 8));
	}

	private void putShort(int pos, int v) {
		errBuf[pos] = (byte) v;
		errBuf[pos + 1] = (byte) (v >> 8);
	}
}
