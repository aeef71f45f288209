/*
 * Runs RepairEngine.repair on recordings cut before their index, with healthy.mp4 as the reference
 * for the setup. The output is read back with mp4parser to check the frame count, frame bytes, key
 * frames and file type. repair returns the number of frames it kept. When input yields no frame it
 * throws IOException and leaves no output file.
 */
package com.dream.era.repair.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.FileTypeBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;

/**
 * broken.mp4 is healthy.mp4 (15 H.264 frames, key frames 1, 6, 11) cut before its index;
 * broken-with-sound.mp4 is a recording of the same kind with AAC sound chunks between its 20 frames
 * (5294 bytes, key frames 1, 6, 11, 16), cut before its index; broken-busy.mp4 is a noisy 64x64
 * recording (6 frames of 6216 to 7677 bytes, over four times healthy.mp4's largest, key frames 1, 6),
 * cut before its index.
 */
public class RepairEngineTest {
  /** Where broken.mp4's media data starts, and its first five frames' bytes. */
  private static final int MDAT_DATA = 48, FIVE_FRAMES = 1721;

  /**
   * Each test gets a fresh directory, which is deleted afterwards.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private static File resource(String name) throws Exception {
    // Test videos are read from the classpath under /repair. toURI needs them as plain files, not
    // entries in a jar.
    return new File(RepairEngineTest.class.getResource("/repair/" + name).toURI());
  }

  private File write(String name, byte[] bytes) throws IOException {
    File file = new File(tmp.getRoot(), name);
    Files.write(file.toPath(), bytes);
    return file;
  }

  @Test
  public void rebuildsTheCutFileWithTheReferenceSetup() throws Exception {
    File out = new File(tmp.getRoot(), "out.mp4");
    // All 15 frames are recovered, matching the healthy recording.
    assertEquals(15, RepairEngine.repair(resource("broken.mp4"), resource("healthy.mp4"), out));
    try (IsoFile iso = new IsoFile(out); IsoFile ref = new IsoFile(resource("healthy.mp4"))) {
      TrackBox trak = iso.getMovieBox().getBoxes(TrackBox.class).get(0);
      SampleTableBox stbl = trak.getSampleTableBox();
      assertEquals("vide", trak.getMediaBox().getHandlerBox().getHandlerType());
      assertEquals(15, stbl.getSampleSizeBox().getSampleCount());
      // Sample numbers count from 1, so frames 1, 6 and 11 are the key frames.
      assertArrayEquals(new long[] {1, 6, 11}, stbl.getSyncSampleBox().getSampleNumber());
      assertTrue(trak.getMediaBox().getMediaHeaderBox().getDuration() > 0);
      FileTypeBox refType = ref.getBoxes(FileTypeBox.class).get(0);
      FileTypeBox outType = iso.getBoxes(FileTypeBox.class).get(0);
      // The file type box is taken from the reference: same minor version and compatible brands.
      assertEquals(refType.getMinorVersion(), outType.getMinorVersion());
      assertEquals(refType.getCompatibleBrands(), outType.getCompatibleBrands());
    }
  }

  /** Repairs broken with healthy.mp4 and checks the frame count, the frames' bytes and the key frames. */
  private void assertRepairs(String broken, int frames, long bytes, long... keyFrames) throws Exception {
    File out = new File(tmp.getRoot(), "out-" + broken);
    assertEquals(frames, RepairEngine.repair(resource(broken), resource("healthy.mp4"), out));
    try (IsoFile iso = new IsoFile(out)) {
      SampleTableBox stbl = iso.getMovieBox().getBoxes(TrackBox.class).get(0).getSampleTableBox();
      // The sum of sample sizes counts video bytes only. For example, the sound recording's 20
      // frames total 5294 bytes with its AAC chunks left out.
      assertEquals(bytes, Arrays.stream(stbl.getSampleSizeBox().getSampleSizes()).sum());
      assertArrayEquals(keyFrames, stbl.getSyncSampleBox().getSampleNumber());
    }
  }

  @Test
  public void skipsTheSoundOfAnInterleavedRecording() throws Exception {
    assertRepairs("broken-with-sound.mp4", 20, 5294, 1, 6, 11, 16);
  }

  @Test
  public void keepsTheLargeFramesOfABusySceneBesideACalmReference() throws Exception {
    // All 6 frames and 40006 bytes are kept, even though each frame is over four times larger than
    // any frame in the reference.
    assertRepairs("broken-busy.mp4", 6, 40006, 1, 6);
  }

  @Test
  public void keepsWholeFramesOfCutMediaDataAndRefusesRandomBytes() throws Exception {
    byte[] broken = Files.readAllBytes(resource("broken.mp4").toPath());
    File healthy = resource("healthy.mp4");
    // Cutting at 48 + 1721 + 500 = 2269 bytes keeps five whole frames plus 500 bytes of the sixth.
    // The partial frame is dropped, so 5 frames come back.
    File cut = write("cut.mp4", Arrays.copyOf(broken, MDAT_DATA + FIVE_FRAMES + 500));
    assertEquals(5, RepairEngine.repair(cut, healthy, new File(tmp.getRoot(), "cut-out.mp4")));

    // A fixed seed makes the noise the same on every run.
    Random random = new Random(1);
    byte[] noise = new byte[broken.length];
    byte[] noisyMdat = broken.clone();
    random.nextBytes(noise);
    // The first 48 bytes of broken.mp4 stay as they are and everything after them becomes noise,
    // so the file keeps its header but has no real frame.
    System.arraycopy(noise, 0, noisyMdat, MDAT_DATA, broken.length - MDAT_DATA);
    // A fresh draw gives a second input that is noise from its first byte.
    random.nextBytes(noise);
    for (byte[] bytes : new byte[][] {noise, noisyMdat}) {
      File out = new File(tmp.getRoot(), "refused.mp4");
      try {
        RepairEngine.repair(write("in.mp4", bytes), healthy, out);
        fail("no frame expected");
      } catch (IOException expected) {
        // A refused repair must not leave a partial output file.
        assertFalse(out.exists());
      }
    }
  }
}
