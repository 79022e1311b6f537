/*
 * Starts one Julias_Eyes sketch for the whole class, with a generated WAV tone as its line-in, and
 * lets it draw five frames. It then stops the sketch's loop, so each test advances it by exactly
 * one draw with step(). Tests drive the sketch through its public fields, through key events
 * posted with press() and through OSC messages sent with send() over loopback, and then check the
 * fields and pixels it leaves. All tests share the sketch and its state, so each test sets the
 * fields it relies on. @Before zeroes sensitivity, so the tone only counts where a test raises it.
 */
import static org.junit.Assert.*;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.transport.OSCPortOut;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.util.List;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import linein.LineIn;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;
import oscP5.OscMessage;
import processing.core.PApplet;
import processing.core.PImage;
import processing.event.KeyEvent;

// Julias_Eyes as PApplet runs it, stepped one frame at a time, its line-in fed a loud 108 Hz tone.
// stopClosesTheLineIn sorts last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Julias_EyesTest {

	/**
	 * As a class rule, the 60 seconds cover the whole class, startup included, not each test.
	 */
	@ClassRule
	public static Timeout timeout = Timeout.seconds(60); // a sketch that stops drawing fails

	static Julias_Eyes sketch;

	@BeforeClass
	public static void startSketch() throws Exception {
		// This is one second of 16-bit stereo: 44100 frames of 4 bytes. Each pass writes one
		// 2-byte sample and i / 4 is the frame, so i = 4 and i = 6 give both channels of frame 1
		// the same value. Exactly 108 cycles fit in the second, so the stub's looping of the file
		// joins without a jump.
		byte[] tone = new byte[44100 * 4];
		for (int i = 0; i < tone.length; i += 2) {
			short sample = (short) (30000 * Math.sin(2 * Math.PI * 108 * (i / 4) / 44100));
			tone[i] = (byte) sample;
			tone[i + 1] = (byte) (sample >> 8);
		}
		File wav = File.createTempFile("tone", ".wav");
		wav.deleteOnExit();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(tone), new AudioFormat(44100, 16, 2, true, false), 44100), AudioFileFormat.Type.WAVE, wav);
		// This is set before the sketch starts, because the LineIn stub reads the property when
		// the line opens and again each time the file ends.
		System.setProperty("linein", wav.getPath());
		sketch = new Julias_Eyes();
		PApplet.runSketch(new String[] { "Julias_Eyes" }, sketch);
		while (sketch.frameCount < 5) Thread.sleep(10);
		// From here on the sketch draws only on redraw(), which step() relies on.
		sketch.noLoop();
		Thread.sleep(200);
	}

	@Before
	public void quiet() {
		sketch.sensitivity = 0;
	}

	/**
	 * Asks for one draw and waits until frameCount moves, so exactly one frame has run on return;
	 * this needs the noLoop() set in startSketch.
	 */
	static void step() throws InterruptedException {
		int frame = sketch.frameCount;
		sketch.redraw();
		while (sketch.frameCount == frame) Thread.sleep(1);
	}

	static void press(char key) {
		// With the loop stopped, Processing handles a posted event at once on the calling thread,
		// so its effect shows before any step; plusAndMinusChangeSensitivity and
		// minusDoesNothingAtZero rely on this.
		sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, key, key));
	}

	static void send(Object... arguments) throws Exception {
		// 12000 is the port the sketch must receive OSC on; a new sender is opened and closed for
		// each message.
		OSCPortOut port = new OSCPortOut(InetAddress.getLoopbackAddress(), 12000);
		// The first argument is the address and the rest are the message's arguments; List.of
		// throws on a null among them.
		port.send(new OSCMessage((String) arguments[0], List.of(arguments).subList(1, arguments.length)));
		port.close();
		// The message arrives on the receiver's own thread, so the test waits before checking
		// fields.
		Thread.sleep(300);
	}

	@Test
	public void startDrawsTheEyesAndOpensTheLineIn() throws Exception {
		sketch.xWert = 0;
		sketch.yWert = 0;
		step();
		assertEquals(1200, sketch.width);
		assertEquals(0, sketch.brightness(sketch.get(360, 375)), 3); // pupil
		assertEquals(255, sketch.brightness(sketch.get(400, 375)), 3); // iris
		assertEquals(211, sketch.brightness(sketch.get(460, 375)), 3); // eye white
		// The one open TargetDataLine on the stub mixer is the sketch's line-in;
		// stopClosesTheLineIn expects none.
		assertEquals(1, LineIn.MIXER.getTargetLines().length);
	}

	@Test
	public void gazeFollowsTheMouseUntilOscMovesTheEyes() throws Exception {
		sketch.mouseX = 900;
		sketch.mouseY = 150;
		step();
		assertEquals(50, sketch.xWert, 0.001);
		assertEquals(-60, sketch.yWert, 0.001);
		sketch.xWert = 20;
		sketch.yWert = 10;
		step();
		assertEquals(20, sketch.xWert, 0);
		assertEquals(10, sketch.yWert, 0);
		assertEquals(0.98, sketch.breite, 0.0001);
		assertEquals(0.9992, sketch.hoehe, 0.00001);
	}

	@Test
	public void lidsFollowTheYWertThresholds() throws Exception {
		PImage[] lids = { sketch.a17, sketch.a16, sketch.a15, sketch.a14, sketch.a13, sketch.a12, sketch.a11, sketch.a10, sketch.a9,
				sketch.a8, sketch.a7, sketch.a6, sketch.a5, sketch.a4, sketch.a3, sketch.a2, sketch.a1 };
		// Band i runs from thresholds[i + 1] up to but not including thresholds[i]: yWert 6
		// expects a10 and 5.5 expects a9. Exactly 100 matches no band and leaves the a9 set by
		// yWert 0.
		float[] thresholds = { 100, 90, 78, 66, 54, 42, 30, 18, 6, -6, -18, -30, -42, -54, -66, -78, -90 };
		sketch.yWert = 0;
		step();
		for (int i = 0; i < lids.length; i++) {
			sketch.yWert = thresholds[i];
			step();
			assertSame(i == 0 ? sketch.a9 : lids[i - 1], sketch.lidZahl);
			sketch.yWert = thresholds[i] - 0.5f;
			step();
			assertSame(lids[i], sketch.lidZahl);
		}
	}

	/**
	 * Waits out any blink still running from an earlier test, so its frames cannot mix with the
	 * ones checked here.
	 */
	static void blink(float yWert, PImage... frames) throws Exception {
		while (sketch.blinzelt) step();
		sketch.blinzeln = frames[frames.length - 1]; // as a blink like this one ended
		sketch.yWert = yWert;
		// This is the value a loud frame leaves in soundBlinksOnALoudBand5; the next step is
		// expected to start a blink.
		sketch.blinzelGenerator = 99.5f;
		for (PImage frame : frames) {
			step();
			assertSame(frame, sketch.blinzeln);
		}
		assertFalse(sketch.blinzelt);
	}

	@Test
	public void randomBlinkRunsItsFrames() throws Exception {
		blink(39, sketch.b2, sketch.b3, sketch.b4, sketch.b5, sketch.b6);
	}

	@Test
	public void blinkEndsOnB5aFromYWert40() throws Exception {
		// yWert 40 ends on b5a where 39 ended on b6, so the switch lies between those two values.
		blink(40, sketch.b2, sketch.b3, sketch.b4, sketch.b5a);
	}

	@Test
	public void soundBlinksOnALoudBand5() throws Exception {
		sketch.nichtBlinzeln = 1;
		sketch.sensitivity = 1;
		step();
		// The 108 Hz tone must land in ton1 at more than ten times the level of ton2, ton3 and
		// ton4.
		assertTrue(sketch.ton1 > 10 * Math.max(sketch.ton2, Math.max(sketch.ton3, sketch.ton4)));
		assertEquals(101, sketch.nichtBlinzeln, 0);
		assertEquals(99.5, sketch.blinzelGenerator, 0);
	}

	@Test
	public void soundBlinkWaitsForTheTimer() throws Exception {
		// A loud frame at 110 only moves the timer on to 111, while at 121 without sound the timer
		// restarts at 1.
		sketch.nichtBlinzeln = 110;
		sketch.sensitivity = 1;
		step();
		assertEquals(111, sketch.nichtBlinzeln, 0);
		sketch.nichtBlinzeln = 121;
		sketch.sensitivity = 0;
		step();
		assertEquals(1, sketch.nichtBlinzeln, 0);
	}

	@Test
	public void spaceTogglesColorAndSizeMode() throws Exception {
		sketch.mode2f = 1;
		press(' ');
		step();
		assertTrue(sketch.mode2);
		assertEquals(11, sketch.darstellungA);
		press(' ');
		step();
		assertFalse(sketch.mode2);
		assertEquals(0, sketch.darstellungA);
		assertEquals(11, sketch.darstellungB);
	}

	@Test
	public void labelClearsAfter30() throws Exception {
		// The counter goes from 29 to 30 and clears to 0 on the draw after that.
		sketch.darstellungA = 29;
		sketch.darstellungB = sketch.darstellungC = 0;
		step();
		assertEquals(30, sketch.darstellungA);
		step();
		assertEquals(0, sketch.darstellungA);
	}

	@Test
	public void plusAndMinusChangeSensitivity() throws Exception {
		sketch.sensitivity = 1;
		press('+');
		step();
		assertEquals(1.1, sketch.sensitivity, 0.0001);
		// 11 is ten times 1.1.
		assertEquals(11, sketch.rsensitivity);
		press('-');
		press('-');
		// Both presses take effect without a step: 1.1 - 0.2 = 0.9.
		assertEquals(0.9, sketch.sensitivity, 0.0001);
	}

	@Test
	public void minusDoesNothingAtZero() {
		// darstellungC is cleared first, so any change the press made to it would show.
		sketch.darstellungC = 0;
		press('-');
		assertEquals(0, sketch.sensitivity, 0);
		assertEquals(0, sketch.darstellungC);
	}

	@Test
	public void oscSetsSensitivityModeAndEyes() throws Exception {
		send("/1/toggle2", 0f, -50f);
		assertEquals(0, sketch.mode2f, 0);
		assertEquals(0, sketch.xWert, 0);
		assertEquals(-50, sketch.yWert, 0);
		// 20 is an int, not a float, and is still expected to reach yWert.
		send("/1/fader2", 0.3f, 20);
		assertEquals(0.3, sketch.sensitivity, 0.0001);
		assertEquals(20, sketch.yWert, 0);
	}

	@Test
	public void oscWithOneArgumentKeepsTheEyes() throws Exception {
		sketch.xWert = sketch.yWert = 7;
		// oscEvent is called directly on the test thread, with a single argument.
		sketch.oscEvent(new OscMessage(new OSCMessage("/1/fader2", List.of(0.4f)))); // as OscP5 hands it on
		assertEquals(0.4, sketch.sensitivity, 0.0001);
		assertEquals(7, sketch.xWert, 0);
		assertEquals(7, sketch.yWert, 0);
		step();
	}

	@Test
	public void stopClosesTheLineIn() {
		// Closing ends the line-in for the rest of the class, so this must be the last test.
		sketch.stop();
		assertEquals(0, LineIn.MIXER.getTargetLines().length);
	}
}
