/*
 * Holds a description and prints it as the element's text, using the "unknown" placeholder when
 * the description is null or empty.
 */
package uk.gov.alleza.virtuoso.framework.element;

public class BaseElement
{
  protected static final String UNKNOWN_DESCRIPTION = "unknown";
  protected static final String SEPARATOR = " ";

  protected String description = null;

  public BaseElement(String description)
  {
    this.description = description;
  }

  @Override
  public String toString()
  {
    return (description == null || description.equals("")) ? UNKNOWN_DESCRIPTION : description;
  }
}
