/*
 * Records a routing table as a list of entries together with a return code. It prints the fixed
 * description, then the list, then the code in parentheses.
 */
package uk.gov.alleza.virtuoso.framework.element;

import java.util.List;

import uk.gov.alleza.virtuoso.framework.connectivity.RoutingTableEntry;

public class RoutingTableElement extends BaseElement
{
  private static final String DESCRIPTION = "route -n";

  private List<RoutingTableEntry> routingTable = null;
  private int returnCode = 0;

  public RoutingTableElement(List<RoutingTableEntry> routingTable, int returnCode)
  {
    super(DESCRIPTION);

    this.routingTable = routingTable;
    this.returnCode = returnCode;
  }

  @Override
  public String toString()
  {
    StringBuffer result = new StringBuffer();

    result.append(description == null ? UNKNOWN_DESCRIPTION : description);
    
    // A null list is left out entirely, but the return code is still printed after it.
    if (routingTable != null)
    {
      result.append(SEPARATOR);
      // The list is appended through its own toString, so the text of each entry comes from
      // RoutingTableEntry's toString.
      result.append(routingTable);
    }

    result.append(SEPARATOR);
    result.append("(");
    result.append(returnCode);
    result.append(")");

    return result.toString();
  }
}
