/*
 * Drives a Chrome browser through Selenium for the tests. Most operations first add an entry to
 * the tracer of the shared ExecutionContext and then call the driver, so a step is traced even
 * when the driver call then throws. Elements are located afresh from their locator on each call,
 * and one WebDriverWait, bound to the same driver, serves every explicit wait. quit, the two
 * accessors, waitUntil and setImplicitWait leave no trace.
 */
package uk.gov.alleza.virtuoso.framework.pilot;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.openqa.selenium.Cookie;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.security.Credentials;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.action.PageAction;
import uk.gov.alleza.virtuoso.framework.element.PageElement;

/**
* The Pilot over a Selenium WebDriver: each operation is traced with its PageAction, then done.
*/
public class WebDriverPilot implements Pilot
{
  /**
   * Upper bound for each explicit wait: until polls the condition and throws TimeoutException once
   * 10 seconds pass without success.
   */
  private static final long WAIT_TIMEOUT_IN_SECONDS = 10;

  private final WebDriver driver;
  private final WebDriverWait wait;

  public WebDriverPilot(WebDriver driver)
  {
    this.driver = driver;
    this.wait = new WebDriverWait(driver, WAIT_TIMEOUT_IN_SECONDS);
  }

  /**
   * Starts a browser.
   * @param browser The browser's name: chrome.
   * @param arguments The browser's command line arguments, separated by spaces, or null.
   * @return Pilot
   */
  public static Pilot start(String browser, String arguments)
  {
    // Only chrome is accepted, case-insensitively and ignoring surrounding spaces, so " Chrome "
    // works; a null browser throws NullPointerException here.
    if (!"chrome".equalsIgnoreCase(browser.trim()))
      throw new IllegalArgumentException("WebDriverPilot#start: error: unknown browser: " + browser);

    ChromeOptions options = new ChromeOptions();
    // Arguments are split on runs of whitespace, so "--headless  --window-size=1280,800" becomes
    // two switches; a null or blank string adds none.
    if (arguments != null && !arguments.trim().isEmpty())
      options.addArguments(arguments.trim().split("\\s+"));
    return new WebDriverPilot(new ChromeDriver(options));
  }

  /**
   * Records the step in the tracer of the current ExecutionContext, which must already hold one
   * whenever a traced method runs.
   */
  private void trace(PageAction action, Object... elements)
  {
    ExecutionContext.getInstance().getTracer().trace(action, elements);
  }

  /**
   * findElement throws NoSuchElementException when nothing matches and returns the first match
   * when several do; elementExists and getMatches use findElements instead, which does not throw.
   */
  private WebElement find(PageElement element)
  {
    return driver.findElement(element.getBy());
  }

  /**
   * close shuts only the current window, while quit below ends the whole driver session and is not
   * traced.
   */
  public void close() { trace(PageAction.CLOSE); driver.close(); }
  public String getCurrentUrl() { trace(PageAction.GET_CURRENT_URL); return driver.getCurrentUrl(); }
  public String getPageSource() { trace(PageAction.GET_PAGE_SOURCE); return driver.getPageSource(); }
  public String getTitle() { trace(PageAction.GET_TITLE); return driver.getTitle(); }
  public void quit() { driver.quit(); }
  public void navigateBack() { trace(PageAction.NAVIGATE_BACK); driver.navigate().back(); }
  public void navigateForward() { trace(PageAction.NAVIGATE_FORWARD); driver.navigate().forward(); }
  public void navigateRefresh() { trace(PageAction.NAVIGATE_REFRESH); driver.navigate().refresh(); }
  public void navigateTo(String url) { trace(PageAction.NAVIGATE_TO, url); driver.navigate().to(url); }
  public void navigateTo(URL url) { trace(PageAction.NAVIGATE_TO, url); driver.navigate().to(url); }
  public void clear(PageElement element) { trace(PageAction.CLEAR, element); find(element).clear(); }
  public void click(PageElement element) { trace(PageAction.CLICK, element); find(element).click(); }
  public String getText(PageElement element) { trace(PageAction.GET_TEXT, element); return find(element).getText(); }
  public boolean isDisplayed(PageElement element) { trace(PageAction.IS_DISPLAYED, element); return find(element).isDisplayed(); }
  public boolean isEnabled(PageElement element) { trace(PageAction.IS_ENABLED, element); return find(element).isEnabled(); }
  public boolean isSelected(PageElement element) { trace(PageAction.IS_SELECTED, element); return find(element).isSelected(); }
  public void sendKeys(PageElement element, String keys) { trace(PageAction.SEND_KEYS, element, keys); find(element).sendKeys(keys); }
  public void switchToActiveElement() { trace(PageAction.SWITCH_TO_ACTIVE_ELEMENT); driver.switchTo().activeElement(); }
  /**
   * switchTo().alert() throws NoAlertPresentException when no alert is open; acceptAlert,
   * dismissAlert and authenticateUsing rely on the same call.
   */
  public void switchToAlert() { trace(PageAction.SWITCH_TO_ALERT); driver.switchTo().alert(); }
  public void switchToDefaultContent() { trace(PageAction.SWITCH_TO_DEFAULT_CONTENT); driver.switchTo().defaultContent(); }
  /**
   * A frame can be chosen by index, by name or id, or by a located element; all three trace under
   * SWITCH_TO_FRAME.
   */
  public void switchToFrame(int index) { trace(PageAction.SWITCH_TO_FRAME, index); driver.switchTo().frame(index); }
  public void switchToFrame(String nameOrId) { trace(PageAction.SWITCH_TO_FRAME, nameOrId); driver.switchTo().frame(nameOrId); }
  public void switchToFrame(PageElement element) { trace(PageAction.SWITCH_TO_FRAME, element); driver.switchTo().frame(find(element)); }
  /**
   * Select needs a select element, and selectByValue fails when no option has the given value
   * attribute.
   */
  public void selectValueFromField(PageElement field, String value) { trace(PageAction.SELECT_VALUE_FROM_FIELD, field, value); new Select(find(field)).selectByValue(value); }
  public String getAttribute(PageElement element, String attributeName) { trace(PageAction.GET_ATTRIBUTE, element, attributeName); return find(element).getAttribute(attributeName); }
  public Cookie getCookie(String name) { trace(PageAction.GET_COOKIE, name); return driver.manage().getCookieNamed(name); }
  /**
   * Only the script is traced; its arguments go to the page but are left out of the trace.
   */
  public void executeJavaScript(String script, Object... args) { trace(PageAction.JAVASCRIPT, script); ((JavascriptExecutor) driver).executeScript(script, args); }
  /**
   * These accessors and waitUntil expose the driver and the wait without tracing, so steps taken
   * through them are absent from the trace.
   */
  public WebDriver getWebDriver() { return driver; }
  public WebDriverWait getWebDriverWait() { return wait; }
  public void waitUntil(ExpectedCondition<?> condition) { wait.until(condition); }
  public void deleteAllCookies() { trace(PageAction.DELETE_ALL_COOKIES); driver.manage().deleteAllCookies(); }
  /**
   * An alias of selectValueFromField, so it is traced as SELECT_VALUE_FROM_FIELD.
   */
  public void selectValue(PageElement element, String value) { selectValueFromField(element, value); }
  public void selectFromVisibleText(PageElement element, String text) { trace(PageAction.SELECT_FROM_VISIBLE_TEXT, element, text); new Select(find(element)).selectByVisibleText(text); }
  /**
   * findElements returns an empty list instead of throwing, so absence gives false; with an
   * implicit wait set, it waits that long before returning.
   */
  public boolean elementExists(PageElement element) { trace(PageAction.ELEMENT_EXISTS, element); return !driver.findElements(element.getBy()).isEmpty(); }
  public void acceptAlert() { trace(PageAction.ACCEPT_ALERT); driver.switchTo().alert().accept(); }
  public void dismissAlert() { trace(PageAction.DISMISS_ALERT); driver.switchTo().alert().dismiss(); }
  /**
   * Sends the keys to whichever element has focus; the trace joins them with no separator, so "ab"
   * and "c" are recorded as "abc".
   */
  public void sendKeys(CharSequence... keys) { trace(PageAction.SEND_KEYS, String.join("", keys)); new Actions(driver).sendKeys(keys).perform(); }
  /**
   * Calls the two traced methods, so two trace entries are added and the element is located twice.
   */
  public void clearAndSendKeys(final PageElement element, final String text) { clear(element); sendKeys(element, text); }
  /**
   * The implicit wait applies to every later find and findElements on this driver, including those
   * run inside the explicit waits.
   */
  public void setImplicitWait(int timeoutInSeconds) { driver.manage().timeouts().implicitlyWait(timeoutInSeconds, TimeUnit.SECONDS); }
  public void doubleClick(final PageElement element) { trace(PageAction.DOUBLE_CLICK, element); new Actions(driver).doubleClick(find(element)).perform(); }
  public void waitForElementPresent(final PageElement element) { trace(PageAction.WAIT_FOR_ELEMENT_PRESENT, element); wait.until(ExpectedConditions.presenceOfElementLocated(element.getBy())); }
  /**
   * The lambda returns false while any match remains, so until keeps polling until the element is
   * gone or the timeout expires.
   */
  public void waitForElementNotPresent(final PageElement element) { trace(PageAction.WAIT_FOR_ELEMENT_NOT_PRESENT, element); wait.until((WebDriver d) -> d.findElements(element.getBy()).isEmpty()); }
  public String getCurrentWindowHandle() { trace(PageAction.WINDOW_HANDLE); return driver.getWindowHandle(); }
  public Set<String> getAllWindowHandles() { trace(PageAction.WINDOW_HANDLE); return driver.getWindowHandles(); }
  /**
   * Returns this pilot so that calls can be chained; the driver now targets the chosen window.
   */
  public Pilot switchToWindowHandle(String windowHandle) { trace(PageAction.SWITCH_WINDOW_HANDLE, windowHandle); driver.switchTo().window(windowHandle); return this; }
  /**
   * Polls document.readyState through JavaScript until it equals "complete"; any other value, such
   * as "interactive", keeps the wait going.
   */
  public void waitForPageToLoad() { trace(PageAction.WAIT_FOR_PAGE_TO_LOAD); wait.until((WebDriver d) -> "complete".equals(((JavascriptExecutor) d).executeScript("return document.readyState"))); }
  /**
   * Traced as CLICK followed by WAIT_FOR_PAGE_TO_LOAD.
   */
  public void clickAndWait(final PageElement element) { click(element); waitForPageToLoad(); }
  public String getValue(PageElement element) { trace(PageAction.GET_VALUE, element); return find(element).getAttribute("value"); }
  public List<WebElement> getMatches(PageElement element) { trace(PageAction.GET_MATCHES, element); return driver.findElements(element.getBy()); }
  public void authenticateUsing(Credentials credentials) { trace(PageAction.AUTHENTICATE_WITH_CREDENTIALS); driver.switchTo().alert().authenticateUsing(credentials); }
  public void moveToElement(PageElement menuName) { trace(PageAction.MOVE_TO_ELEMENT, menuName); new Actions(driver).moveToElement(find(menuName)).perform(); }
  public void moveToElement(PageElement menuName, int xOffset, int yOffset) { trace(PageAction.MOVE_TO_LOCATION_IN_ELEMENT, menuName, xOffset, yOffset); new Actions(driver).moveToElement(find(menuName), xOffset, yOffset).perform(); }
  public void clickAtMouseLocation() { trace(PageAction.CLICK_AT_MOUSE_LOCATION); new Actions(driver).click().perform(); }
  public void maximize() { trace(PageAction.MAXIMIZE_WINDOW); driver.manage().window().maximize(); }

  /**
   * Returns the PNG screenshot as Base64 text instead of writing a file.
   */
  public String getScreenshot()
  {
    trace(PageAction.GET_SCREENSHOT);
    return ((TakesScreenshot) driver).getScreenshotAs(OutputType.BASE64);
  }

  /**
   * Copies the driver's temporary screenshot file to fileName and replaces any file already there;
   * the returned File keeps the path as given, and the parent directory must already exist.
   */
  public File saveScreenshot(String fileName) throws IOException
  {
    trace(PageAction.GET_SCREENSHOT, fileName);
    File screenshot = new File(fileName);
    Files.copy(((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE).toPath(), screenshot.toPath(), StandardCopyOption.REPLACE_EXISTING);
    return screenshot;
  }
}
