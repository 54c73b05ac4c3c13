package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>CommitmentTypeIndication</code> element
 * as specified by ETSI TS 101 903.
 * The commitment the signer undertakes, for all or some of the signed data objects.
 */
public interface CommitmentTypeIndication extends XMLStructure {

  /**
   * Returns the identifier of the commitment type.
   * @return the commitment type identifier.
   */
  public abstract ObjectIdentifier getCommitmentTypeId();

  /**
   * Returns the references to the <code>ds:Reference</code>s of the data objects
   * the commitment applies to.
   * @return the list of object references, or <code>null</code> if it applies to all signed data
   * objects.
   */
  public abstract List getObjectReferences();

  /**
   * Tells whether the commitment applies to all signed data objects.
   * @return <code>true</code> if it applies to all signed data objects.
   */
  public abstract boolean isAllSignedDataObjects();

  /**
   * Returns the qualifiers of the commitment type.
   * @return the list of <code>CommitmentTypeQualifier</code>s, or <code>null</code> if there are
   * none.
   */
  public abstract List getCommitmentTypeQualifiers();

}
