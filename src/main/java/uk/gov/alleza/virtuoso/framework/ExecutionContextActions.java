package uk.gov.alleza.virtuoso.framework;

import static org.monte.media.FormatKeys.EncodingKey;
import static org.monte.media.FormatKeys.FrameRateKey;
import static org.monte.media.FormatKeys.KeyFrameIntervalKey;
import static org.monte.media.FormatKeys.MIME_AVI;
import static org.monte.media.FormatKeys.MediaTypeKey;
import static org.monte.media.FormatKeys.MimeTypeKey;
import static org.monte.media.VideoFormatKeys.CompressorNameKey;
import static org.monte.media.VideoFormatKeys.DepthKey;
import static org.monte.media.VideoFormatKeys.ENCODING_AVI_TECHSMITH_SCREEN_CAPTURE;
import static org.monte.media.VideoFormatKeys.QualityKey;

import java.awt.AWTException;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;

import org.monte.media.Format;
import org.monte.media.FormatKeys.MediaType;
import org.monte.media.math.Rational;
import org.monte.screenrecorder.ScreenRecorder;

import uk.gov.alleza.virtuoso.framework.action.ReportLinkAction;
import uk.gov.alleza.virtuoso.framework.assertor.AssertorLevel;
import uk.gov.alleza.virtuoso.framework.assertor.BaseAssertor;
import uk.gov.alleza.virtuoso.framework.config.ConfigData;
import uk.gov.alleza.virtuoso.framework.config.PropertiesConfigData;
import uk.gov.alleza.virtuoso.framework.data.XmlTestData;
import uk.gov.alleza.virtuoso.framework.pilot.Pilot;
import uk.gov.alleza.virtuoso.framework.pilot.WebDriverPilot;
import uk.gov.alleza.virtuoso.framework.report.TestRunDetails;
import uk.gov.alleza.virtuoso.framework.tracer.BaseTracer;

/**
 * The steps that the test bases and runners take on the ExecutionContext around each test.
 */
public final class ExecutionContextActions {

  private ExecutionContextActions() {
  }

  /**
   * Loads the config data named in the environment, when none is loaded yet.
   */
  public static void loadConfigData() {
    ExecutionContext context = ExecutionContext.getInstance();
    if (context.getConfigData() == null) {
      context.setConfigData(PropertiesConfigData.fromEnvironment());
    }
  }

  /**
   * Prepares the context for a test: a new tracer and new run details, the test data of its class
   * (the node of the key and value, when given), the assertor, and the pilot and the screen recorder
   * when the configuration asks for them.
   */
  public static void onTestMethodSetup(String className, String testName, String key, String value) {
    ExecutionContext context = ExecutionContext.getInstance();
    ConfigData configData = context.getConfigData();
    context.setTracer(new BaseTracer());
    context.setTestRunDetails(new TestRunDetails(className + "." + testName));

    File dataFile = new File(configData.getProperty("Data", "Dir"), className + ".xml");
    context.setTestData(dataFile.exists() ? new XmlTestData(dataFile, key, value) : null);

    String level = configData.getProperty("Assertor", "Level");
    context.setAssertor(new BaseAssertor(level == null ? AssertorLevel.ASSERT : AssertorLevel.valueOf(level.trim())));

    String browser = configData.getProperty("Pilot", "Browser");
    if (browser != null) {
      context.setPilot(WebDriverPilot.start(browser, configData.getProperty("Pilot", "Arguments")));
    }
    if (configData.getBooleanProperty("Pilot", "ScreenRecording")) {
      context.setScreenRecorder(startScreenRecorder(getResultsDir()));
    }
  }

  private static ScreenRecorder startScreenRecorder(File movieFolder) {
    GraphicsConfiguration screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    try {
      ScreenRecorder recorder = new ScreenRecorder(screen, screen.getBounds(),
          new Format(MediaTypeKey, MediaType.FILE, MimeTypeKey, MIME_AVI),
          new Format(MediaTypeKey, MediaType.VIDEO, EncodingKey, ENCODING_AVI_TECHSMITH_SCREEN_CAPTURE,
              CompressorNameKey, ENCODING_AVI_TECHSMITH_SCREEN_CAPTURE, DepthKey, 24, FrameRateKey, Rational.valueOf(15),
              QualityKey, 1.0f, KeyFrameIntervalKey, 15 * 60),
          new Format(MediaTypeKey, MediaType.VIDEO, EncodingKey, "black", FrameRateKey, Rational.valueOf(30)),
          null, movieFolder);
      recorder.start();
      return recorder;
    } catch (IOException | AWTException e) {
      throw new IllegalStateException("cannot start the screen recorder", e);
    }
  }

  /**
   * Returns a file in the results directory, named after the running test.
   * @param suffix Added to the test's name.
   * @param ext The file extension.
   * @return File
   */
  public static File getResultsFile(String suffix, String ext) {
    String name = ExecutionContext.getInstance().getTestRunDetails().getId().replaceAll("[^a-zA-Z0-9.-]", "_");
    return new File(getResultsDir(), name + suffix + "." + ext);
  }

  /**
   * Returns the configured results directory, created when it does not exist yet.
   * @return File
   */
  public static File getResultsDir() {
    File resultsDir = new File(ExecutionContext.getInstance().getConfigData().getProperty("Results", "Dir"));
    resultsDir.mkdirs();
    return resultsDir;
  }

  /**
   * Saves a screenshot of the pilot's page in the results directory and traces a link to it.
   */
  public static void captureScreenshot() {
    ExecutionContext context = ExecutionContext.getInstance();
    Pilot pilot = context.getPilot();
    if (pilot != null) {
      try {
        File screenshot = pilot.saveScreenshot(getResultsFile("_" + System.currentTimeMillis(), "png").getPath());
        context.getTracer().trace(new ReportLinkAction(screenshot.getAbsolutePath()));
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public static void quitPilot() {
    ExecutionContext context = ExecutionContext.getInstance();
    if (context.getPilot() != null) {
      context.getPilot().quit();
      context.setPilot(null);
    }
  }

  public static void stopScreenRecorder() {
    ExecutionContext context = ExecutionContext.getInstance();
    if (context.getScreenRecorder() != null) {
      try {
        context.getScreenRecorder().stop();
      } catch (IOException e) {
        e.printStackTrace();
      }
      context.setScreenRecorder(null);
    }
  }

  /**
   * Closes the run details of the test with its trace, and hands them to the report generator.
   */
  public static void onTestFinished() {
    ExecutionContext context = ExecutionContext.getInstance();
    TestRunDetails details = context.getTestRunDetails();
    details.setFinalTestTrace(context.getTracer());
    context.getReportGenerator().addResult(details);
  }
}
