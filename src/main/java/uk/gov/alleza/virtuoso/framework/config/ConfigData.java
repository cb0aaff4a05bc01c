package uk.gov.alleza.virtuoso.framework.config;

import java.util.Collection;
import java.util.List;

/**
 * Component providing the ability to manage property files.
 */
public abstract class ConfigData {

  private static final String DEFAULT_KEYWORD_HIERARCHY_SEPARATOR = ".";
  
  /**
   * Separator between key hierarchy levels. It is read from
   * CONFIG_DATA_KEYWORD_HIERARCHY_SEPARATOR, defaults to ".", and is fixed for the object's
   * lifetime.
   */
  protected final String KEYWORD_HIERARCHY_SEPARATOR;
  
  
  // ----------------------------------------------------------------------------------------------------------------------
  // Ctors - Config data interface - initialisation tasks
  // ----------------------------------------------------------------------------------------------------------------------
  
  /**
   * No-arg constructor that only sets up the keyword hierarchy separator.
   */
  public ConfigData() {
    String hierarchySeparator = System.getenv("CONFIG_DATA_KEYWORD_HIERARCHY_SEPARATOR");
    KEYWORD_HIERARCHY_SEPARATOR = (hierarchySeparator == null) ? DEFAULT_KEYWORD_HIERARCHY_SEPARATOR : hierarchySeparator;
  }
  
  /**
   * Constructor of a config data object that processes a set of data files.
   * @param filepaths The list of files.
   */
  public ConfigData(List<String> filepaths) {
    String hierarchySeparator = System.getenv("CONFIG_DATA_KEYWORD_HIERARCHY_SEPARATOR");
    KEYWORD_HIERARCHY_SEPARATOR = (hierarchySeparator == null) ? DEFAULT_KEYWORD_HIERARCHY_SEPARATOR : hierarchySeparator;
    
    // Files load in list order. loadConfigData runs inside this constructor, before any subclass
    // field initialisers or constructor body, so it must not rely on subclass fields.
    for(String file : filepaths) {
      loadConfigData(file);
    }
  }
  
  
  // ----------------------------------------------------------------------------------------------------------------------
  // Config data interface
  // ----------------------------------------------------------------------------------------------------------------------
  
  /**
   * Loads the config data contents.
   * @param filepath The file to load.
   */
  protected abstract void loadConfigData(String filepath);
  
  /**
   * Returns the list of all the keys.
   * @return a collection of strings (i.e., config keys)
   */
  public abstract Collection<String> getKeys();
  
  
  
  // ----------------------------------------------------------------------------------------------------------------------
  // Property accessors
  // ----------------------------------------------------------------------------------------------------------------------
  
  /**
   * Returns the value associated with a property named via a key hierarchy.
   * 
   * @param key The first hierarchical level of the data.
   * @param subkeys The lower levels.
   * 
   * @return Value associated with the property.
   */
  public abstract String getProperty(String key, String... subkeys);
 
  /**
   * Returns boolean value associated with the property, or false if the key is not associated with the value "true".
   * @param key The first hierarchical level of the data.
   * @param subkeys The lower levels.
   * @return boolean
   */
  public final boolean getBooleanProperty(String key, String... subkeys) {
    // Gives true only for "true", in any case. Null or any other text gives false; this never
    // throws.
    return Boolean.parseBoolean(getProperty(key, subkeys));
  }
   
  /**
   * Returns byte value associated with the property; throws NumberFormatException if the key is not associated with a proper byte value.
   * @param key The first hierarchical level of the data.
   * @param subkeys The lower levels.
   * @return byte
   */
  public final byte getByteProperty(String key, String... subkeys) {
    // Accepts -128 to 127 only; "128" or null throws NumberFormatException.
    return Byte.parseByte(getProperty(key, subkeys));
  }
  
  /**
   * Returns double value associated with the property; throws an exception if the key is not associated with a proper double value.
   * @param key The first hierarchical level of the data.
   * @param subkeys The lower levels.
   * @return double
   */
  public final double getDoubleProperty(String key, String... subkeys) {
    // A null value throws NullPointerException here, not NumberFormatException.
    return Double.parseDouble(getProperty(key, subkeys));
  }
  
  /**
   * Returns float value associated with the property; throws an exception if the key is not associated with a proper float value.
   * @param key The first hierarchical level of the data.
   * @param subkeys The lower levels.
   * @return float.
   */
  public final float getFloatProperty(String key, String... subkeys) {
    // As with doubles, a null value throws NullPointerException.
    return Float.parseFloat(getProperty(key, subkeys));
  }
  
  /**
   * Returns integer value associated with the property; throws NumberFormatException if the key is not associated with a proper integer value.
   * @param key The first hierarchical level of the data.
   * @param subkeys The lower levels.
   * @return int
   */
  public final int getIntProperty(String key, String... subkeys) {
    // Values outside the int range, e.g. "2147483648", or null throw NumberFormatException.
    return Integer.parseInt(getProperty(key, subkeys));
  }
  
  /**
   * Returns long value associated with the property; throws NumberFormatException if the key is not associated with a proper long value.
   * @param key The first hierarchical level of the data.
   * @param subkeys The lower levels.
   * @return long
   */
  public final long getLongProperty(String key, String... subkeys) {
    return Long.parseLong(getProperty(key, subkeys));
  }
  
  /**
   * Returns long value associated with the property, or provided value if the key is not associated with a proper long value.
   * @param value The value.
   * @param key The first hierarchical level of the data.
   * @param subkeys The lower levels.
   * @return long
   */
  public final long getLongProperty(long value, String key, String... subkeys) {
    // Any exception, including one from getProperty, keeps the default, e.g. default 30 with
    // property "abc" returns 30.
    try {
      value = Long.parseLong(getProperty(key, subkeys));
    } catch (Exception e) {
      //Nothing to do
    }
    
    return value;
  }
  
  /**
   * Returns short value associated with the property; throws NumberFormatException if the key is not associated with a proper short value.
   * @param key The first hierarchical level of the data.
   * @param subkeys The lower levels.
   * @return short
   */
  public final short getShortProperty(String key, String... subkeys) {
    // Accepts -32768 to 32767 only.
    return Short.parseShort(getProperty(key, subkeys));
  }
  
  /**
   * Returns string value associated with the property.
   * @param key The first hierarchical level of the data.
   * @param subkeys The lower levels.
   * @return String
   */
  public final String getStringProperty(String key, String... subkeys) {
    // Identical to getProperty; no conversion is applied.
    return getProperty(key, subkeys);
  }
}
