package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * <code>SPUserNotice</code> element
 * as specified by ETSI TS 101 903.
 * A qualifier holding a notice to be shown to the verifier.
 */
public interface SPUserNotice extends XMLStructure {

  /**
   * Returns the reference to a notice published by an organization.
   * @return the notice reference, or <code>null</code> if absent.
   */
  public abstract NoticeRef getNoticeRef();

  /**
   * Returns the text of the notice.
   * @return the explicit text, or <code>null</code> if absent.
   */
  public abstract String getExplicitText();

}
