/*
 * Holds one row of "route -n" output. Host.routingTable skips the first two output lines and
 * passes each remaining line to fromRouteOuptutLine. That method splits the line on runs of
 * spaces, requires exactly eight columns, and parses the fifth to seventh columns as integers. Any
 * other line shape raises an exception instead of producing an entry.
 */
package uk.gov.alleza.virtuoso.framework.connectivity;

/**
 * A row of the routing table, as printed by "route -n".
 */
public class RoutingTableEntry {
  private String destination;
  private String gateway;
  private String genmask;
  private String flags;
  /**
   * Together with ref and use, these are the only numeric columns, parsed from parts 4 to 6.
   */
  private int metric;
  private int ref;
  private int use;
  private String interfaz;
  
  public RoutingTableEntry(String destination, String gateway, String genmask, String flags, int metric, int ref, int use, String interfaz) {
    this.destination = destination;
    this.gateway = gateway;
    this.genmask = genmask;
    this.flags = flags;
    this.metric = metric;
    this.ref = ref;
    this.use = use;
    this.interfaz = interfaz;
  }
  
  public String getDestination() {
    return destination;
  }

  public String getGateway() {
    return gateway;
  }

  public String getGenmask() {
    return genmask;
  }

  public String getFlags() {
    return flags;
  }

  public int getMetric() {
    return metric;
  }

  public int getReferenceCount() {
    return ref;
  }

  /**
   * Returns the same value as getLookupCount; both read the use column.
   */
  public int getUse() {
    return getLookupCount();
  }
  
  public int getLookupCount() {
    return use;
  }

  public String getInterface() {
    return interfaz;
  }

  @Override
  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append(String.format("{ destination=%s", destination));
    result.append(String.format(", gateway=%s", gateway));
    result.append(String.format(", genmask=%s", genmask));
    result.append(String.format(", flags=%s", flags));
    result.append(String.format(", metric=%d", metric));
    result.append(String.format(", ref=%d", ref));
    result.append(String.format(", use=%d", use));
    result.append(String.format(", interface=%s", interfaz));
    result.append(" }");
    return result.toString();
  }

  /**
   * Parses a line of "route -n" output.
   * @param routeOutputLine The line, with its 8 columns separated by spaces.
   * @return RoutingTableEntry
   */
  public static RoutingTableEntry fromRouteOuptutLine(String routeOutputLine) {
    String[] parts = routeOutputLine.split(" +");
    
    if(parts.length != 8) {
      throw new IllegalArgumentException("RoutingTableEntry#fromRouteOutputLine(String): invalid number of columns: " + parts.length);
    }
    
    // Integer.parseInt throws NumberFormatException if the metric, ref or use column is not a
    // whole number.
    return new RoutingTableEntry(parts[0], parts[1], parts[2], parts[3], 
        Integer.parseInt(parts[4]), 
        Integer.parseInt(parts[5]), 
        Integer.parseInt(parts[6]), 
        parts[7]);
  }
}
