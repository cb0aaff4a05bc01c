/*
 * Pairs a description with the Selenium By locator that finds the element; toString adds the
 * locator after the base description.
 */
package uk.gov.alleza.virtuoso.framework.element;

import org.openqa.selenium.By;

public class PageElement extends BaseElement
{
  private By by = null;

  public PageElement(String description, By by)
  {
    super(description);

    this.by = by;
  }

  public By getBy()
  {
    return by;
  }

  @Override
  public String toString()
  {
    return super.toString() + SEPARATOR + by;
  }
}
