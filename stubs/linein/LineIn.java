// Stands in for a capture device, since this machine has no sound card. AudioSystem finds this
// mixer after the machine's own; its TargetDataLine reads the WAV file named by the system
// property linein, converted to the line's format and looped at its end, or silence without it,
// paced at the format's real rate. Its SourceDataLine stands in for the speaker that Minim opens
// beside the line-in: it takes the sound at the same pace and drops it.
package linein;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;
import org.tritonus.share.sampled.mixer.TBaseDataLine;
import org.tritonus.share.sampled.mixer.TMixer;

public class LineIn extends MixerProvider {

	static final AudioFormat FORMAT = new AudioFormat(44100, 16, 2, true, false);
	static final DataLine.Info TARGET = new DataLine.Info(TargetDataLine.class, FORMAT);
	static final DataLine.Info SOURCE = new DataLine.Info(SourceDataLine.class, FORMAT);

	public static final TMixer MIXER = new TMixer(new Mixer.Info("Line-in stand-in", "", "", "") {}, new Line.Info(Mixer.class),
			List.of(FORMAT), List.of(FORMAT), List.of(SOURCE), List.of(TARGET)) {
		public int getMaxLines(Line.Info info) {
			return AudioSystem.NOT_SPECIFIED;
		}

		protected TargetDataLine getTargetDataLine(AudioFormat format, int bufferSize) {
			return new Capture(this);
		}

		protected SourceDataLine getSourceDataLine(AudioFormat format, int bufferSize) {
			return new Speaker(this);
		}
	};

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { MIXER.getMixerInfo() };
	}

	public Mixer getMixer(Mixer.Info info) {
		return MIXER;
	}

	static class SoundLine extends TBaseDataLine {

		long startNanos, bytes;

		SoundLine(TMixer mixer, DataLine.Info info) {
			super(mixer, info);
		}

		protected void startImpl() {
			startNanos = System.nanoTime();
			bytes = 0;
		}

		// drops the sound and returns when it would have been played
		public int write(byte[] b, int off, int len) {
			bytes += len;
			LockSupport.parkNanos(startNanos + (long) (bytes * 1e9 / getFormat().getFrameRate() / getFormat().getFrameSize()) - System.nanoTime());
			return len;
		}

		/**
		 * Empty here, whereas a real SourceDataLine's drain blocks until queued data has played;
		 * write already waits out each chunk, so nothing stays queued.
		 */
		public void drain() {
		}

		public void flush() {
		}

		/**
		 * Always 0, whereas DataLine.available reports how many bytes can be read or written
		 * without blocking.
		 */
		public int available() {
			return 0;
		}
	}

	static class Speaker extends SoundLine implements SourceDataLine {

		Speaker(TMixer mixer) {
			super(mixer, SOURCE);
		}
	}

	static class Capture extends SoundLine implements TargetDataLine {

		AudioInputStream wav;

		Capture(TMixer mixer) {
			super(mixer, TARGET);
		}

		AudioInputStream openWav() throws Exception {
			String file = System.getProperty("linein");
			return file == null ? null : AudioSystem.getAudioInputStream(getFormat(), AudioSystem.getAudioInputStream(new File(file)));
		}

		protected void openImpl() throws LineUnavailableException {
			try {
				wav = openWav();
			} catch (Exception e) {
				throw new LineUnavailableException(e.toString());
			}
		}

		protected synchronized void closeImpl() {
			try {
				if (wav != null) wav.close();
			} catch (Exception e) {
			}
			wav = null;
		}

		// fills b with the file's sound, or silence, and returns when it would have been recorded
		public synchronized int read(byte[] b, int off, int len) {
			len -= len % getFormat().getFrameSize();
			Arrays.fill(b, off, off + len, (byte) 0);
			try {
				for (int n = 0; wav != null && n < len;) {
					int r = wav.read(b, off + n, len - n);
					if (r < 0) {
						wav.close();
						wav = openWav();
					} else {
						n += r;
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return write(b, off, len);
		}
	}
}
