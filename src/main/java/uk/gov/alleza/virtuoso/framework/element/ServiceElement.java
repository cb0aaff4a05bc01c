/*
 * Element carrying only a description, printed as is, with the placeholder used only when the
 * description is null.
 */
package uk.gov.alleza.virtuoso.framework.element;

public class ServiceElement extends BaseElement
{
  public ServiceElement(String description)
  {
    super(description);
  }

  @Override
  public String toString()
  {
    return description == null ? UNKNOWN_DESCRIPTION : description;
  }
}
