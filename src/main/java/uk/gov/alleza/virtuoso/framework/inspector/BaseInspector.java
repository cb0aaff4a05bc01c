/*
 * Compiles a regular expression once and scans files line by line for matches. openFile wraps a
 * file URI in an inner Reader, which shares the outer class's compiled pattern. Each read call
 * skips ahead to the next line containing a match and returns the matcher, the matched text or all
 * its groups. Each returns null once the file is exhausted, and callers close the Reader
 * themselves.
 */
package uk.gov.alleza.virtuoso.framework.inspector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.tracer.BaseTracer;

/**
* Base class for inspectors.  Provides common functionality to all inspectors.
*/
public class BaseInspector
{
  protected String regexp = null;
  protected Pattern pattern = null;
  protected BaseTracer tracer = null;

  public BaseInspector(String regexp)
  {
    if (regexp == null)
      throw new IllegalArgumentException();

    this.regexp = regexp;
    // Pattern.compile throws PatternSyntaxException on an invalid expression, so a bad pattern
    // fails at construction, not at first read.
    pattern = Pattern.compile(regexp);

    tracer = ExecutionContext.getInstance().getTracer();
  }
  
  public String getRegExp()
  {
    return regexp;
  }

  public Reader openFile(URI uri) throws FileNotFoundException
  {
    return new Reader(uri);
  }

  public class Reader
  {
    BufferedReader reader = null;

    public Reader(URI uri) throws FileNotFoundException
    {
      reader = new BufferedReader(new FileReader(new File(uri)));
    }

    public Matcher readMatcher() throws IOException
    {
      String nextLine = null;
      Matcher matcher = null;

      // Each call resumes where the previous one stopped and consumes the non-matching lines.
      // find() accepts a match anywhere in the line, not only a whole-line match.
      while ((nextLine = reader.readLine()) != null)
      {
        matcher = pattern.matcher(nextLine);

        if (matcher.find())
          break;
      }

      // At end of file nextLine is null, so a matcher left over from an earlier non-matching line
      // is never returned.
      return nextLine == null ? null : matcher;
    }

    public String readLine() throws IOException
    {
      Matcher matcher = readMatcher();

      // Group 0 is only the matched part of the line; for example the pattern \d+ on "port 80
      // open" gives "80".
      return matcher == null ? null : matcher.group(0);
    }

    public String[] readGroups() throws IOException
    {
      Matcher matcher = readMatcher();

      String[] result = null;

      if (matcher != null)
      {
        int groupCount = matcher.groupCount();
        // Slot 0 holds the whole match and slots 1 to n hold the capturing groups. A group that
        // took no part in the match is null.
        result = new String[groupCount + 1];

        for ( ; groupCount >= 0; groupCount--)
          result[groupCount] = matcher.group(groupCount);
      }

      return result;
    }

    public void close() throws IOException
    {
      reader.close();
    }
  }
}
