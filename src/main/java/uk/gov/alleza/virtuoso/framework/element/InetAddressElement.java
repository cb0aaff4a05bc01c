/*
 * Records the outcome of an interface address lookup: interface name, address and return code.
 * These are printed as the fixed description, then whichever of the interface and address are
 * non-null, then the code in parentheses.
 */
package uk.gov.alleza.virtuoso.framework.element;

public class InetAddressElement extends BaseElement
{
  private static final String DESCRIPTION = "ifconfig";

  private String interfaz = null;
  private String inetAddress = null;
  private int returnCode = 0;

  public InetAddressElement(String interfaz, String inetAddress, int returnCode)
  {
    super(DESCRIPTION);

    this.interfaz = interfaz;
    this.inetAddress = inetAddress;
    this.returnCode = returnCode;
  }

  @Override
  public String toString()
  {
    StringBuffer result = new StringBuffer();

    result.append(description == null ? UNKNOWN_DESCRIPTION : description);
    
    if (interfaz != null)
    {
      result.append(SEPARATOR);
      result.append(interfaz);
    }
    
    if (inetAddress != null)
    {
      result.append(SEPARATOR);
      result.append(inetAddress);
    }

    // The return code always prints, so interface eth0 with a null address and code 1 gives
    // "ifconfig eth0 (1)".
    result.append(SEPARATOR);
    result.append("(");
    result.append(returnCode);
    result.append(")");

    return result.toString();
  }
}
