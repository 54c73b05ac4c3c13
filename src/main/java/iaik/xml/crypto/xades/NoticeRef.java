package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>NoticeRef</code> element
 * as specified by ETSI TS 101 903.
 * Names an organization and the numbers of notices it publishes.
 */
public interface NoticeRef extends XMLStructure {

  /**
   * Returns the organization that published the notices.
   * @return the organization.
   */
  public abstract String getOrganization();

  /**
   * Returns the numbers of the notices.
   * @return the list of notice numbers.
   */
  public abstract List getNoticeNumbers();

}
