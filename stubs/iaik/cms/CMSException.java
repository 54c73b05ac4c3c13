// Stand-in for the outside class iaik.cms.CMSException: only the members this project calls; a checked exception for CMS processing errors.
package iaik.cms;

/**
 * Thrown when CMS data cannot be processed.
 */
public class CMSException extends Exception {

  public CMSException(String message, Throwable cause) {
    super(message, cause);
  }
}
