/*
 * Base for page objects: each page takes the pilot from the shared execution context when built
 * and forwards close and page queries to it.
 */
package uk.gov.alleza.virtuoso.framework.page;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.pilot.Pilot;

public abstract class BasePage
{
  /**
   * Set once in the constructor, so a page keeps the pilot it was built with.
   */
  protected final Pilot pilot;

  protected BasePage()
  {
    super();

    this.pilot = ExecutionContext.getInstance().getPilot();
  }

  public void close()
  {
    pilot.close();
  }

  public String getCurrentUrl()
  {
    return pilot.getCurrentUrl();
  }

  public String getSource()
  {
    return pilot.getPageSource();
  }

  public String getTitle()
  {
    return pilot.getTitle();
  }
}
