/*
 * Declares the browser-driving operations that pages and tests rely on, expressed with Selenium
 * types. They cover navigation, element actions addressed by PageElement, frame, window and alert
 * switching, waits, cookies, screenshots and JavaScript execution. The interface fixes only
 * signatures. getWebDriver and getWebDriverWait expose the underlying Selenium objects for
 * anything these methods do not cover.
 */
package uk.gov.alleza.virtuoso.framework.pilot;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Set;

import org.openqa.selenium.Cookie;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.security.Credentials;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.WebDriverWait;

import uk.gov.alleza.virtuoso.framework.element.PageElement;

/**
* Browser automation operations used by pages and tests.
*/
public interface Pilot
{
  void close();
  String getCurrentUrl();
  String getPageSource();
  String getScreenshot();
  String getTitle();
  void quit();
  void navigateBack();
  void navigateForward();
  void navigateRefresh();
  void navigateTo(String url);
  void navigateTo(URL url);
  void clear(PageElement element);
  void click(PageElement element);
  String getText(PageElement element);
  boolean isDisplayed(PageElement element);
  boolean isEnabled(PageElement element);
  boolean isSelected(PageElement element);
  void sendKeys(PageElement element, String keys);
  void switchToActiveElement();
  void switchToAlert();
  void switchToDefaultContent();
  /**
   * Frames can be chosen three ways: by index, by name or id, or by a PageElement.
   */
  void switchToFrame(int index);
  void switchToFrame(String nameOrId);
  void switchToFrame(PageElement element);
  void selectValueFromField(PageElement field, String value);
  String getAttribute(PageElement element, String attributeName);
  Cookie getCookie(String name);
  /**
   * Arguments are passed as varargs and nothing is returned, so a script cannot hand a value back
   * through this method.
   */
  void executeJavaScript(String script, Object... args);
  WebDriver getWebDriver();
  WebDriverWait getWebDriverWait();
  void waitUntil(ExpectedCondition<?> condition);
  /**
   * This is the only operation that declares a checked IOException, so callers must handle it when
   * saving a screenshot.
   */
  File saveScreenshot(String fileName) throws IOException;
  void deleteAllCookies();
  void selectValue(PageElement element, String value);
  void selectFromVisibleText(PageElement element, String text);
  boolean elementExists(PageElement element);
  void acceptAlert();
  void dismissAlert();
  /**
   * Unlike the other sendKeys, this overload names no element, so where the keys go is left to the
   * implementation.
   */
  void sendKeys(CharSequence... keys);
  void clearAndSendKeys(final PageElement element, final String text);
  void setImplicitWait(int timeoutInSeconds);
  void doubleClick(final PageElement element);
  void waitForElementPresent(final PageElement element);
  void waitForElementNotPresent(final PageElement element);
  String getCurrentWindowHandle();
  Set<String> getAllWindowHandles();
  /**
   * Of all the switch methods only this one returns a Pilot, which allows calls to be chained
   * after switching windows; the others return void.
   */
  Pilot switchToWindowHandle(String windowHandle);
  void waitForPageToLoad();
  void clickAndWait(final PageElement element);
  String getValue(PageElement element);
  List<WebElement> getMatches(PageElement element);
  void authenticateUsing(Credentials credentials);
  void moveToElement(PageElement menuName);
  void moveToElement(PageElement menuName, int xOffset, int yOffset);
  void clickAtMouseLocation();
  void maximize();
}
