/*
 * Holds the twelve text values of one routing data row, with no setters, so an entry does not
 * change after construction. RoutingDataReader builds each entry from spreadsheet columns 0 to 11,
 * passed in constructor order. Any field may be null, because the reader returns null for a
 * missing cell. The getters return the fields as stored, and toString prints all twelve of them on
 * one line.
 */
package uk.gov.alleza.virtuoso.framework.connectivity;

public class RoutingDataEntry {
  private String vApp;
  private String component;
  private String source;
  private String managementSubnet;
  private String dest;
  private String port;
  private String route;
  private String interfaz;
  private String desc;
  private String template;
  private String notes;
  private String version;

  /**
   * The parameter order must match the column order the reader passes (vApp in column 0 through
   * version in column 11); swapping two parameters would silently store values under the wrong
   * field.
   */
  public RoutingDataEntry(
      String vApp, String component, String source, String managementSubnet, String dest, String port, 
      String route, String interfaz, String desc, String template, String notes, String version) {
    this.vApp           = vApp;
    this.component      = component;
    this.source         = source;
    this.managementSubnet = managementSubnet;
    this.dest           = dest;
    this.port           = port;
    this.route          = route;
    this.interfaz       = interfaz;
    this.desc           = desc;
    this.template       = template;
    this.notes          = notes;
    this.version        = version;
  }
  
  public String getVapp() {
    return vApp;
  }
  public String getComponent() {
    return component;
  }
  public String getSource() {
    return source;
  }
  public String getManagementSubnet() {
    return managementSubnet;
  }
  public String getDest() {
    return dest;
  }
  public String getPort() {
    return port;
  }
  public String getRoute() {
    return route;
  }
  public String getInterface() {
    return interfaz;
  }
  public String getDesc() {
    return desc;
  }
  public String getTemplate() {
    return template;
  }
  public String getNotes() {
    return notes;
  }
  public String getVersion() {
    return version;
  }
  
  @Override
  public String toString() {
    // The labels in the output differ from some getter names (for example IF for getInterface). A
    // null field prints as null, giving output like { vApp=null, Component=x, ... Version=null }.
    StringBuffer result = new StringBuffer();
    result.append(String.format("{ vApp=%s", vApp));
    result.append(String.format(", Component=%s", component));
    result.append(String.format(", Source=%s", source));
    result.append(String.format(", ManagementSubnet=%s", managementSubnet));
    result.append(String.format(", Dest=%s", dest));
    result.append(String.format(", Port=%s", port));
    result.append(String.format(", Route=%s", route));
    result.append(String.format(", IF=%s", interfaz));
    result.append(String.format(", Desc=%s", desc));
    result.append(String.format(", Template=%s", template));
    result.append(String.format(", Notes=%s", notes));
    result.append(String.format(", Version=%s", version));
    result.append(" }");
    return result.toString();
  }
}
