// Stand-in for the outside class iaik.cms.CMSParsingException: only the members this project calls; a checked exception for CMS data that cannot be parsed.
package iaik.cms;

/**
 * Thrown when CMS data cannot be parsed.
 */
public class CMSParsingException extends CMSException {

  public CMSParsingException(String message, Throwable cause) {
    super(message, cause);
  }
}
