/*
 * Drives the heat-diffusion sketch through JUnit: each test gets a freshly started sketch whose
 * own loop is halted, then sets mouse fields or slider values and calls draw() directly so every
 * frame is counted. Assertions read the sketch's public fields (layer widths in mm and steps, the
 * temperature table, the clock, minute samples) and screen pixels through get(). Tests rely on
 * each run frame adding 3.75 s, on the wall being cut into 5 mm steps with one air cell after the
 * last wall cell, and on pressStart() being the only way a run begins.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;

/**
 * Runs the sketch in-process (under Xvfb), stops its loop once setup() and a first frame have run,
 * then drives it through PApplet's mouse fields and its own draw() and steps.
 */
public class Xelyx_diffusion_Effusivite6Test {

  /**
   * Replaced in every start(), so no state carries between tests.
   */
  Xelyx_diffusion_Effusivite6 s;

  @Before
  public void start() throws Exception {
    s = new Xelyx_diffusion_Effusivite6();
    PApplet.runSketch(new String[] {"Xelyx_diffusion_Effusivite6"}, s);
    // Waits up to 30 s for two frames, so setup() and at least one draw() have completed before
    // the loop is halted.
    long end = System.currentTimeMillis() + 30000;
    while (s.frameCount < 2 && System.currentTimeMillis() < end) Thread.sleep(20);
    // From here frames advance only through frames(), so clock values such as 1 + n * 3.75 s stay
    // exact.
    s.noLoop();
    Thread.sleep(200);  // let the frame in progress finish
    assertTrue("the sketch did not start", s.frameCount >= 2);
  }

  @After
  public void stop() {
    // The window is closed before the sketch, so no visible frame outlives the test.
    s.frame.dispose();
    s.dispose();
  }

  void frames(int n) {
    // Runs on the test thread; mouse fields keep their last values across these calls.
    for (int i = 0; i < n; i++) s.draw();
  }

  void mouse(int x, int y, boolean pressed) {
    s.mouseX = x;
    s.mouseY = y;
    // The press stays set until cleared, so a drag needs several frames with it held.
    s.mousePressed = pressed;
  }

  void pressStart() {
    mouse(780, 610, true);
    frames(1);
    // Released right after one frame; otherwise the next frame would see the button pressed again.
    mouse(0, 0, false);
  }

  int[] rgb(int x, int y) {
    int c = s.get(x, y);
    // Keeps red, green and blue and drops the alpha byte.
    return new int[] {c >> 16 & 255, c >> 8 & 255, c & 255};
  }

  @Test
  public void opensWithTheDefaultWallAndStartUpProfile() {
    assertTrue(s.frame.isVisible());
    assertEquals(16, s.font16.getSize());
    assertEquals(12, s.font12.getSize());
    assertEquals(115, s.lB40_mm);
    assertEquals(5, s.lmat_mm);
    assertEquals(25, s.lmor_mm);
    assertEquals(110, s.lgra_mm);
    assertEquals(20, s.CoefEchange.getValeur(), 0);
    assertEquals(52, s.largeur_pas);
    assertEquals(150, s.TableTemperatures[0], 0);
    assertEquals(52, s.TableTemperatures[51], 0);
    assertEquals(47, s.TableTemperatures[52], 0);
    assertEquals(0, s.secondes, 0);
    // the B40N boundary line at 30 + 115 mm * 2 px, the pink setup panel with the start button
    assertArrayEquals(new int[] {0, 0, 0}, rgb(260, 200));
    assertArrayEquals(new int[] {250, 180, 180}, rgb(100, 600));
    assertArrayEquals(new int[] {155, 150, 255}, rgb(780, 580));
  }

  @Test
  public void draggingALayerSliderRebuildsTheWallBeforeStart() {
    mouse(39, 480, true);  // the B40N knob
    frames(1);
    mouse(90, 480, true);  // 60 px at 70/120 mm a pixel: 145 mm
    frames(20);
    mouse(90, 480, false);
    frames(1);
    assertEquals(145, s.epaisB40.getValeur(), 0);
    // 145 mm / 5 mm = 29 steps, and the wall grows from 52 to 58 cells.
    assertEquals(29, s.lB40_pas);
    assertEquals(58, s.largeur_pas);
    // Start-up profile falls linearly from 150 across the wall: 100 * 57 / 58 is 98 in integer
    // math, giving 52, and the air cell sits 5 below.
    assertEquals(150 - 100 * 57 / 58, s.TableTemperatures[57], 0);
    assertEquals(s.TableTemperatures[57] - 5, s.TableTemperatures[58], 0);
    assertArrayEquals(new int[] {0, 0, 0}, rgb(30 + 145 * 2, 200));
    assertEquals(0, s.secondes, 0);
  }

  @Test
  public void sliderValuesStayInRangeAndRoundToTheirStep() {
    mouse(528, 480, true);  // the Granit knob, 90..200 in steps of 10
    frames(1);
    mouse(560, 480, true);  // 50 px = 45.8 mm past the start
    frames(20);
    // 90 + 45.8 = 135.8 rounds to the 10 mm step as 140.
    assertEquals(140, s.epaisGra.getValeur(), 0);
    mouse(0, 480, true);  // beyond the left end
    frames(20);
    assertEquals(90, s.epaisGra.getValeur(), 0);
    mouse(899, 480, true);  // beyond the right end
    frames(20);
    mouse(899, 480, false);
    frames(1);
    assertEquals(200, s.epaisGra.getValeur(), 0);
    // 200 mm / 5 mm = 40 steps.
    assertEquals(40, s.lgra_pas);
  }

  @Test
  public void materialSlidersSetTheRatiosAndTheOuterExchange() {
    s.capacitHabillage.setValeur(2000);
    s.conductiHabillage.setValeur(1.0f);
    s.capacitGranit.setValeur(1000);
    s.conductiGranit.setValeur(2.5f);
    s.CoefEchange.setValeur(40);
    frames(1);
    assertEquals(13.333, s.Hmortier, 1e-3);
    assertEquals(2.667, s.Hgranit, 1e-3);
    // 5 mm step squared, over the 3.75 s time step and the exchange coefficient of 40.
    assertEquals(0.005f * 0.005f / 3.75f / 40, s.Hair, 1e-9);
    s.recalculertout();
    // outer face: 54 - 40 * 0.005 * (52 - 20) / 2.5, and the air 5 degrees below
    assertEquals(51.44, s.TableTemperatures[51], 1e-3);
    assertEquals(46.44, s.TableTemperatures[52], 1e-3);
  }

  @Test
  public void materialsAtTheSlidersEndsKeepTheRunBetweenAirAndFire() {
    s.capacitHabillage.setValeur(1000);
    s.conductiHabillage.setValeur(3);
    s.capacitGranit.setValeur(1000);
    s.conductiGranit.setValeur(3.2f);
    frames(1);
    pressStart();
    frames(1920);  // 2 hours
    // Checks the 52 wall cells and the air cell; 20 and 600 are the ambient air and the fire's
    // peak.
    for (float t : java.util.Arrays.copyOf(s.TableTemperatures, 53)) assertTrue("" + t, t >= 20 && t <= 600);
  }

  @Test
  public void startButtonShiftsUnderTheMouseAndStartsOnlyWhenPressed() {
    mouse(780, 610, false);
    frames(1);
    // Hovering without pressing offsets the button by 1 but does not start the run.
    assertEquals(1, s.boutonGo.decale);
    assertEquals(0, s.secondes, 0);
    mouse(100, 700, true);
    frames(1);
    assertEquals(0, s.boutonGo.decale);
    assertEquals(0, s.secondes, 0);
    pressStart();
    // The pressing frame sets the clock to 1 s; each later frame adds 3.75 s, so 1 + 3.75 = 4.75.
    assertEquals(1, s.secondes, 0);
    frames(1);
    assertEquals(4.75, s.secondes, 0);
  }

  @Test
  public void runAdvancesOneTimeStepAFrameWithTheFireOnTheInnerFace() {
    pressStart();
    frames(1);
    // During the rise the fire is 100 + t * 500 / 1200.
    assertEquals(100 + 4.75f * 500 / 1200f, s.TableTemperatures[0], 1e-3);
    frames(1039);  // 1 + 1040 * 3.75 s = 65 minutes
    assertEquals(3901, s.secondes, 0);
    assertEquals(1, s.heure);
    assertEquals(5, s.mn);
    // After 3000 s the fire decays as 60 + 5400000 / (t + 7000), which gives 600 at t = 3000.
    assertEquals(60 + 5400000 / (3901 + 7000f), s.TableTemperatures[0], 1e-3);
    // heat has crossed the brick into the Mat layer
    assertTrue(s.TableTemperatures[s.lB40_pas + 1] > 150 - 100 * 24 / 52 + 1);
  }

  @Test
  public void fireRisesHoldsThenFalls() {
    float[][] schedule = {{0, 100}, {600, 350}, {1199, 599.583f}, {1200, 600}, {2999, 600},
        {3000, 600}, {43000, 168}};
    for (float[] at : schedule) {
      s.secondes = at[0];
      s.flambee();
      assertEquals("at " + at[0] + " s", at[1], s.TableTemperatures[0], 1e-3);
    }
  }

  @Test
  public void temperaturesAreSampledOnceAMinute() {
    pressStart();
    // 1 + 15 * 3.75 = 57.25 s, still short of the first minute.
    frames(15);  // 57.25 s
    assertEquals(0, s.minutes);
    assertEquals(0, s.tempFeu[1], 0);
    float inner = s.TableTemperatures[0], outer = s.TableTemperatures[52];
    // 57.25 + 3.75 = 61 s crosses 60, so minute 1 stores the values read before this step.
    frames(1);  // 61 s: the minute's sample is taken before this frame's step
    assertEquals(1, s.minutes);
    assertEquals(inner, s.tempFeu[1], 0);
    assertEquals(outer, s.tempExterne[1], 0);
    frames(15);  // still minute 1
    assertEquals(inner, s.tempFeu[1], 0);
    assertEquals(0, s.tempFeu[2], 0);
  }

  @Test
  public void fullRunEndsAtOneDayWithThePhaseShiftOfThePeak() {
    pressStart();
    // 1 + 23040 * 3.75 = 86401 s, just past one day of 1440 minutes.
    frames(23040);
    assertEquals(1440, s.minutes);
    int peak = 0;
    for (int m = 0; m <= 1440; m++) if (s.tempExterne[m] > s.tempExterne[peak]) peak = m;
    assertEquals(306, peak);
    assertEquals(286, s.dephasage, 0);
    assertEquals(s.tempExterne[peak], s.tempdephasage, 0);
    float[] profile = s.TableTemperatures.clone();
    // Frames after the day's end leave both the clock and the profile untouched.
    frames(10);
    assertEquals(1440, s.minutes);
    assertArrayEquals(profile, s.TableTemperatures, 0);
    assertArrayEquals(new int[] {255, 195, 255}, rgb(600, 480));
  }
}
