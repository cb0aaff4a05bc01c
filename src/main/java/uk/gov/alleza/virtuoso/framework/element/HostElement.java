/*
 * Pairs a description with a host name and prints them separated by a space, leaving the host out
 * when it is null.
 */
package uk.gov.alleza.virtuoso.framework.element;

public class HostElement extends BaseElement
{
  private String host = null;

  public HostElement(String description, String host)
  {
    super(description);

    this.host = host;
  }

  public String getName()
  {
    return host;
  }

  @Override
  public String toString()
  {
    StringBuffer result = new StringBuffer();

    // Unlike the base class, only a null description is replaced by the placeholder; an empty one
    // prints as empty.
    result.append(description == null ? UNKNOWN_DESCRIPTION : description);
    
    if (host != null)
    {
      result.append(SEPARATOR);
      result.append(host);
    }

    return result.toString();
  }
}
