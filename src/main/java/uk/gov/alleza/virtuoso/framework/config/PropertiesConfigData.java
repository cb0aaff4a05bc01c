package uk.gov.alleza.virtuoso.framework.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * Config data read from properties files; a file loaded later overrides the keys of the earlier ones.
 */
public class PropertiesConfigData extends ConfigData {

  private static final String DEFAULT_CONFIG_DATA_FILES = "virtuoso.properties";

  // Not initialised here: the super constructor loads the files before field initialisers run
  private Properties properties;

  public PropertiesConfigData(List<String> filepaths) {
    super(filepaths);
  }

  /**
   * Loads the files named, comma-separated, in the environment variable CONFIG_DATA_FILES (by default virtuoso.properties).
   * @return ConfigData
   */
  public static ConfigData fromEnvironment() {
    String files = System.getenv("CONFIG_DATA_FILES");
    return new PropertiesConfigData(Arrays.asList(((files == null) ? DEFAULT_CONFIG_DATA_FILES : files).trim().split("\\s*,\\s*")));
  }

  @Override
  protected void loadConfigData(String filepath) {
    if (properties == null) {
      properties = new Properties();
    }
    try (InputStream in = new FileInputStream(filepath)) {
      properties.load(in);
    } catch (IOException e) {
      throw new UncheckedIOException("cannot read config data file " + filepath, e);
    }
  }

  @Override
  public Collection<String> getKeys() {
    return properties.stringPropertyNames();
  }

  @Override
  public String getProperty(String key, String... subkeys) {
    StringBuilder name = new StringBuilder(key);
    for (String subkey : subkeys) {
      name.append(KEYWORD_HIERARCHY_SEPARATOR).append(subkey);
    }
    return properties.getProperty(name.toString());
  }
}
