package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>ObjectIdentifier</code> element
 * as specified by ETSI TS 101 903.
 * An identifier with an optional description and documentation references
 * (ObjectIdentifierType; also used for <code>SigPolicyId</code> and <code>CommitmentTypeId</code>).
 */
public interface ObjectIdentifier extends XMLStructure {

  /**
   * Returns the identifier.
   * @return the identifier.
   */
  public abstract Identifier getIdentifier();

  /**
   * Returns the qualifier of the identifier.
   * @return the qualifier, or <code>null</code> if the identifier has none.
   */
  public abstract Identifier.Qualifier getQualifier();

  /**
   * Returns the description.
   * @return the description, or <code>null</code> if absent.
   */
  public abstract String getDescription();

  /**
   * Returns the documentation references.
   * @return the list of documentation references, or <code>null</code> if there are none.
   */
  public abstract List getDocumentationReferences();

}
