/*
 * Pairs a description with a host and port, printed space-separated, with the host left out when
 * it is null.
 */
package uk.gov.alleza.virtuoso.framework.element;

public class SocketElement extends BaseElement
{
  private String host = null;
  private int port = 0;

  public SocketElement(String description, String host, int port)
  {
    super(description);

    this.host = host;
    this.port = port;
  }

  @Override
  public String toString()
  {
    StringBuffer result = new StringBuffer();

    result.append(description == null ? UNKNOWN_DESCRIPTION : description);
    
    if (host != null)
    {
      result.append(SEPARATOR);
      result.append(host);
    }

    result.append(SEPARATOR);
    // The port always prints, even when 0; for example description "db", a null host and port 5432
    // give "db 5432".
    result.append(port);

    return result.toString();
  }
}
